package com.torsavex.awesome.network;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request's query and form fields: every field sorted by name, joined as
 * name=value&..., and hashed with MD5.
 */
public final class SignatureUtil {

    private SignatureUtil() {
    }

    public static String sign(Map<String, String> queryParams, Map<String, String> formParams) {
        Map<String, String> all = new TreeMap<>();
        if (queryParams != null) {
            all.putAll(queryParams);
        }
        if (formParams != null) {
            all.putAll(formParams);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return Md5Util.md5Hex(sb.toString());
    }
}
