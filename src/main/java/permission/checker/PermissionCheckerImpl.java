/*
 * Checks grants with ContextCompat.checkSelfPermission, and judges a group only by the members
 * this app's manifest declares.
 */
package permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.cylavik.tech.permission.runtime.ManifestUtils;
import com.cylavik.tech.permission.runtime.Permission;

import java.util.List;

public class PermissionCheckerImpl implements PermissionChecker {

    @Override
    public boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean check(Context context, Permission.PermissionGroup group) {
        List<String> requested = ManifestUtils.getRequestedPermissions(context);
        // any stays false when the manifest declares no member of the group, so such a group
        // reports false. A declared member that is not granted returns false at once.
        boolean any = false;
        for (String permission : group.permissions) {
            if (requested.contains(permission)) {
                any = true;
                if (!isGranted(context, permission)) {
                    return false;
                }
            }
        }
        return any;
    }
}
