package apm.log;

import android.util.Log;

/**
 * APM log lines to logcat under tag, with the module name in front of the message.
 */
public class Logger {
    public static void log(String tag, String module, String msg) {
        Log.d(tag, module + ": " + msg);
    }
}
