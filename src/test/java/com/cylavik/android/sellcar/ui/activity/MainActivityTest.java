/*
 * Exercises MainActivity's tab host and the web pages inside it. It covers the URL parameters and
 * sign-on cookie each tab loads with, keeping fragments while switching tabs, and tab changes from
 * an event bus post or a page's selectTab call. It also covers a page's file input fed by picker
 * or camera results, the double back press to leave, and sign-in state reported from one page to
 * another. setUp installs the upgrade stub, stores a user token, builds the activity and drains
 * the main looper. Tabs are found by a fragment tag equal to their index, and PageDouble acts as
 * the page script talking to the bridge.
 */
package com.cylavik.android.sellcar.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;

import androidx.fragment.app.Fragment;

import com.cylavik.android.sellcar.R;
import com.cylavik.android.sellcar.base.event.SwitchMainTabEvent;
import com.torsavex.awesome.usercenter.UserCenter;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import tab.MainTabConfig;
import tech.cylavik.component.webviewbridge.ComWebView;
import localserver.AccountServer;
import localserver.UpgradeServer;
import testsupport.PageDouble;
import testsupport.StubRoutes;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() {
        // The upgrade stub is installed before the activity is built, so it is in place from the
        // first moment of the activity's life.
        UpgradeServer.install(StubRoutes.start());
        UserCenter.UserInfo user = new UserCenter.UserInfo();
        user.token = "tok-1";
        // The token set here is what later asserts expect in app_info and in the cookie.
        UserCenter.getInstance().updateUserInfo(user);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment tab(int index) {
        // The tag is the tab's index as a string; webView's requireView throws if that tab has not
        // created its view.
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
    }

    private ComWebView webView(int index) {
        return tab(index).requireView().findViewById(R.id.webview);
    }

    @Test
    public void eachTabLoadsItsUrlWithTheAppsParametersAndCookieAndKeepsItsPage() throws Exception {
        assertEquals(3, main.getTabLayout().getTabCount());
        // The shadow's last loaded URL is the last URL passed to loadUrl on the tab's web view.
        Uri loaded = Uri.parse(shadowOf(webView(0)).getLastLoadedUrl());
        assertTrue(loaded.toString().startsWith(MainTabConfig.INSTANCE.getUrl(0) + "?"));
        // app_info holds a JSON object in a single query parameter, and it must carry the app id
        // 121 and the token from setUp.
        JSONObject appInfo = new JSONObject(loaded.getQueryParameter("app_info"));
        assertEquals(121, appInfo.getInt("app_id"));
        assertEquals("tok-1", appInfo.getString("token"));
        assertEquals("sellcar", loaded.getQueryParameter("ca_s"));
        assertTrue(CookieManager.getInstance().getCookie(".company.example").contains("CHDSSO=tok-1"));
        // The cookie is stored for the leading-dot domain, and domainMatches confirms that the
        // loaded host falls under it.
        assertTrue(HttpCookie.domainMatches(".company.example", loaded.getHost()));

        // The first fragment is kept so that returning to tab 0 can be checked by identity.
        Fragment first = tab(0);
        main.getTabLayout().getTabAt(1).select();
        idle();
        assertTrue(shadowOf(webView(1)).getLastLoadedUrl().startsWith(MainTabConfig.INSTANCE.getUrl(1)));
        assertNotSame(first, tab(1));
        main.getTabLayout().getTabAt(0).select();
        idle();
        // The same instance comes back after switching, and the other tab is only hidden, so tabs
        // are hidden and shown rather than replaced.
        assertSame(first, tab(0));
        assertFalse(first.isHidden());
        assertTrue(tab(1).isHidden());
    }

    @Test
    public void thePagesSelectTabAndTheSwitchEventChangeTab() throws Exception {
        // The event carries index 2; the activity's subscriber selects that tab once the main
        // looper runs.
        EventBus.getDefault().post(new SwitchMainTabEvent(2));
        idle();
        assertEquals(2, main.getTabLayout().getSelectedTabPosition());

        ComWebView page0 = webView(0);
        PageDouble page = PageDouble.loaded(page0, MainTabConfig.INSTANCE.getUrl(0));
        // The name message selects tab 1; the unknown name below must leave the selection where it
        // was.
        page.call("selectTab", new JSONObject().put("tab_name", "message"));
        idle();
        assertEquals(1, main.getTabLayout().getSelectedTabPosition());
        page.call("selectTab", new JSONObject().put("tab_name", "nosuch"));
        idle();
        assertEquals(1, main.getTabLayout().getSelectedTabPosition());
    }

    /** A page's file input; with capture it asks for the camera. */
    private static WebChromeClient.FileChooserParams fileInput(boolean capture) {
        // Mode MODE_OPEN, images only, and a plain content-picker intent; the capture flag decides
        // whether the activity opens the camera instead.
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return capture; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
    }

    @Test
    public void aPagesFileInputGetsTheChosenFileOrTheCameraPhoto() {
        WebChromeClient chrome = shadowOf(webView(0)).getWebChromeClient();
        List<Uri[]> got = new ArrayList<>();
        Uri picked = Uri.parse("content://docs.example/car.jpg");
        // got::add serves as the ValueCallback, and each chooser must deliver exactly one array
        // into it.
        chrome.onShowFileChooser(webView(0), got::add, fileInput(false));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // The picked Uri arrives as the data of the result and must come back as a one-element
        // array.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got.get(0));

        chrome.onShowFileChooser(webView(0), got::add, fileInput(true));
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result has no data intent, so the Uri must come from the EXTRA_OUTPUT that
        // the activity put on the capture intent.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, got.get(1));
    }

    @Test
    public void aCancelledCameraGivesThePagesFileInputNoPhoto() {
        WebChromeClient chrome = shadowOf(webView(0)).getWebChromeClient();
        List<Uri[]> got = new ArrayList<>();
        chrome.onShowFileChooser(webView(0), got::add, fileInput(true));
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // WebView expects the callback to be invoked even on cancel, so exactly one null value
        // must be delivered.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(1, got.size());
        assertNull(got.get(0));
    }

    /** Lets time pass on the clock the activity reads, Robolectric's or the real one. */
    private static void pass(long ms) throws InterruptedException {
        SystemClock.sleep(ms);
        Thread.sleep(ms);
    }

    @Test
    public void aSecondBackWithinOneAndAHalfSecondsLeaves() throws Exception {
        // The first press only shows the hint toast and does not finish the activity.
        main.onBackPressed();
        assertEquals("再次点击即可退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // With a 1.5 s window, the press after 1600 ms falls outside the window and only starts a
        // new one, while the press 1000 ms later falls inside it and finishes the activity.
        pass(1600);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        pass(1000);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSignInAndSignOutFromOnePageAreReportedToTheOtherOpenPage() throws Exception {
        AccountServer accounts = AccountServer.install(StubRoutes.start());
        // The user is reset so that the flow starts signed out, despite the token set in setUp.
        UserCenter.getInstance().getUserInfo().reset();
        PageDouble open = PageDouble.loaded(webView(0), MainTabConfig.INSTANCE.getUrl(0));
        main.getTabLayout().getTabAt(1).select();
        idle();
        PageDouble other = PageDouble.loaded(webView(1), MainTabConfig.INSTANCE.getUrl(1));

        // The login is started from the second page, and the first page is the one expected to be
        // told about it.
        other.call("login", new JSONObject());
        // The guard step makes the stub record a code for the number; captcha_sms then submits the
        // number and that code, joined by a comma.
        UserCenter.getInstance().sendEvent("normal", "guard", "13800000000");
        await(() -> accounts.codeSentTo("13800000000") != null);
        UserCenter.getInstance().sendEvent("normal", "captcha_sms", "13800000000," + accounts.codeSentTo("13800000000"));
        // userState is expected to be 1 after sign-in and 0 after sign-out, read from the open
        // page's last reportState message.
        await(() -> reportedState(open) == 1);
        other.call("logout", new JSONObject());
        await(() -> reportedState(open) == 0);
    }

    /** The userState of the page's last reportState call, or -1. */
    private static int reportedState(PageDouble page) throws Exception {
        JSONObject message = page.lastMessage();
        // Any other last message, or none at all, gives -1, which none of the await conditions
        // accept.
        return message != null && "reportState".equals(message.optString("handlerName"))
                ? message.getJSONObject("data").getInt("userState") : -1;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of idling and a 20 ms sleep, about 5 s in all; the final call fails
        // with "timed out" if the condition never held.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
