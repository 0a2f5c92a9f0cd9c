/*
 * Checks that a Retrofit call made through the app's base service is recorded by the APM layer as
 * an API event that carries the business code from the response body. setUp routes a stubbed
 * endpoint on the local server, enables the settings and initializes the APM manager. The test
 * then calls the endpoint and polls the on-disk event cache until an event for that URL appears.
 * It compares that event's business code with the code in the body and checks the raw body text.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.torsavex.awesome.apm.cache.EventCache;
import com.torsavex.awesome.network.RetrofitBaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apm.reporter.ApmManager;
import app.event.EventRecord;
import app.settings.SettingsHolder;
import appcommon.BaseParams;
import localserver.LocalServer;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import testsupport.StubRoutes;

@RunWith(RobolectricTestRunner.class)
public class NetworkTrackingTest {
    private Application app;

    /** A client of the app's Retrofit base, aimed at the local server. */
    static class BizClient extends RetrofitBaseService {
        interface Api {
            @GET("biz/order")
            Call<ResponseBody> order();
        }

        final Api api = createService(Api.class);

        @Override
        protected String getOnlineBaseUrl() {
            // The trailing slash is required because Retrofit rejects a base URL that does not end
            // in '/', and relative paths such as biz/order resolve beneath it.
            return LocalServer.start().baseUrl() + "/";
        }

        @Override
        protected String getTestBaseUrl() {
            // The test URL and the online URL are the same, so whichever one the base service
            // picks, calls reach the local server.
            return getOnlineBaseUrl();
        }
    }

    @Before
    public void setUp() {
        StubRoutes.start().route("/biz/order",
                req -> LocalServer.Response.json(200, "{\"code\":4001,\"message\":\"sold out\"}"));
        app = ApplicationProvider.getApplicationContext();
        SettingsHolder.getInstance().getSettings().enabled = true;
        SettingsHolder.getInstance().getSettings().uploadPolicy.batchSize = 1000;
        ApmManager.getInstance().init(app, 7, "u1", "1.2.3", false);
    }

    private List<EventRecord> awaitEvents() throws InterruptedException {
        EventCache cache = new EventCache(app);
        // Waits up to 100 × 50 ms = 5 s for the cache to hold at least one start time, then reads
        // the events stored under the first one. If none ever appears, get(0) throws
        // IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 100 && cache.getStartTimes().isEmpty(); i++) {
            Thread.sleep(50);
        }
        return cache.getEvents(cache.getStartTimes().get(0));
    }

    @Test
    public void retrofitCallIsTrackedWithItsBusinessCode() throws Exception {
        String body = new BizClient().api.order().execute().body().string();

        // the app's own start may have made calls of its own: only this call's event counts
        List<BaseParams.ApiEventV2> orders = new ArrayList<>();
        // Up to 100 rounds of rereading the cache, because other events can make the start-time
        // list non-empty before the event for this call is written.
        for (int i = 0; i < 100 && orders.isEmpty(); i++) {
            for (EventRecord record : awaitEvents()) {
                BaseParams.ApiEventV2 e = BaseParams.ApiEventV2.parseFrom(record.data);
                if (e.getApiName().equals(LocalServer.start().baseUrl() + "/biz/order")) {
                    orders.add(e);
                }
            }
            // Sleeps only while nothing has matched; once an event is found, the loop condition
            // ends the loop.
            Thread.sleep(orders.isEmpty() ? 50 : 0);
        }
        assertEquals(1, orders.size());
        BaseParams.ApiEventV2 event = orders.get(0);
        // 4001 is the code field of the stubbed JSON body, not the HTTP status 200, so the tracker
        // must have read the response body.
        assertEquals(4001, event.getApiBizCode());
        assertEquals("{\"code\":4001,\"message\":\"sold out\"}", body);
    }
}
