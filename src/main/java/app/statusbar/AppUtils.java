package app.statusbar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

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
        if (info == null) {
            return 0;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? (int) info.getLongVersionCode() : info.versionCode;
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

    /**
     * The system installer's intent for the APK at apkPath, shared through the FileProvider of
     * authority (a file: Uri before Android 7).
     */
    public static Intent getInstallIntent(Context context, String authority, String apkPath) {
        File file = new File(apkPath);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, authority, file) : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Starts the system installer for the APK; false when the file is missing or nothing starts. */
    public static boolean installApk(Context context, String authority, String apkPath) {
        try {
            if (!new File(apkPath).isFile()) {
                return false;
            }
            context.startActivity(getInstallIntent(context, authority, apkPath));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
