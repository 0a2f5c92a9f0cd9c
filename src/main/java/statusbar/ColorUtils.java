package statusbar;

import android.graphics.Color;

public class ColorUtils {
    public static boolean isDark(int color) {
        return calculateLuminance(color) < 127;
    }

    // Weighted RGB approximation of perceived brightness, in the range 0..255
    public static int calculateLuminance(int color) {
        // Weights sum to 128, so shifting by 7 divides by their total.
        return ((Color.blue(color) * 15) + (Color.green(color) * 75) + (Color.red(color) * 38)) >> 7;
    }
}
