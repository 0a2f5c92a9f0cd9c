/*
 * Checks a permission in two stages: first the ordinary grant for a pid and uid, then the app op
 * tied to that permission, noted for a package. Returns 0 when granted, -1 when the grant is
 * denied or the uid has no package, and -2 when the app op refuses.
 */
package content.compat;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.AppOpsManagerCompat;

public final class PermissionChecker {
    public static int checkPermissionForUid(Context context, String permission, int pid, int uid, String packageName) {
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return -1;
        }

        String op = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no matching app op depends only on the grant.
        if (op == null) {
            return 0;
        }
        if (packageName == null) {
            // When no package is given, the first package listed for the uid is used.
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            if (packages == null || packages.length <= 0) {
                return -1;
            }
            packageName = packages[0];
        }
        // Granted by the permission but denied by the app op
        if (AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName) != 0) {
            return -2;
        }
        return 0;
    }
    
    public static int checkPermission(Context context, String permission) {
        // Checks the calling process against its own package name.
        return checkPermissionForUid(context, permission, android.os.Process.myPid(), android.os.Process.myUid(), context.getPackageName());
    }
}
