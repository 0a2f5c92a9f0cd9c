/*
 * Writes upgrade debug messages to the Android log at info level.
 */
package upgrade;

import android.util.Log;

final class UpgradeLog {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
