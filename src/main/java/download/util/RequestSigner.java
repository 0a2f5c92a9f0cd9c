/*
 * Builds an authorization value of the form accessKey:signature for download requests.
 * computeSignature joins method, Content-MD5 and Content-Type with newlines, appends the
 * lowercased and sorted special headers, then the path with its query and form parameters sorted
 * by name. It signs the whole string through HmacSigner using the secret key from DownloadManager.
 * A completed_parts value is rewritten from JSON into ordered part_number/etag pairs. The server
 * must rebuild the same string byte for byte, so any change to order or separators changes the
 * signature.
 */
package download.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torsavex.awesome.file.download.model.CompletedParts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import download.DownloadManager;

/**
 * 鉴权签名工具
 */
public class RequestSigner {

    public static String buildAuthorization(String method, String contentMd5, String contentType, String canonoicalUrl,
                                            Map<String, String> ksHeaders, Map<String, String> ksParams, Map<String, String> bodyParam) {
        // The access key comes first, then a single colon, then the signature, e.g. "AK:abc=".
        StringBuilder stringBuilder = new StringBuilder(DownloadManager.getInstance().getAccessKey());
        stringBuilder.append(":");
        String stringToSign = computeSignature(method, contentMd5, contentType, canonoicalUrl, ksHeaders, ksParams,
                                               bodyParam);
        stringBuilder.append(stringToSign);
        return stringBuilder.toString();
    }

    /**构建特殊头域签名  */
    public static String buildCanonicalHeaders(Map<String, String> ksHeaders) {
        // Null or empty header maps add nothing, so the string to sign goes straight from
        // Content-Type to the URL.
        if (ksHeaders == null || ksHeaders.isEmpty()) {
            return "";
        }
        Iterator<String> iterator = ksHeaders.keySet().iterator();
        List<String> newKey = new ArrayList<>();
        Map<String, String> oldNes = new HashMap<>();

        // 先把所有的key变成小写，并添加到一个新的list中并排序，再取出原来的key和值
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = ksHeaders.get(key);
            // Keys that differ only in case collapse to one value, and the later one in map
            // iteration wins. The key list still holds that name twice, so it is emitted twice
            // with the same value.
            oldNes.put(key.toLowerCase(), value);
            newKey.add(key.toLowerCase());
        }

        //对key序列进行字典序(从小到大)排序
        Collections.sort(newKey);

        StringBuffer canonicalHeader = new StringBuffer();

        //建立请求特征字符串
        for (int i = 0; i < newKey.size(); i++) {
            String key = newKey.get(i);
            canonicalHeader.append(key);
            canonicalHeader.append(":");
            canonicalHeader.append(oldNes.get(key));
            canonicalHeader.append("\n");
        }
        return canonicalHeader.toString();
    }

    /**
     * 构建请求路径、查询参数签名
     * @return String
     */
    public static String buildCanonicalUrl(String url, Map<String, String> query, Map<String, String> altParam) {
        StringBuffer canonicalUrl = new StringBuffer().append(url);
        Map<String, String> paramMap = new HashMap<>();
        if (query != null) {
            paramMap.putAll(query);
        }

        // altParam is added second, so a form value replaces a query value with the same name.
        if (altParam != null) {
            paramMap.putAll(altParam);
        }

        // With no parameters the path is returned unchanged, without a '?'.
        if (paramMap.isEmpty()) {
            return url;
        }

        Iterator<String> iterator = paramMap.keySet().iterator();
        List<String> list = new ArrayList<>();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }

        // Names sort by natural String order, which is case-sensitive, so "B" comes before "a".
        Collections.sort(list);
        StringBuffer paramStr = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            paramStr.append(key);
            paramStr.append("=");
            String value = paramMap.get(key);
            // Only the completed_parts value is reformatted. Every other value is appended raw,
            // and a null value prints as "null".
            if (key.equals("completed_parts")) {
                value = formatCompletedParts(value);
            }
            paramStr.append(value);
            paramStr.append("&");
        }
        // Drops the trailing '&', e.g. "a=1&b=2&" becomes "a=1&b=2", which is then appended after
        // '?'.
        String p = paramStr.substring(0, paramStr.length() - 1);
        canonicalUrl.append("?").append(p);
        return canonicalUrl.toString();
    }

    private static String formatCompletedParts(String value) {
        StringBuffer sb = new StringBuffer();

        // Expects a JSON array of CompletedParts; a null or empty result gives an empty value,
        // leaving "completed_parts=" in the URL.
        List<CompletedParts> parts = JSON.parseArray(value, CompletedParts.class);

        if (parts == null || parts.isEmpty()) {
            return "";
        }
        // Sorts by part number ascending, with null entries ordered last. Comparing the longs
        // directly avoids the overflow that subtraction could cause.
        Collections.sort(parts, new Comparator<CompletedParts>() {
            @Override
            public int compare(CompletedParts one, CompletedParts two) {
                if (one == null && two == null) {
                    return 0;
                }

                if (one == null) {
                    return 1;
                }

                if (two == null) {
                    return -1;
                }

                long firstParamName = one.getPartNumber();
                long secondParamName = two.getPartNumber();
                if (firstParamName > secondParamName) {
                    return 1;
                } else if (firstParamName == secondParamName) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        // Each part yields "part_number=N&etag=T&", e.g. parts 2 and 1 become
        // "part_number=1&etag=x&part_number=2&etag=y" after the trailing '&' is trimmed.
        for (CompletedParts p : parts) {
            sb.append("part_number");
            sb.append("=" + p.getPartNumber());
            sb.append("&");
            sb.append("etag=");
            sb.append(p.getTag());
            sb.append("&");
        }
        return sb.substring(0, sb.length() - 1);
    }


    /**
     * @param method          HTTP-Verb
     * @param contentMd5      Content-MD5
     * @param contentType     Content-Type
     * @param canonicalPath   请求路径
     * @param ksHeaders       特殊头域
     * @param query           url中的Query查询项
     * @param altParams       application/x-www-form-urlencoded 格式的请求正文参数
     * @return String
     */
    public static String computeSignature(String method, String contentMd5, String contentType, String canonicalPath,
                                          Map<String, String> ksHeaders, Map<String, String> query, Map<String, String> altParams) {
        StringBuffer stringToSign = new StringBuffer();
        // Method, MD5 and type each end with '\n' even when empty, and a null one is written as
        // "null". Header lines carry their own '\n', and the URL ends the string with none.
        stringToSign.append(method);
        stringToSign.append("\n");
        stringToSign.append(contentMd5);
        stringToSign.append("\n");
        stringToSign.append(contentType);
        stringToSign.append("\n");
        String canonicalHeaders = buildCanonicalHeaders(ksHeaders);
        if (!TextUtils.isEmpty(canonicalHeaders)) {
            stringToSign.append(canonicalHeaders);
        }

        String canonicalUrl = buildCanonicalUrl(canonicalPath, query, altParams);
        if (!TextUtils.isEmpty(canonicalUrl)) {
            stringToSign.append(canonicalUrl);
        }

        // The secret is read from DownloadManager on each call, and the result is null whenever
        // HmacSigner fails.
        String secretKey = DownloadManager.getInstance().getSecretKey();
        return HmacSigner.sign(secretKey, stringToSign.toString());
    }
}
