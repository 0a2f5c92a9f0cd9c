package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Receives the requested permission name and checks its current grant status against the activity.
 * It then either runs the caller's callback or asks the helper to show its settings dialog with
 * the matching tip.
 */
class SettingsObserver extends PermissionHelper.SafeObserver<String> {
    final PermissionHelper helper;
    final Activity activity;
    final String permission;
    final PermissionHelper.PermissionCallback callback;

    SettingsObserver(
            PermissionHelper helper,
            Activity activity,
            String permission,
            PermissionHelper.PermissionCallback callback) {
        // SafeObserver is an inner class of PermissionHelper, so its constructor needs an
        // enclosing instance, which helper.super() supplies.
        helper.super();
        this.helper = helper;
        this.activity = activity;
        this.permission = permission;
        this.callback = callback;
    }

    @Override
    public void onValue(String name) {
        boolean hasPermission = ContextCompat.checkSelfPermission(activity,
                permission) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            // 授权成功
            if (callback != null) {
                try {
                    callback.onGranted();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 拒绝权限
            helper.showSettingsDialog(activity, helper.getPermissionTip(name, activity), false);
        }
    }
}
