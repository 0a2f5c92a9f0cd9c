/*
 * Returns a new empty TreeMap whose keys sort by String.compareTo.
 */
package app.util;

import java.util.Map;
import java.util.TreeMap;

public class TreeMapFactory {

    public static Map<String, String> newStringTreeMap() {
        return new TreeMap<>(String::compareTo);
    }
}
