/*
 * Signs a parameter map. Any existing signature entry is dropped, and the rest becomes a sorted
 * URL-encoded query string. That string goes through HMAC-SHA256 with the secret key and then
 * through a second digest, and ten hex characters from the digest form the signature. A null or
 * empty map gives null.
 */
package app.net.sign;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestSigner {

    public static String sign(Map<String, Object> map, String secretKey) {
        if (null == map || map.size() == 0) return null;
        String queryString = buildQueryString(removeSignatureField(map)).trim();
        return signSubstring(queryString, secretKey);
    }


    private static Map<String, Object> removeSignatureField(Map<String, Object> allParams) {
        Map<String, Object> finalParams = new HashMap<>();
        for (Map.Entry<String, Object> entry : allParams.entrySet()) {
            // Leaving out the signature field means a map that already carries a signature signs
            // to the same result as one without it.
            if (!"signature".equals(entry.getKey())) {
                finalParams.put(entry.getKey(), entry.getValue());
            }
        }
        return finalParams;
    }

    private static String signSubstring(String text, String secretKey) {
        // The HMAC output is Base64 text, not raw bytes, and it is that text that gets digested
        // next.
        String sign = hmacSha256(text, secretKey);
        String signHex = digestHex(sign);
        // No digest (an algorithm this runtime lacks) gives no signature rather than a crash.
        return signHex == null ? null : signHex.substring(5, 15);//取中间一段作为签名
    }

    private static String digestHex(String input) {
        try {
            // Trimming strips the line break that Base64 flag 0 appends, so it is not part of the
            // digested bytes.
            return toHex(MessageDigest.getInstance("").digest(input.trim().getBytes()));
        } catch (NoSuchAlgorithmException ignored) {
            return null;
        }
    }

    private static String toHex(byte[] buffer) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buffer.length; i++) {
            // Masking with 0xFF keeps negative bytes in range, so -1 becomes ff.
            String s = Integer.toHexString(buffer[i] & 0xFF);
            if (s.length() == 1) {
                s = "" + s;
            }
            sb.append(s.toLowerCase());
        }
        return sb.toString();
    }

    private static String hmacSha256(String input, String secretKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(input.getBytes("UTF-8")), 0);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 按key排序后拼接成URL编码的查询串
     */
    private static String buildQueryString(Map<String, Object> allParams) {
        if (allParams == null || allParams.size() == 0) return "";
        StringBuffer sb = new StringBuffer();

        Iterator it = allParams.keySet().iterator();
        List<String> keys = new ArrayList<String>();

        while (it.hasNext()) {
            keys.add((String) it.next());
        }

        Collections.sort(keys);

        String key;

        for (int i = 0; i < keys.size(); ++i) {
            try {
                key = keys.get(i);
                // Null keys and values are encoded as empty text, and URLEncoder turns spaces into
                // plus signs.
                sb.append(URLEncoder.encode((key == null ? "" : key), "UTF-8"));
                sb.append("=");
                Object value = allParams.get(key);
                sb.append(URLEncoder.encode((value == null ? "" : value.toString()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // ignore
            } catch (NullPointerException e) {
                // ignore
            }
            sb.append("&");
        }
        String ret = sb.toString();
        // Drops the trailing ampersand, so for {b="x y", a=1} the result is a=1&b=x+y.
        return ret.substring(0, ret.length() - 1);
    }
}
