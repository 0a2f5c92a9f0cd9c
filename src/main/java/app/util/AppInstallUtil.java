/*
 * Reports whether a package is installed by asking PackageManager for its info. A null or empty
 * name, or any exception, returns false.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInstallUtil {

    public static boolean isInstalled(Context context, String packageName) {
        android.util.Log.i("AppInstallUtil", "packageName = " + packageName);
        try {
            if (packageName == null || packageName.isEmpty()) {
                return false;
            }
            // An uninstalled package normally makes getPackageInfo throw NameNotFoundException,
            // which the catch below turns into false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                android.util.Log.i("AppInstallUtil", "packageInfo = " + packageInfo.versionName);
            } else {
                android.util.Log.i("AppInstallUtil", " 未安装 = " + packageName);
            }
            return packageInfo != null;
        } catch (Exception e) {
            android.util.Log.i("AppInstallUtil", "error = " + e.toString());
        }
        return false;
    }
}
