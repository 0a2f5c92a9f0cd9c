package app.diagnostics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.device.DeviceInfoManager;
import app.util.ContextHolder;
import localserver.LocalServer;
import localserver.ReportServer;
import testsupport.StubRoutes;

// Bugly is set up once a process, after the test's handler, which it calls after a crash instead
// of ending the process: so a plain Application, and a JVM of its own (pom, surefire).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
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

        List<LocalServer.Request> posts = StubRoutes.await(ReportServer.MONITOR, 1);
        JSONObject tracking = new JSONObject(posts.get(0).bodyString()).getJSONArray("trackings").getJSONObject(0);
        assertEquals("bugly_crash", tracking.getString("record_category"));
        assertEquals("boom", tracking.getString("errorMessage"));
    }
}
