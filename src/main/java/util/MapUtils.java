/*
 * Null-tolerant emptiness check for maps.
 */
package util;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class MapUtils {
    private static AtomicLong startMillis = new AtomicLong(System.currentTimeMillis());

    public static boolean isEmpty(Map map) {
        // A null map counts as empty, as does one of size zero.
        return map == null || map.size() <= 0;
    }

}
