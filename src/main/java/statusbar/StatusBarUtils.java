/*
 * Sets an activity's status bar color and icon contrast through a chain of implementations:
 * Api23Impl calls Api21Impl, which calls BaseImpl, and each level goes on only if the one it
 * called returned true. BaseImpl skips a repeat call on the same activity with the same color and
 * mode unless forced, records the new state, and clears fullscreen. Api21Impl paints the bar and
 * lays content out behind it, and Api23Impl switches dark icons and clears the content foreground.
 * The public helpers derive light mode from ColorUtils luminance.
 */
package statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;

public class StatusBarUtils {

    /**
     * One shared instance, so the last activity, color and mode it remembers apply across every
     * caller. Creating Api23Impl initializes Api21Impl first, so both static flags below end up
     * true.
     */
    static StatusBarImpl impl = new Api23Impl();

    static class BaseImpl implements StatusBarImpl {
        static boolean api21Enabled;
        static boolean api23Enabled;
        /**
         * -1 is opaque white; the first call on an activity is never skipped, whatever its color.
         */
        int lastColor = -1;
        boolean lightMode;
        WeakReference<Activity> lastActivity;

        @Override // statusbar.StatusBarUtils.StatusBarImpl
        public boolean setStatusBarColor(Activity activity, int color, boolean lightMode, boolean force) {
            // Skip when nothing changed on the same activity, unless forced
            if (this.lastActivity != null && this.lastActivity.get() == activity
                    && this.lastColor == color && this.lightMode == lightMode && !force) {
                return false;
            }
            // The support check comes after the skip check, and a failure here leaves the recorded
            // state untouched.
            if (!isSupported()) {
                return false;
            }
            this.lastActivity = new WeakReference<>(activity);
            this.lastColor = color;
            this.lightMode = lightMode;
            // Clear FLAG_FULLSCREEN
            activity.getWindow().clearFlags(1024);
            return true;
        }

        public boolean isSupported() {
            return api23Enabled;
        }

    }


    public static void setDefaultStatusBar(Activity activity) {
        // Color 0 has luminance 0, below 127, so it counts as dark and light mode is false, giving
        // light icons.
        setStatusBarColor(activity, 0, true);
    }


    public static void setStatusBarColor(Activity activity, int color, boolean force) {
        // For opaque white, (255*15 + 255*75 + 255*38) >> 7 = 255, which is not dark, so light
        // mode is true and icons turn dark.
        impl.setStatusBarColor(activity, color, !ColorUtils.isDark(color), force);
    }

    static class Api21Impl extends BaseImpl {
        static {
            api21Enabled = true;
        }

        Api21Impl() {
        }

        @Override // statusbar.StatusBarUtils.BaseImpl, statusbar.StatusBarUtils.StatusBarImpl
        @TargetApi(21)
        public boolean setStatusBarColor(Activity activity, int color, boolean lightMode, boolean force) {
            if (!super.setStatusBarColor(activity, color, lightMode, force)) {
                return false;
            }
            Window window = activity.getWindow();
            // Clear FLAG_TRANSLUCENT_STATUS and FLAG_FULLSCREEN, then draw system bar backgrounds
            window.clearFlags(67109888);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(color);
            // Layout fullscreen and stable
            int visibility = window.getDecorView().getSystemUiVisibility() | 1024 | 256 | 0;
            window.getDecorView().setSystemUiVisibility(visibility);
            return true;
        }
    }

    static class Api23Impl extends Api21Impl {
        static {
            api23Enabled = true;
        }

        Api23Impl() {
        }

        @Override // statusbar.StatusBarUtils.Api21Impl, statusbar.StatusBarUtils.BaseImpl, statusbar.StatusBarUtils.StatusBarImpl
        @TargetApi(23)
        public boolean setStatusBarColor(Activity activity, int color, boolean lightMode, boolean force) {
            if (!super.setStatusBarColor(activity, color, lightMode, force)) {
                return false;
            }
            Window window = activity.getWindow();
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            // 8192 is the light status bar bit; -8193 masks out only that bit and keeps the other
            // visibility flags.
            int systemUiVisibility2 = lightMode ? systemUiVisibility | 8192 : systemUiVisibility & (-8193);
            window.getDecorView().setSystemUiVisibility(systemUiVisibility2);
            // The content view may be absent, so its foreground is cleared only when it is found.
            View llNoWindowTitle = window.findViewById(android.R.id.content);
            if (llNoWindowTitle != null) {
                llNoWindowTitle.setForeground(null);
            }
            return true;
        }
    }

    interface StatusBarImpl {
        boolean setStatusBarColor(Activity activity, int color, boolean lightMode, boolean force);
    }
}
