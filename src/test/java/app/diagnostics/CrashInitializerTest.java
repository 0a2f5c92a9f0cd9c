package app.diagnostics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.device.DeviceInfoManager;
import app.util.ContextHolder;
import localserver.LocalServer;
import testsupport.StubRoutes;

@RunWith(RobolectricTestRunner.class)
public class CrashInitializerTest {

    @Test
    public void caughtCrashReachesTheCallbackAndIsPostedAsMonitorEvent() throws Exception {
        StubRoutes.start().clear();
        Application app = ApplicationProvider.getApplicationContext();
        ContextHolder.setAppContext(app);
        DeviceInfoManager.getInstance().initialize2(new DeviceInfoManager.Config(app));
        // Bugly hands a crash on to the handler it found, instead of ending the process
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        CrashInitializer.init(app);

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread(), new IllegalStateException("boom"));

        List<LocalServer.Request> posts = StubRoutes.await(StubRoutes.MONITOR, 1);
        JSONObject tracking = new JSONObject(posts.get(0).bodyString()).getJSONArray("trackings").getJSONObject(0);
        assertEquals("bugly_crash", tracking.getString("record_category"));
        assertEquals("boom", tracking.getString("errorMessage"));
    }
}
