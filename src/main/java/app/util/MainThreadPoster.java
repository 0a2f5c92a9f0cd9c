/*
 * Runs a Runnable on the main thread after a delay, through one shared Handler bound to the main
 * Looper.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadPoster {
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postToMainThreadDelayed(final Runnable runnable, int delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
