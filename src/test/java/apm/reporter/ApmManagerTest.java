/*
 * Tests the APM pipeline end to end against the stub APM route. Reported network tracks and page
 * timings are cached, uploaded as protobuf RequestParams, and kept for retry when the server
 * fails. Settings live in a singleton shared by all tests, so setUp changes them and tearDown puts
 * them back.
 */
package apm.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.torsavex.awesome.apm.cache.EventCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.device.DeviceInfoManager;
import app.util.ContextHolder;
import app.settings.SettingsHolder;
import app.track.NetworkTrack;
import appcommon.BaseParams;
import localserver.LocalServer;
import localserver.ReportServer;
import tech.cylavik.component.webviewbridge.ComWebView;
import tech.cylavik.component.webviewbridge.api.GetUserInfoAction;
import testsupport.PageDouble;
import testsupport.StubRoutes;
import webview.bridge.WebTimingBridge;

@RunWith(RobolectricTestRunner.class)
public class ApmManagerTest {
    private Application app;

    @Before
    public void setUp() {
        StubRoutes.start().clear();
        app = ApplicationProvider.getApplicationContext();
        ContextHolder.setAppContext(ApplicationProvider.getApplicationContext());
        DeviceInfoManager.getInstance().initialize2(new DeviceInfoManager.Config(app));
        // the uploads themselves are not tracked as network events here
        SettingsHolder.getInstance().getSettings().enabled = false;
        // A batch size of 1 makes each single report trigger an upload, so the tests need not fill
        // a batch.
        SettingsHolder.getInstance().getSettings().uploadPolicy.batchSize = 1;
        ApmManager.getInstance().init(app, 7, "u1", "1.2.3", false);
    }

    @After
    public void tearDown() {
        SettingsHolder.getInstance().getSettings().enabled = true;
        // The default batch size is read from a new UploadPolicy, so the next test sees the normal
        // value again.
        SettingsHolder.getInstance().getSettings().uploadPolicy.batchSize = new SettingsHolder.UploadPolicy().batchSize;
    }

    /**
     * Builds a minimal successful GET track whose URL is the only value that differs between
     * events.
     */
    private static NetworkTrack track(String url) {
        NetworkTrack track = new NetworkTrack();
        track.url = url;
        track.method = "GET";
        track.responseCode = 200;
        return track;
    }

    @Test
    public void reportedEventIsCachedThenUploadedAsProtobuf() throws Exception {
        track("https://h.example/a").report();
        List<LocalServer.Request> posts = StubRoutes.await(ReportServer.APM, 1);

        // The body is protobuf, so it is parsed rather than read as text, and the first API event
        // is checked.
        BaseParams.RequestParams sent = BaseParams.RequestParams.parseFrom(posts.get(0).body);
        assertEquals("https://h.example/a", sent.getApiEventsV2List().get(0).getApiName());
        assertEquals(200, sent.getApiEventsV2List().get(0).getApiHttpCode());
        // After a successful upload the cached events are removed asynchronously. The loop polls
        // up to 100 times at 50 ms, about 5 seconds, until no start times remain.
        EventCache cache = new EventCache(app);
        for (int i = 0; i < 100 && !cache.getStartTimes().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(cache.getStartTimes().isEmpty());
    }

    @Test
    public void aPagesTimingIsReportedForThatPage() throws Exception {
        String page = "https://host-a.example/timed-page";
        ComWebView webView = PageDouble.bridgedWebView(app, page, new GetUserInfoAction.UserInfo(), null);
        // onPageStarted is called first, so the client knows the page URL before the timing
        // arrives.
        webView.getWVJBWebViewClient().onPageStarted(webView, page, null);
        JSONObject timing = new JSONObject();
        // Each navigation-timing field is set to the same value, 1000, because the test checks
        // only which page the report names.
        for (String key : new String[]{"navigationStart", "redirectStart", "redirectEnd", "unloadEventStart",
                "unloadEventEnd", "fetchStart", "domainLookupStart", "domainLookupEnd", "connectStart",
                "secureConnectionStart", "connectEnd", "requestStart", "responseStart", "responseEnd", "domLoading",
                "domInteractive", "domContentLoadedEventStart", "domContentLoadedEventEnd", "domComplete",
                "loadEventStart", "loadEventEnd"}) {
            timing.put(key, 1000);
        }
        ((WebTimingBridge) shadowOf(webView).getJavascriptInterface("apm")).sendResource(timing.toString());

        List<LocalServer.Request> posts = StubRoutes.await(ReportServer.APM, 1);
        // The protobuf body is searched as UTF-8 text, which is enough to find the page URL string
        // inside it.
        assertTrue(new String(posts.get(0).body, StandardCharsets.UTF_8).contains(page));
    }

    @Test
    public void failedUploadKeepsEventsAndRetriesOnTheBackoff() throws Exception {
        StubRoutes.reports.apmStatus = 500;
        for (int i = 1; i <= 4; i++) {
            track("https://h.example/" + i).report();
        }
        // Waits for three failed posts. The sleep then gives a skipped attempt time to show up as
        // an extra post if it were sent.
        StubRoutes.await(ReportServer.APM, 3);
        Thread.sleep(300);
        // failures set thresholds 0, 1, 1: the third report is skipped
        assertEquals(3, StubRoutes.posted(ReportServer.APM).size());
        // All four events stay cached under the first start time, because no upload succeeded.
        assertEquals(4, new EventCache(app).getEvents(new EventCache(app).getStartTimes().get(0)).size());

        StubRoutes.reports.apmStatus = 200;
        track("https://h.example/5").report();
        track("https://h.example/6").report();
        // With status 200, the next upload carries the 4 kept events plus the 2 new ones, so the
        // fourth post holds 6 API events.
        List<LocalServer.Request> posts = StubRoutes.await(ReportServer.APM, 4);
        assertEquals(4, posts.size());
        assertEquals(6, BaseParams.RequestParams.parseFrom(posts.get(3).body).getApiEventsV2List().size());
    }
}
