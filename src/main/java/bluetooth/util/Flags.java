/*
 * Single switch that returns true on every call.
 */
package bluetooth.util;

public class Flags {
    public static boolean alwaysTrue() {
        return true;
    }
}
