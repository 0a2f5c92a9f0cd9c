package app.util;

import com.alibaba.fastjson.JSON;

public final class JsonUtil {

    // Falls back to a fresh instance (or null) when parsing fails.
    public static <T> T parseJson(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
        }
        T t = null;
        try {
            t = clazz.newInstance();
        } catch (Exception e2) {
        }
        return t;
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
