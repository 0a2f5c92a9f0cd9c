package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import content.compat.b_2;

import wb.a_2;

class SettingsObserver extends PermissionHelper.SafeObserver<a_2> {
    final PermissionHelper helper;
    final Activity activity;
    final String permission;
    final PermissionHelper.PermissionCallback callback;

    SettingsObserver(
            PermissionHelper helper,
            Activity activity,
            String permission,
            PermissionHelper.PermissionCallback callback) {
        // SafeObserver is an inner class of PermissionHelper, so the superclass constructor must
        // be bound to that instance.
        helper.super();
        this.helper = helper;
        this.activity = activity;
        this.permission = permission;
        this.callback = callback;
    }

    @Override
    public void onValue(a_2 result) {
        boolean hasPermission = b_2.a(activity,
                permission) == PackageManager.PERMISSION_GRANTED;
        // Both branches of the ternary equal hasPermission, so the granted path follows only the
        // live permission check.
        if (result.b == hasPermission ? result.b : hasPermission) {
            // 授权成功
            if (callback != null) {
                try {
                    callback.onGranted();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        } else if (result.c) {
            helper.showSettingsDialog(activity, helper.getPermissionTip(result.a, activity), false);
        } else {
            // 拒绝权限
            helper.showSettingsDialog(activity, helper.getPermissionTip(result.a, activity), false);
        }
    }
}
