/*
 * Checks the permission actions: checkPermission answers a state for each permission group name it
 * is asked about, and openSetting opens the app's system settings page. setUp registers both
 * handlers on a bridged web view in a plain Activity, and check wraps the names into the group
 * parameter.
 */
package app.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tech.cylavik.component.webviewbridge.ComWebView;
import tech.cylavik.component.webviewbridge.WebViewBridgeHelper;
import tech.cylavik.component.webviewbridge.api.GetUserInfoAction;
import testsupport.PageDouble;

@RunWith(RobolectricTestRunner.class)
public class PermissionJsActionsTest {
    private static final String PAGE = "https://host-a.example/sell";

    private Activity activity;
    private PageDouble page;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewBridgeHelper.getsInstance().init(activity.getApplicationContext());
        ComWebView webView = PageDouble.bridgedWebView(activity, PAGE, new GetUserInfoAction.UserInfo(), null);
        webView.registerHandler(new CheckPermissionAction());
        webView.registerHandler(new OpenSettingAction());
        activity.setContentView(webView);
        page = PageDouble.loaded(webView, PAGE);
    }

    /**
     * Sends the names as the group array and returns the answer object, which is keyed by the same
     * names.
     */
    private JSONObject check(String... names) throws Exception {
        return (JSONObject) page.answerTo(page.call("checkPermission", new JSONObject().put("group", new JSONArray(names))));
    }

    @Test
    public void checkPermissionAnswersEachAskedPermissionsState() throws Exception {
        // Only CAMERA is granted, so it answers 1 while the ungranted STORAGE answers 2.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JSONObject answer = check("CAMERA", "STORAGE", "SMS", "NO_SUCH");
        assertEquals(1, answer.getInt("CAMERA"));
        assertEquals(2, answer.getInt("STORAGE"));
        // The manifest does not ask for sms; an unknown name is not a permission.
        assertEquals(3, answer.getInt("SMS"));
        assertEquals(3, answer.getInt("NO_SUCH"));
        // location_accuracy appears only when LOCATION is among the names asked.
        assertFalse(answer.has("location_accuracy"));
    }

    @Test
    public void onlyCoarseLocationIsAnsweredAsReducedAccuracy() throws Exception {
        // With only the coarse permission granted, LOCATION answers 2 and its accuracy is
        // "reduced".
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        JSONObject answer = check("LOCATION");
        assertEquals(2, answer.getInt("LOCATION"));
        assertEquals("reduced", answer.getString("location_accuracy"));
    }

    @Test
    public void aCallWithoutNamesGetsTheParamsErrorAfterOneWithNames() throws Exception {
        // The earlier call's names are not reused: a later call with a plain string instead of a
        // group object answers error "-1".
        check("CAMERA");
        JSONObject answer = (JSONObject) page.answerTo(page.call("checkPermission", "CAMERA"));
        assertEquals("-1", answer.getString("error"));
    }

    @Test
    public void openSettingOpensTheAppsSettingsPage() throws Exception {
        page.call("openSetting", new JSONObject());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data URI is "package:" followed by the package name, which points the settings page
        // at this app.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }
}
