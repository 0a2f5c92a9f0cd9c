/*
 * Static wrappers send messages to Android's log under one fixed tag at verbose, warn or error
 * level. logThrowable turns a throwable and its cause chain into text and logs that text at error
 * level.
 */
package bluetooth.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class BluetoothLog {
    private static final String TAG = "miio-bluetooth";
    public static void verbose(String log) {
        Log.v(TAG, log);
    }

    public static void warn(String log) {
        Log.w(TAG, log);
    }

    public static void error(String log) {
        Log.e(TAG, log);
    }

    public static void logThrowable(Throwable throwable) {
        String error = stackTraceToString(throwable);
        error(error);
    }

    private static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Starts at the outer throwable and prints each trace into the same writer, moving to
        // getCause until it returns null.
        Throwable cause = e;
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        String log = sw.toString();
        pw.close();
        return log;
    }
}
