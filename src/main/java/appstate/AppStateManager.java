package appstate;

import android.os.SystemClock;

/**
 * The app's foreground state as its activities report it.
 */
public class AppStateManager {

    private static final AppStateManager INSTANCE = new AppStateManager();

    private volatile long lastPausedAt;

    public static AppStateManager getInstance() {
        return INSTANCE;
    }

    /** An activity of the app left the front. */
    public void onActivityPaused() {
        lastPausedAt = SystemClock.elapsedRealtime();
    }

    public long getLastPausedAt() {
        return lastPausedAt;
    }
}
