package app.statusbar;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.util.ContextHolder;

/**
 * The app's own version, read from the package manager.
 */
public final class AppUtils {

    private AppUtils() {
    }

    private static PackageInfo packageInfo() {
        Context context = ContextHolder.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    /** Same as the version name; the log server files uploads under it. */
    public static String getAppVersion() {
        return getVersionName();
    }

    /** The version code as the web pages and servers take it. */
    public static String getVersionId() {
        return String.valueOf(getVersionCode());
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
