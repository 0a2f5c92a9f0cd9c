package scroll;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the ScrollTracker of a view's screen: the context itself or one it wraps, else null.
 */
public final class ScrollTrackerProvider {

    private ScrollTrackerProvider() {
    }

    public static ScrollTracker from(Context context) {
        while (context != null) {
            if (context instanceof ScrollTracker) {
                return (ScrollTracker) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
