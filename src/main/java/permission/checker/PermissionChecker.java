package permission.checker;

import android.content.Context;

import com.cylavik.tech.permission.runtime.Permission;

public interface PermissionChecker {
    boolean isGranted(Context context, String permission);

    /**
     * True when every permission of the group that the manifest asks for is granted.
     */
    boolean check(Context context, Permission.PermissionGroup group);
}
