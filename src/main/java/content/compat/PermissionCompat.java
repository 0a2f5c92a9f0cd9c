package content.compat;

import android.content.Context;
import android.os.Process;

/**
 * Permission check that also counts the app op, for systems before runtime permissions.
 */
public final class PermissionCompat {

    private PermissionCompat() {
    }

    /** 0 when granted, a negative value when denied. */
    public static int checkSelfPermission(Context context, String permission) {
        return PermissionChecker.checkPermissionForUid(context, permission, Process.myPid(), Process.myUid(),
                context.getPackageName());
    }
}
