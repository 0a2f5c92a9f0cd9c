/*
 * Checks the bridge's synchronous page actions: dialing, sharing, opening pages, toasts, titles,
 * closing, config, app and device info, and tab selection. setUp registers every handler on a
 * bridged web view in a plain Activity. Each test then calls an action through PageDouble and
 * checks the immediate reply with answered, followed by the side effect: a started intent, a
 * toast, the activity finishing, or an EventBus event.
 */
package app.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import analytics.AnalyticsTracker;
import app.config2.AppConfig;
import event.TabChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tech.cylavik.component.webviewbridge.ComWebView;
import tech.cylavik.component.webviewbridge.WebViewBridgeHelper;
import testsupport.PageDouble;

@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {
    /**
     * The address bridged into the web view and then loaded into it.
     */
    private static final String PAGE = "https://host-a.example/sell";

    private Activity activity;
    private ComWebView webView;
    private PageDouble page;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper is a singleton, so clearing its register listener and device-info query keeps
        // an earlier test's settings out of this one.
        WebViewBridgeHelper.getsInstance().init(activity.getApplicationContext());
        WebViewBridgeHelper.getsInstance().setRegisterListener(null);
        WebViewBridgeHelper.getsInstance().setQueryDeviceInfo(null);
        webView = PageDouble.bridgedWebView(activity, PAGE, null, null);
        webView.registerHandler(new CallPhoneAction());
        webView.registerHandler(new ChangeTitleAction());
        webView.registerHandler(new CloseWebViewAction());
        // The second AppConfig argument, "121", is what config answers as appId and getAppInfo as
        // app_id.
        webView.registerHandler(new ConfigAction(new AppConfig("", "121", "")));
        webView.registerHandler(new GetAppInfoAction());
        webView.registerHandler(new GetDeviceInfoAction());
        webView.registerHandler(new JsMonitorAction(webView));
        webView.registerHandler(new OpenPageAction());
        webView.registerHandler(new ShareAction());
        webView.registerHandler(new ToastAction());
        webView.registerHandler(new CheckIsSellTabAction());
        webView.registerHandler(new SelectTabAction());
        activity.setContentView(webView);
        page = PageDouble.loaded(webView, PAGE);
    }

    /** The page got an answer to its call (the synchronous actions answer at once). */
    private Object answered(String callbackId) throws Exception {
        JSONObject message = page.lastMessage();
        assertEquals(callbackId, message.getString("responseId"));
        return message.opt("responseData");
    }

    @Test
    public void callPhoneOpensTheDialerAndShareTheShareSheet() throws Exception {
        answered(page.call("callPhone", new JSONObject().put("phone", "10086")));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        answered(page.call("share", new JSONObject().put("title", "t").put("content", "c").put("url", "https://host-a.example/x")));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the content and the URL joined by one space; the title does not
        // appear in it.
        assertEquals("c https://host-a.example/x", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openPageHandsTheUrlOnAndToastShowsTheMessage() throws Exception {
        JSONObject opened = (JSONObject) answered(page.call("openPage", new JSONObject().put("url", "https://host-b.example/p")));
        assertTrue(opened.getBoolean("success"));
        // The opened URL reaches the started activity as its data.
        assertEquals("https://host-b.example/p", shadowOf(activity).getNextStartedActivity().getDataString());

        answered(page.call("toast", new JSONObject().put("message", "hello")));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configAppInfoAndDeviceInfoAnswerWithTheAppsValues() throws Exception {
        assertEquals("121", ((JSONObject) answered(page.call("config", new JSONObject()))).getString("appId"));
        JSONObject app = (JSONObject) answered(page.call("getAppInfo", new JSONObject()));
        assertEquals(121, app.getInt("app_id"));
        assertEquals(activity.getPackageName(), app.getString("package_name"));
        JSONObject device = (JSONObject) answered(page.call("getDeviceInfo", new JSONObject()));
        assertEquals("Android", device.getString("os"));
        // Only the key's presence is checked, since the device id differs by environment.
        assertTrue(device.has("device_id"));

        // Once the host supplies device info, its string is answered unchanged in place of the
        // built-in object.
        WebViewBridgeHelper.getsInstance().setQueryDeviceInfo(() -> "{\"from\":\"host\"}");
        assertEquals("{\"from\":\"host\"}", answered(page.call("getDeviceInfo", new JSONObject())));
    }

    @Test
    public void changeTitleJsMonitorAndCloseWebViewAnswerAndClose() throws Exception {
        answered(page.call("changeTitle", new JSONObject().put("title", "T")));
        answered(page.call("jsMonitor", new JSONObject().put("message", "TypeError")));
        // jsMonitor answers without finishing the activity; only closeWebView does.
        assertFalse(activity.isFinishing());
        answered(page.call("closeWebView", new JSONObject()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingParamsGetTheParamsError() throws Exception {
        // Each of these five actions, called with an empty object, answers the string "-1" under
        // error.
        for (String action : new String[]{"callPhone", "openPage", "toast", "share", "changeTitle"}) {
            JSONObject answer = (JSONObject) answered(page.call(action, new JSONObject()));
            assertEquals(action, "-1", answer.getString("error"));
        }
    }

    @Test
    public void checkIsSellTabFollowsTheSelectedTab() throws Exception {
        // After trackTab(0) the tab counts as the sell tab; after tab 2 it does not.
        AnalyticsTracker.getInstance().trackTab(0, "");
        assertTrue(((JSONObject) answered(page.call("checkIsSellTab", null))).getBoolean("isCurrent"));
        AnalyticsTracker.getInstance().trackTab(2, "");
        assertFalse(((JSONObject) answered(page.call("checkIsSellTab", null))).getBoolean("isCurrent"));
    }

    public static class TabListener {
        final List<Integer> indexes = new ArrayList<>();

        @Subscribe
        public void onTab(TabChangeEvent event) {
            indexes.add(event.index);
        }
    }

    @Test
    public void selectTabPostsTheTabByNameOrIndex() throws Exception {
        TabListener listener = new TabListener();
        EventBus.getDefault().register(listener);
        // The listener is unregistered in finally, so the default bus keeps no listener after a
        // failed call.
        try {
            answered(page.call("selectTab", new JSONObject().put("tab_name", "mine")));
            answered(page.call("selectTab", new JSONObject().put("tab_name", "1")));
            answered(page.call("selectTab", new JSONObject().put("tab_name", "nosuch")));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        // "mine" maps to 2, the numeric string "1" to index 1, and an unknown name to -1. The list
        // is complete by the time it is checked, which shows the events were posted synchronously.
        assertEquals(List.of(2, 1, -1), listener.indexes);
    }
}
