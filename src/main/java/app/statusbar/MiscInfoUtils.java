package app.statusbar;

import android.os.Build;

/**
 * Other device facts.
 */
public final class MiscInfoUtils {

    private MiscInfoUtils() {
    }

    /** The CPU's supported ABIs, most preferred first. */
    public static String getCpuInfo() {
        return String.join(",", Build.SUPPORTED_ABIS);
    }
}
