/*
 * Forwards info, debug and error calls with format arguments to the CspLog printer looked up by
 * the fixed TAG on every call.
 */
package app.util;

import com.syvetec.android.log.CspLog;

public class LogUtil {

    public static final String TAG = "i";

    public static void info(String message, Object... args) {
        CspLog.getTaggedPrinterByName(TAG).info(message, args);
    }

    public static void debug(String message, Object... args) {
        CspLog.getTaggedPrinterByName(TAG).debug(message, args);
    }

    public static void error(String message, Object... args) {
        CspLog.getTaggedPrinterByName(TAG).error(message, args);
    }
}
