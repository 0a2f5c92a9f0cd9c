/*
 * Computes MD5 digests as lowercase hex for a file's contents or a string's bytes. fileMd5 streams
 * the file through a DigestInputStream and formats the result with toHex. md5 hashes in one update
 * call and pads each byte by hand into the same two-character format.
 */
package app.crypto;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
    private static final String TAG = "a";

    // Lowercase hex encoding, two characters per byte.
    private static String toHex(byte[] binary) {
        char[] digits = "0123456789abcdef".toCharArray();
        char[] result = new char[binary.length * 2];
        int i = 0;
        for (byte b : binary) {
            // The mask after the unsigned shift keeps only the high nibble: byte 0xA5 (-91) widens
            // to 0xFFFFFFA5, shifts to 0x0FFFFFFA and masks to 0xA, so the pair becomes "a5".
            result[i++] = digits[(b >>> 4) & 0xf];
            result[i++] = digits[b & 0xf];
        }
        return new String(result);
    }

    /**
     * Returns the hex MD5 of the file at the given path, or null if MD5 is unavailable.
     */
    public static String fileMd5(String path) throws IOException {
        MessageDigest messageDigest;
        FileInputStream inputStream = null;
        DigestInputStream digestInputStream = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(path);
            digestInputStream = new DigestInputStream(inputStream, messageDigest);
            // The loop only feeds the digest, 256 KiB at a time, and stops at end of file when
            // read returns -1.
            byte[] buffer = new byte[256 * 1024];
            while (digestInputStream.read(buffer) > 0)
                ;
            messageDigest = digestInputStream.getMessageDigest();
            byte[] resultByteArray = messageDigest.digest();
            return toHex(resultByteArray);
        } catch (NoSuchAlgorithmException e) {
        } finally {
            // Each close has its own try, so a failure closing one stream is logged and the other
            // is still closed. An IOException from opening or reading still propagates after this
            // block.
            try {
                digestInputStream.close();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            try {
                inputStream.close();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Returns the hex MD5 of the string's bytes, or an empty string if MD5 is unavailable.
     */
    public static String md5(String pwd) {
        String result = "";
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // Bytes come from the platform default charset. A null pwd throws, because only
            // NoSuchAlgorithmException is caught.
            instance.update(pwd.getBytes());
            byte[] digest = instance.digest();
            int length = digest.length;
            StringBuffer stringBuffer = new StringBuffer("");
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                int b = digest[i];
                // Bytes are signed, so -1 becomes 255 and prints as ff. Values under 16 get a
                // leading 0, so 10 gives 0a, keeping two digits per byte.
                if (b < 0) {
                    b += 256;
                }
                if (b < 16) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(b));
                i++;
            }
            result = stringBuffer.toString();
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }
}
