/*
 * Null-tolerant emptiness checks for lists and maps.
 */
package common;

import java.util.List;
import java.util.Map;

public final class CollectionUtils {

    public static <T> boolean isListEmpty(List<T> list) {
        return null == list || list.isEmpty();
    }

    public static boolean isMapEmpty(Map map) {
        // A null map counts as empty, the same as a map with no entries.
        return null == map || map.size() <= 0;
    }
}
