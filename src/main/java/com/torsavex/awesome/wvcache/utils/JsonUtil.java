package com.torsavex.awesome.wvcache.utils;

import com.alibaba.fastjson.JSON;

public final class JsonUtil {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * Null when the text is empty or cannot be parsed.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
