/*
 * Produces a request signature from a URL's query parameters merged with extra and header
 * parameters. signUrl gathers everything into one map, and buildSortedQuery turns it into a
 * key-sorted string. sign then hashes that string twice with Md5Util.md5, appending the suffix
 * before each round.
 */
package app.crypto;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class RequestSigner {
    // Builds "key=value" pairs sorted by key, with whitespace stripped and values URL-encoded.
    private static String buildSortedQuery(HashMap<String, String> paramas) {
        Iterator<String> iter = paramas.keySet().iterator();
        ArrayList<String> keys = new ArrayList<>();
        String key;
        while (iter.hasNext()) {
            key = iter.next();
            keys.add(key);
        }
        // Keys use String natural order and are not encoded. Pairs are joined with no separator,
        // so {b="x y", a="1*"} gives a=1%2Ab=xy.
        Collections.sort(keys);
        String value;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);
            stringBuffer.append(key);
            stringBuffer.append("=");
            value = null;
            try {
                value = URLEncoder.encode(paramas.get(key).replaceAll(" ", "").replaceAll("\n", "").replaceAll("\t", ""),
                        "UTF-8");
                // URLEncoder leaves * unchanged, so it is replaced by hand. Whitespace was
                // stripped before encoding, so no + for spaces appears.
                value = value.replaceAll("\\*", "%2A");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            } catch (NullPointerException e) {
                throw new IllegalArgumentException("Null value for parameter " + key, e);
            }
            stringBuffer.append(value);
        }
        return stringBuffer.toString();
    }

    // Double MD5 over the sorted query with the given suffix appended each round.
    private static String sign(HashMap<String, String> paramap, String sign) {
        String query = buildSortedQuery(paramap);
        // An empty map gives an empty query, which becomes the fixed 1=1 before hashing.
        if (TextUtils.isEmpty(query))
            query = "1=1";
        // With suffix k and query a=1, md5 of "a=1k" gives h, and the result is md5 of h followed
        // by k.
        query = query + sign;
        String md5Query = Md5Util.md5(query);
        md5Query = md5Query + sign;
        md5Query = Md5Util.md5(md5Query);
        return md5Query;
    }

    public static String signUrl(String url, Map<String, String> extraParams, Map<String, String> headerParams, String sign) {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Later puts overwrite earlier ones: header values replace extra values with the same key,
        // and URL query values replace both.
        if (extraParams != null)
            paramsMap.putAll(extraParams);
        if (headerParams != null)
            paramsMap.putAll(headerParams);
        // A missing ?, or one at index 0, skips URL parsing, as does a query with no = at all.
        // Values are used as written, not URL-decoded, and a piece without = maps its key to "".
        if (!TextUtils.isEmpty(url) && url.indexOf("?") > 0) {
            String queryUrl = url.substring(url.indexOf("?") + 1, url.length());
            if (queryUrl.contains("=")) {
                if (queryUrl.contains("&")) {
                    String[] subqueryUrls = queryUrl.split("&");
                    String[] tempKeys;
                    for (String element : subqueryUrls) {
                        tempKeys = element.split("=", 2);
                        if (tempKeys.length == 2)
                            paramsMap.put(tempKeys[0], tempKeys[1]);
                        else
                            paramsMap.put(tempKeys[0], "");
                    }
                } else {
                    String[] tempKeys = queryUrl.split("=", 2);
                    if (tempKeys.length == 2)
                        paramsMap.put(tempKeys[0], tempKeys[1]);
                    else
                        paramsMap.put(tempKeys[0], "");
                }
            }
        }
        // Returns the signature itself, not a URL.
        url = sign(paramsMap, sign);
        return url;
    }
}
