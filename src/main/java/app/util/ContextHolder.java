/*
 * Keeps one Context in a static field; getAppContext returns null until setAppContext runs.
 */
package app.util;

import android.content.Context;

public class ContextHolder {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        ContextHolder.appContext = context;
    }
}
