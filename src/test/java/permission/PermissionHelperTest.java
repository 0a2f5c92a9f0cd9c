/*
 * Tests of PermissionHelper. The first requests the camera for a FragmentActivity and answers the
 * recorded system request with a denial. It then waits for the refusal dialog and checks that its
 * text is the camera refusal tip and that OK opens the app's details settings. The activity stays
 * open and the grant callback never runs. The second test grants storage on the application and
 * expects the helper to report it as granted.
 */
package permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cylavik.im.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void refusalShowsTheSettingsDialogWhoseOkOpensSettingsAndKeepsTheActivity() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicBoolean called = new AtomicBoolean();
        PermissionHelper.getInstance().requestPermission(activity, () -> called.set(true), Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Robolectric records the request but gives no answer, so the result is fed in by hand; -1
        // is PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        Dialog dialog = null;
        // The dialog is not up when the result call returns, so this polls up to 200 times with a
        // 10 ms sleep, about two seconds, idling the main looper each round.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertEquals(activity.getString(R.string.permission_refuse_camera_tip),
                ((TextView) dialog.findViewById(R.id.dialog_content_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_ok_tv).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
        assertFalse(called.get());
    }

    @Test
    public void grantedStateIsReadFromTheApplication() {
        // The grant is set on the application, not on an activity, because that is where the
        // helper reads it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionHelper.getInstance().isStoragePermissionGranted());
    }
}
