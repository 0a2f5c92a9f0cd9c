/*
 * Builds a key per request from its HTTP method and URL path, replacing all-digit path segments
 * with {id}. Requests that differ only in numeric ids therefore share one key.
 */
package com.torsavex.awesome.network;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

/**
 * 请求关键字
 */
public class RequestKeys {

    /**
     * 生成当前请求的key
     */
    public static String buildKey(Request request) {
        // For example, GET /user/123/orders gives "GET-user/{id}/orders".
        return request.method() + "-" + normalizePath(request.url().pathSegments());
    }

    public static String normalizePath(List<String> pathSegments) {
        Pattern pattern = Pattern.compile("[0-9]+");
        StringBuilder builder = new StringBuilder();
        for (String path : pathSegments) {
            Matcher m = pattern.matcher(path);
            // matches() requires the whole segment to be digits, so "v2" and "12a" are kept as
            // they are.
            if (m.matches()) { // id 格式替换为 {id}
                builder.append("{id}");
            } else {// 常规key格式
                builder.append(path);
            }
            builder.append("/");
        }
        String url = builder.toString();
        // Drops the slash appended after the last segment; an empty segment list leaves an empty
        // string unchanged.
        if (!TextUtils.isEmpty(url)) { // 移除末尾的 '/'
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
