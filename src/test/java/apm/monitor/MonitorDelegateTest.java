/*
 * Checks that a monitor event reported through MonitorDelegate reaches the stub monitor server as
 * JSON. The posted event must carry the category, the timestamp and the short id of the signed-in
 * user. The app context and device info are set up first, then the user is stored, and only then
 * is the event reported.
 */
package apm.monitor;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.torsavex.awesome.usercenter.UserCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.device.DeviceInfoManager;
import app.util.ContextHolder;
import localserver.LocalServer;
import localserver.ReportServer;
import testsupport.StubRoutes;

@RunWith(RobolectricTestRunner.class)
public class MonitorDelegateTest {

    @Test
    public void monitorEventIsPostedAsJsonWithTheSignedInUser() throws Exception {
        // Clearing earlier requests makes await count only the posts made by this test.
        StubRoutes.start().clear();
        ContextHolder.setAppContext(ApplicationProvider.getApplicationContext());
        DeviceInfoManager.getInstance().initialize2(
                new DeviceInfoManager.Config(ApplicationProvider.<Application>getApplicationContext()));
        UserCenter.UserInfo user = new UserCenter.UserInfo();
        user.token = "tok-m";
        user.userIdShort = "u-7";
        // The user is stored before reporting, because the test expects user_id to equal
        // userIdShort ("u-7") in the posted event.
        UserCenter.getInstance().updateUserInfo(user);
        MonitorDelegate.reportEvent("upload_record", 1234L, Collections.singletonMap("file", "a.jpg"));

        // Blocks until one request reaches the monitor route, then returns the posted requests.
        List<LocalServer.Request> posts = StubRoutes.await(ReportServer.MONITOR, 1);
        JSONObject tracking = new JSONObject(posts.get(0).bodyString()).getJSONArray("trackings").getJSONObject(0);
        assertEquals("upload_record", tracking.getString("record_category"));
        assertEquals(1234L, tracking.getLong("timestamp"));
        assertEquals("u-7", tracking.getString("user_id"));
    }
}
