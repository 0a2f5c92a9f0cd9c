/*
 * Pins down the numbers PermissionUtils.checkPermission answers for a group name mapped through
 * getPermissionStatus, and the intent openAppSettings starts. Each test sets up Robolectric's
 * shadow state, such as granted permissions or the notification setting, before it calls the
 * utility.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules behind the page's checkPermission and openSetting actions.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void grantedGroupAnswersOne() {
        // The grant is placed on the shadow application before the lookup, so the check sees
        // CAMERA as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String permission = PermissionUtils.getPermissionStatus(context, "CAMERA");
        assertEquals(1, PermissionUtils.checkPermission(context, permission));
    }

    @Test
    public void pushAnswersFromTheNotificationSetting() {
        // PUSH is answered from the notification manager's enabled flag rather than from a runtime
        // permission; with notifications off, the expected answer is 2.
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(2, PermissionUtils.checkPermission(context, PermissionUtils.getPermissionStatus(context, "PUSH")));
    }

    @Test
    public void groupNotInTheManifestAnswersThree() {
        // SMS is never granted here and, going by the test's name, is not declared in the
        // manifest, which gives 3.
        assertEquals(3, PermissionUtils.checkPermission(context, PermissionUtils.getPermissionStatus(context, "SMS")));
    }

    @Test
    public void openAppSettingsOpensThisAppsDetailsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionUtils.openAppSettings(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data URI must name this app's package so that the details page opens for this app.
        assertEquals("package:" + context.getPackageName(), intent.getDataString());
    }
}
