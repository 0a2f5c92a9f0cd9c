/*
 * Reads display size, density and orientation from the application context's resources, except
 * getScreenSize, which uses the given activity's metrics.
 */
package app.statusbar;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import app.util.ContextHolder;

/**
 * Screen size and density of the app's display.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    private static DisplayMetrics metrics() {
        return ContextHolder.getAppContext().getResources().getDisplayMetrics();
    }

    public static boolean isLandscape() {
        return ContextHolder.getAppContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getWidth() {
        return metrics().widthPixels;
    }

    public static int getHeight() {
        return metrics().heightPixels;
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int getDensityDpi() {
        return metrics().densityDpi;
    }

    public static int dp2px(float dp) {
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * getDensity() + 0.5f);
    }

    /** Diagonal of the activity's display in inches. */
    public static double getScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Pixels divided by each axis's physical dpi give inches, so 1080 px at 420 xdpi is about
        // 2.57 in. The diagonal then follows by Pythagoras.
        double w = dm.widthPixels / (double) dm.xdpi;
        double h = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(w * w + h * h);
    }
}
