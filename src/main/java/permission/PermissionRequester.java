/*
 * Static entry point for runtime permissions. with wraps a FragmentActivity in an
 * ActivityRequestHost and returns a PermissionRequest to configure. It keeps the app id and event
 * id given to init for later readers, and builds the intents for this app's details and
 * notification settings pages. isPermanentlyDenied combines three sources: the names
 * PermissionPrefs recorded as requested, the current grant from PermissionCheckerImpl, and whether
 * the host would show a rationale.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.cylavik.tech.permission.R;
import com.cylavik.tech.permission.runtime.PermissionRequest;
import com.cylavik.tech.permission.runtime.PermissionSource;

import app.permission.request.ActivityRequestHost;
import app.permission.request.PermissionRequestHost;
import permission.checker.PermissionCheckerImpl;
import permission.sdk.PermissionPrefs;

/**
 * Entry to runtime permission requests: with(activity).withPermissions(...).setCallbacks(granted,
 * denied). Also holds the app id and the analytics session id that init set.
 */
public final class PermissionRequester {

    public static final String FRAGMENT_TAG = "permission_request_fragment";

    private static int appId;
    private static String eventId;

    private PermissionRequester() {
    }

    /**
     * These are plain static fields without synchronisation. Call init before any request, or
     * getAppId and getEventId return 0 and null.
     */
    public static void init(int appId, String eventId) {
        PermissionRequester.appId = appId;
        PermissionRequester.eventId = eventId;
    }

    public static PermissionSource with(FragmentActivity activity) {
        return new PermissionRequest(new ActivityRequestHost(activity));
    }

    public static int getAppId() {
        return appId;
    }

    public static String getEventId() {
        return eventId;
    }

    public static int getThemeColorRes() {
        return R.color.permission_theme;
    }

    /**
     * Asked before, still refused, and the system will not show its dialog again.
     */
    public static boolean isPermanentlyDenied(PermissionRequestHost host, String permission) {
        Context context = host.getContext();
        // All three must hold. A permission that was never asked also shows no rationale, so the
        // requested-before check keeps it from counting as permanently denied, as on a first run.
        return PermissionPrefs.getRequestedPermissions(context).contains(permission)
                && !new PermissionCheckerImpl().isGranted(context, permission)
                && !host.shouldShowRationale(permission);
    }

    public static Intent appSettingsIntent(Context context) {
        // The package: uri with this app's package name tells the system which app's details page
        // to open.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", context.getPackageName(), null));
    }

    public static void openAppSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(appSettingsIntent(activity), requestCode);
    }

    public static void openNotificationSettings(Activity activity, int requestCode) {
        // This settings action takes the package through EXTRA_APP_PACKAGE instead of a data uri.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivityForResult(intent, requestCode);
    }
}
