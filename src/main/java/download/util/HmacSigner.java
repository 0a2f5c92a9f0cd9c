/*
 * Produces request signatures. The data is hashed with HMAC-SHA1 under the UTF-8 bytes of the
 * secret key, and the 20-byte digest is Base64 encoded on one line using the URL-safe alphabet.
 * sign wraps both steps and turns any failure into a null result.
 */
package download.util;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

    private static final String TAG = "e";

    /**
     * 数据签名
     *
     * @param secretKey 签名密钥
     * @param data 将要进行签名的数据
     *
     * @return 签名后的数据，失败时返回null
     */
    public static String sign(String secretKey, String data) {
        // Any exception, such as a null key or an empty key that SecretKeySpec rejects, is logged
        // and yields null, so callers must check for null.
        try {
            byte[] signData = hmacSha1(secretKey, data);
            return toUrlSafeBase64(signData);
        } catch (Exception e) {
            Log.e(TAG, "数据签名失败");
            return null;
        }
    }


    private static byte[] hmacSha1(String macKey, String macData) throws UnsupportedEncodingException,
                                                                        NoSuchAlgorithmException,
                                                                        InvalidKeyException {
        byte[] data = macKey.getBytes("UTF-8");
        SecretKey secret = new SecretKeySpec(data, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(secret);
        byte[] text = macData.getBytes("UTF-8");
        byte[] digest = mac.doFinal(text);

        return digest;
    }


    private static String toUrlSafeBase64(byte[] binaryData) {
        // NO_WRAP keeps the output on one line. Without NO_PADDING the '=' padding stays, e.g. 28
        // characters ending in one '=' for a 20-byte digest.
        String base64Str = Base64.encodeToString(binaryData, Base64.NO_WRAP | Base64.URL_SAFE);
        base64Str = base64Str.replace('+', '-');
        base64Str = base64Str.replace('/', '_');
        return base64Str;
    }
}
