/*
 * Drives the web bridge's getLocation and requestLocationPermission handlers through a page double
 * hosted in a Robolectric activity. setUp builds a FragmentActivity, initializes the bridge
 * helper, captures the shadow location manager and loads a page with both handlers registered.
 * Tests answer the handlers through the shadows by simulating fixes, granting permissions or
 * replaying permission results, then read the JSON sent back for each callback id. Answers may
 * arrive on other threads, so most reads go through awaitAnswer, which also drains the main
 * looper.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.diagnostics.DeviceIdStore;
import app.jsbridge.LocationAction;
import app.jsbridge.RequestLocationPermissionAction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import tech.cylavik.component.webviewbridge.ComWebView;
import tech.cylavik.component.webviewbridge.WebViewBridgeHelper;
import tech.cylavik.component.webviewbridge.api.GetLocationAction;
import testsupport.PageDouble;

@RunWith(RobolectricTestRunner.class)
public class PageLocationTest {
    private static final String PAGE = "https://host-a.example/sell";

    private FragmentActivity activity;
    private ShadowLocationManager locations;
    private PageDouble page;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewBridgeHelper.getsInstance().init(activity.getApplicationContext());
        WebViewBridgeHelper.getsInstance().setRegisterListener(null);
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        page = pageIn(activity, null);
        DeviceIdStore.getInstance().setOaid("");
        DeviceIdStore.getInstance().setGuid("");
    }

    /**
     * With a null locationInfo, the two location handlers are registered directly on the web view.
     * With a location info object, the web view is built around it and no handlers are added here,
     * so getLocation is served through that object.
     */
    private static PageDouble pageIn(Activity host, GetLocationAction.LocationInfo locationInfo) {
        ComWebView webView = PageDouble.bridgedWebView(host, PAGE, null, locationInfo);
        if (locationInfo == null) {
            webView.registerHandler(new LocationAction());
            webView.registerHandler(new RequestLocationPermissionAction());
        }
        PageDouble page = PageDouble.loaded(webView, PAGE);
        return page;
    }

    /**
     * A GPS-provider fix at the given coordinates, timed at the current wall-clock time.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Answers can come back through other threads: waits for one. */
    private static Object awaitAnswer(PageDouble page, String cb) throws Exception {
        // Polls up to 200 × 10 ms = 2 s. Idling the main looper on each round lets answers posted
        // to the main thread be delivered. The method returns null if no answer came.
        for (int i = 0; i < 200 && page.answerTo(cb) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page.answerTo(cb);
    }

    private JSONObject locate() throws Exception {
        String cb = page.call("getLocation", new JSONObject());
        // No answer may exist before a fix is simulated, so the handler must wait for a location
        // update.
        assertNull(page.answerTo(cb));
        locations.simulateLocation(fix(39.9087, 116.3975));
        return (JSONObject) awaitAnswer(page, cb);
    }

    @Test
    public void getLocationAnswersTheCurrentPositionInBd09llAndStopsListening() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JSONObject answer = locate();
        // The raw fix 39.9087, 116.3975 comes back shifted by about 0.0077 and 0.0126 degrees as
        // bd09ll coordinates, checked to within 1e-4.
        assertEquals(39.91644, answer.getDouble("latitude"), 1e-4);
        assertEquals(116.41012, answer.getDouble("longitude"), 1e-4);
        assertEquals("bd09ll", answer.getString("coordtype"));
        // An empty listener list shows that the handler unregistered itself after the first fix.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void getLocationWithoutPermissionAnswersAnError() throws Exception {
        // No permission is granted in this test, so the handler must answer with an error and
        // never start location updates.
        String cb = page.call("getLocation", new JSONObject());
        assertEquals("error", ((JSONObject) awaitAnswer(page, cb)).getString("error"));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void getLocationFromAHostThatIsNoFragmentActivityAnswersAnError() throws Exception {
        // The host is a plain Activity, not a FragmentActivity. The error answer is read at once,
        // without awaitAnswer, so it must be sent synchronously.
        PageDouble plain = pageIn(Robolectric.buildActivity(Activity.class).setup().get(), null);
        String cb = plain.call("getLocation", new JSONObject());
        assertEquals("error", ((JSONObject) plain.answerTo(cb)).getString("error"));
    }

    @Test
    public void theContainersLocationIsTheLastOneGetLocationStored() throws Exception {
        // The container page is built before locate runs on the main page. It gets a location info
        // wrapping a GetLocationAction instead of the registered handlers.
        PageDouble container = pageIn(activity, new BridgeLocationInfo(new GetLocationAction()));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JSONObject located = locate();
        String cb = container.call("getLocation", new JSONObject());
        // Read without waiting: the container answers from what the earlier getLocation stored,
        // and the values are compared as strings.
        JSONObject handed = (JSONObject) container.answerTo(cb);
        assertEquals(located.getString("latitude"), handed.getString("latitude"));
        assertEquals(located.getString("longitude"), handed.getString("longitude"));
    }

    /**
     * Replays a result for every permission the handler requested: 0 for granted and -1 for
     * denied, the values of PERMISSION_GRANTED and PERMISSION_DENIED. When granting, the shadow
     * application is updated first, so the handler's own checks in the callback see the grant.
     * Returns the data object of the answer.
     */
    private JSONObject askPermission(Object params, boolean grant) throws Exception {
        String cb = page.call("requestLocationPermission", params);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // asked is null when no system prompt was requested, as in the location-off test.
        if (asked != null) {
            int[] results = new int[asked.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = grant ? 0 : -1;
            }
            if (grant) {
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
            }
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
        return ((JSONObject) awaitAnswer(page, cb)).getJSONObject("data");
    }

    @Test
    public void requestLocationPermissionAsksForFineAndCoarseAndAnswersGranted() throws Exception {
        JSONObject data = askPermission(new JSONObject().put("accuracy", "full"), true);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Full accuracy asks for two permissions, fine and coarse; the refused test with reduced
        // accuracy expects only one.
        assertEquals(2, asked.length);
        assertEquals(5, data.getInt("status"));
        assertEquals("full", data.getString("accuracy"));
    }

    @Test
    public void aRequestLocationPermissionFollowedByAnotherBeforeTheGrantIsAnswered() throws Exception {
        // The first request is left pending: its prompt is captured but not answered yet.
        String first = page.call("requestLocationPermission", new JSONObject());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Location is turned off before the second request, and that request must answer 6 at
        // once, even though the first prompt is still open.
        locations.setLocationEnabled(false);
        String second = page.call("requestLocationPermission", new JSONObject());
        assertEquals(6, ((JSONObject) page.answerTo(second)).getJSONObject("data").getInt("status"));

        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // A zero-filled int array reports every permission as granted. The first callback must
        // still be answered with 5 after the second request was answered.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(5, ((JSONObject) awaitAnswer(page, first)).getJSONObject("data").getInt("status"));
    }

    @Test
    public void requestLocationPermissionAnswersRefused() throws Exception {
        assertEquals(2, askPermission(new JSONObject().put("accuracy", "reduced"), false).getInt("status"));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void requestLocationPermissionWithLocationOffSaysSo() throws Exception {
        locations.setLocationEnabled(false);
        assertEquals(6, askPermission(new JSONObject(), true).getInt("status"));
        // With location off, no permission prompt is shown at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void requestLocationPermissionWithParamsThatAreNoObjectStillAnswers() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A plain string instead of a JSON object as params must still get an answer; fine
        // location is already granted here.
        assertEquals(5, askPermission("full", true).getInt("status"));
    }
}
