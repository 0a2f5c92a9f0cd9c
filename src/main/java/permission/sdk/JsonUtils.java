/*
 * Converts an object to the requested class: an exact class match is returned as is, fastjson JSON
 * values and JSON strings are converted, and anything else gives null.
 */
package permission.sdk;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

    public static <T> T toObject(Object object, Class<T> clazz) {
        if (object == null) {
            return null;
        }
        if (object.getClass() == clazz) {
            return (T)object;
        }
        if (object instanceof JSON) {
            return JSON.toJavaObject((JSON)object, clazz);
        } else if (object instanceof String) {
            return JSON.parseObject((String)object, clazz);
        }
        return null;
    }

}
