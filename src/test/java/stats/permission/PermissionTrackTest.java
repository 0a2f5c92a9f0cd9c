/*
 * Checks that each permission result is sent as a statistic. setUp clears the stub server, sets up
 * StatisticHelper with the application, and sets up PermissionRequester with "permission", the
 * value each tracking later carries as eventid. The test asks for the camera and the microphone,
 * grants the camera, denies the microphone, and waits for the denied callback. It then has the
 * statistics sent and waits for one post on the statistic route. The post's trackings are indexed
 * by their permission field, and the microphone entry's fields are checked, along with the
 * camera's "granted" result.
 */
package stats.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.cylavik.statistic.StatisticHelper;
import com.cylavik.tech.permission.runtime.PermissionModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import localserver.LocalServer;
import localserver.ReportServer;
import permission.PermissionRequester;
import testsupport.MainLooper;
import testsupport.StubRoutes;

@RunWith(RobolectricTestRunner.class)
public class PermissionTrackTest {

    @Before
    public void setUp() {
        StubRoutes.start().clear();
        StatisticHelper.getInstance().init(ApplicationProvider.<Application>getApplicationContext());
        PermissionRequester.init(121, "permission");
    }

    @Test
    public void eachAskedPermissionsResultIsSentAsAStatistic() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<List<PermissionModel>> denied = new AtomicReference<>();
        PermissionRequester.with(activity)
                .withPermissions(new PermissionModel(Manifest.permission.CAMERA, "相机", "拍照需要相机"),
                        new PermissionModel(Manifest.permission.RECORD_AUDIO, "麦克风", "录像需要麦克风"))
                .setCallbacks(g -> { }, (others, d) -> denied.set(d));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Results follow the order the requester asked in, which is read from the recorded request
        // rather than taken from the order given to withPermissions.
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean camera = Manifest.permission.CAMERA.equals(asked.requestedPermissions[i]);
            if (camera) {
                // The camera is also granted on the application, so a later state check agrees
                // with its result code 0.
                shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            }
            results[i] = camera ? 0 : -1;
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // Waits up to three seconds for the denied callback, which fires once the results are
        // handled.
        MainLooper.idleUntil(() -> denied.get() != null);

        // The post is awaited only after this call, so the results recorded above are what it
        // carries.
        StatisticHelper.getInstance().enqueueTrack(true, null);
        List<LocalServer.Request> posts = StubRoutes.await(ReportServer.STATISTIC, 1);
        JSONArray trackings = new JSONObject(posts.get(0).bodyString()).getJSONArray("trackings");
        Map<String, JSONObject> byPermission = new HashMap<>();
        for (int i = 0; i < trackings.length(); i++) {
            // Entries are keyed by their permission field; optString gives "" for an entry without
            // one, so such entries share one key.
            byPermission.put(trackings.getJSONObject(i).optString("permission"), trackings.getJSONObject(i));
        }
        JSONObject audio = byPermission.get(Manifest.permission.RECORD_AUDIO);
        assertEquals("denied", audio.getString("result"));
        // The microphone was refused in the system dialog itself, and that is the behavior the
        // tracking reports.
        assertEquals("user-direct", audio.getString("userBehavior"));
        assertEquals("permission-request", audio.getString("usage"));
        assertEquals("录像需要麦克风", audio.getString("rationale"));
        assertEquals("permission", audio.getString("eventid"));
        assertEquals("granted", byPermission.get(Manifest.permission.CAMERA).getString("result"));
    }
}
