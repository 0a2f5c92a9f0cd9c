package com.torsavex.awesome.wvcache.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class UrlUtil {

    /**
     * Drops the query, the fragment and the scheme, so "https://h/a.js?v=1" and "http://h/a.js"
     * share one key.
     */
    private static String strip(String url) {
        String s = url;
        int cut = s.indexOf('#');
        if (cut >= 0) s = s.substring(0, cut);
        cut = s.indexOf('?');
        if (cut >= 0) s = s.substring(0, cut);
        cut = s.indexOf("://");
        return cut >= 0 ? s.substring(cut + 3) : s;
    }

    /**
     * Lowercase hex MD5 of the stripped url; "" for an empty url. map.json's data keys are these.
     */
    public static String getUrlHash(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(strip(url).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The part after the host, without a leading '/'; text with no scheme is only stripped of its
     * query and fragment.
     */
    public static String getRelativeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String s = strip(url);
        if (url.split("[?#]", 2)[0].contains("://")) {
            int slash = s.indexOf('/');
            s = slash >= 0 ? s.substring(slash + 1) : "";
        }
        return s;
    }

    public static String getPath(String url) {
        String path = TextUtils.isEmpty(url) ? null : Uri.parse(url).getPath();
        return path == null ? "" : path;
    }
}
