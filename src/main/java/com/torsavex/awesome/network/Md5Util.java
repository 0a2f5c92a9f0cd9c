/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters. If the
 * MD5 algorithm is unavailable, it returns an empty string.
 */
package com.torsavex.awesome.network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5算法工具类
 */
class Md5Util {
    /**
     * 获取一个字符串的md5值
     *
     * @param str 要生成md5的字符串
     * @return md5串
     */
    public static String md5Hex(String str) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently across platforms. A null str throws NullPointerException.
            md.update(str.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so adding 256 maps -1 to 255; Integer.toHexString then
                // gives "ff" rather than "ffffffff".
                if (i < 0) {
                    i += 256;
                }

                // Pads to two digits so every byte adds exactly two characters, e.g. 10 becomes
                // "0a".
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }

            result = buf.toString();
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {

        }
        return result;
    }

}
