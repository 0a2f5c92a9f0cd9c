/*
 * Tests PermissionRequester with a single camera permission on a FragmentActivity. request()
 * starts the request and keeps whichever list a callback passes, in granted or in denied.
 * answerSystem feeds the system's answer, and awaitAnswer waits until one of the two is set. The
 * cases covered are a grant, a denial when the permission was asked before and no rationale is
 * due, a rationale dialog that leads to settings and a recheck on return, a request left
 * unanswered by a destroyed screen, and cancelling the rationale. Each case seeds its saved
 * history and rationale flag before calling request().
 */
package permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.cylavik.tech.permission.R;
import com.cylavik.tech.permission.runtime.PermissionModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import permission.sdk.PermissionPrefs;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    /**
     * The callbacks' lists are compared by equality with a singleton list of this model.
     */
    private static final PermissionModel CAMERA = new PermissionModel(Manifest.permission.CAMERA, "相机", "拍照需要相机");

    private FragmentActivity activity;
    /**
     * Each holds the list its callback received, or null until that callback fires; awaitAnswer
     * reads them between sleeps.
     */
    private final AtomicReference<List<PermissionModel>> granted = new AtomicReference<>();
    private final AtomicReference<List<PermissionModel>> denied = new AtomicReference<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void request() {
        PermissionRequester.with(activity).withPermissions(CAMERA)
                .setCallbacks(granted::set, (others, d) -> denied.set(d));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the system dialog the request opened; grant decides the answer. */
    private void answerSystem(boolean grant) throws InterruptedException {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the system was not asked", asked);
        if (grant) {
            // A grant is also set on the application, so a later check of the permission state
            // agrees with the result code 0 (PERMISSION_GRANTED) passed below.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{grant ? 0 : -1});
        awaitAnswer();
    }

    private void awaitAnswer() throws InterruptedException {
        // This polls up to 200 times at 10 ms each, about two seconds, and stops as soon as either
        // callback has fired.
        for (int i = 0; i < 200 && granted.get() == null && denied.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void grantedRequestReachesTheGrantedCallback() throws Exception {
        request();
        answerSystem(true);
        assertEquals(Collections.singletonList(CAMERA), granted.get());
        assertNull(denied.get());
    }

    @Test
    public void deniedForGoodAsksTheSystemAndReachesTheDeniedCallback() throws Exception {
        // The camera is saved as asked before and the rationale is turned off; with the denial
        // given below, the test expects the denied callback.
        PermissionPrefs.saveRequestedPermissions(activity, Collections.singletonList(Manifest.permission.CAMERA));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        request();
        answerSystem(false);
        assertEquals(Collections.singletonList(CAMERA), denied.get());
        assertNull(granted.get());
    }

    @Test
    public void rationaleLeadsToSettingsAndTheRecheckGrants() throws Exception {
        PermissionPrefs.saveRequestedPermissions(activity, Collections.singletonList(Manifest.permission.CAMERA));
        // Here the rationale is on for a permission asked before, so the requester shows its own
        // dialog instead of asking the system at once.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        request();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.findViewById(R.id.rationalePositiveTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Settings is opened for a result; peeking leaves the intent in the queue so that
        // receiveResult can answer it below.
        Intent settings = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result code is RESULT_CANCELED, yet a grant is expected, so the outcome comes from
        // the permission state granted just above.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(CAMERA), granted.get());
    }

    @Test
    public void aRequestLeftUnansweredByAClosedScreenDoesNotHoldTheNextOne() throws Exception {
        // The controller is kept so that this first screen can be destroyed while its request is
        // still unanswered.
        ActivityController<FragmentActivity> closing = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = closing.get();
        request();
        closing.pause().stop().destroy();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A second request on a fresh activity must still reach the system and end in the granted
        // callback.
        request();
        answerSystem(true);
        assertEquals(Collections.singletonList(CAMERA), granted.get());
    }

    @Test
    public void rationaleCancelReachesTheDeniedCallback() {
        PermissionPrefs.saveRequestedPermissions(activity, Collections.singletonList(Manifest.permission.CAMERA));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        request();
        ShadowDialog.getLatestDialog().findViewById(R.id.rationaleNegativeTv).performClick();
        assertEquals(Collections.singletonList(CAMERA), denied.get());
        // Cancelling the rationale gives the denied callback without the system ever being asked.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
