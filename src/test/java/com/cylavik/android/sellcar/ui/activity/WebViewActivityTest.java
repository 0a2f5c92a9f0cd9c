/*
 * Checks the H5 web screen end to end by opening it through the "/hybrid/h5" route the way the app
 * does, then driving its web view and the bridge page wrapped by PageDouble. Each test calls open,
 * which starts a plain activity, navigates the route, and builds the WebViewActivity from the
 * intent the route started. The tests cover the title bar chosen by the URL query, whether the
 * login token reaches a page, bridge calls from the page, the error view with retry, and the back
 * button asking the page first. The main looper is idled after each step so queued UI work has run
 * before the assertions read views.
 */
package com.cylavik.android.sellcar.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cylavik.android.sellcar.R;
import com.torsavex.awesome.usercenter.UserCenter;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import route.RouteNavigator;
import tech.cylavik.component.webviewbridge.ComWebView;
import testsupport.PageDouble;
import testsupport.StubRoutes;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Page on the app's own host; its query already has "?id=7", so the tests append further
     * parameters with "&".
     */
    private static final String PAGE = "https://host-a.example/h5/detail?id=7";

    @Before
    public void setUp() {
        // Runs before every test so each one starts from the stubbed routes that the "/hybrid/h5"
        // navigation resolves through.
        StubRoutes.start();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, such as a page load or a bridge
        // answer posted by the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the H5 screen by its route, as the app does, and starts the activity it asked for. */
    private static WebViewActivity open(String url, String title) {
        // A bare host activity, set up only so that RouteNavigator has a context whose started
        // intents Robolectric records.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("web_title", title);
        RouteNavigator.navigate(from, "/hybrid/h5", args);
        // The route starts the screen through this host, so the intent is read back here rather
        // than built by the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Lets the initial page load queued during setup run before the caller inspects the web
        // view.
        idle();
        return screen;
    }

    /** The page of the screen, loaded. */
    private static PageDouble pageOf(WebViewActivity screen) {
        ComWebView webView = screen.findViewById(R.id.webview);
        // Wraps the web view as a page already loaded at PAGE, on the app's host, so bridge calls
        // come from an own page.
        PageDouble page = PageDouble.loaded(webView, PAGE);
        return page;
    }

    @Test
    public void theRouteOpensTheScreenWithTitleFromTheQueryAndShowsThePage() {
        // The "title=Hello" query parameter should win over the "Detail" title passed as the route
        // argument.
        WebViewActivity screen = open(PAGE + "&title=Hello", "Detail");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.title_bar).getVisibility());
        assertEquals("Hello", ((TextView) screen.findViewById(R.id.title_bar).findViewById(R.id.title)).getText().toString());
        ComWebView webView = screen.findViewById(R.id.webview);
        // The screen keeps the given URL and appends an "app_info" parameter after it, so only the
        // prefix is compared.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(PAGE + "&title=Hello&app_info="));

        // "hideTitlebar=1" in the query hides the whole title bar, not just its text.
        WebViewActivity bare = open(PAGE + "&hideTitlebar=1", "Detail");
        assertEquals(View.GONE, bare.findViewById(R.id.title_bar).getVisibility());
    }

    @Test
    public void anOutsidePageGetsNeitherTheTokenNorTheBridge() throws Exception {
        UserCenter.UserInfo user = new UserCenter.UserInfo();
        user.token = "tok-1";
        // Stores a signed-in user with token "tok-1" so the test can see where that token is
        // passed on and where it is kept back.
        UserCenter.getInstance().updateUserInfo(user);
        String outside = "https://elsewhere.example.org/p";
        WebViewActivity screen = open(outside, "Other");
        ComWebView webView = screen.findViewById(R.id.webview);
        // app_info is a JSON object carried as a query parameter of the loaded URL; it is parsed
        // to look for the token.
        JSONObject appInfo = new JSONObject(Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("app_info"));
        assertFalse(appInfo.has("token"));
        PageDouble page = PageDouble.loaded(webView, outside);
        // A page on another host gets a null answer to getUserInfo rather than the user data.
        assertNull(page.answerTo(page.call("getUserInfo", new JSONObject())));

        // Same user, but a page on the app's host: both the URL and the bridge answer carry
        // "tok-1".
        WebViewActivity own = open(PAGE, "Detail");
        ComWebView ownView = own.findViewById(R.id.webview);
        appInfo = new JSONObject(Uri.parse(shadowOf(ownView).getLastLoadedUrl()).getQueryParameter("app_info"));
        assertEquals("tok-1", appInfo.getString("token"));
        PageDouble ownPage = pageOf(own);
        assertEquals("tok-1", ((JSONObject) ownPage.answerTo(ownPage.call("getUserInfo", new JSONObject()))).getString("token"));
    }

    @Test
    public void thePagesNavigateOpensAnotherH5Screen() throws Exception {
        WebViewActivity screen = open(PAGE, "Detail");
        PageDouble page = pageOf(screen);
        // The page asks the app over the bridge to navigate; this should start a fresh H5 screen,
        // not load the URL in place.
        page.call("navigate", new JSONObject().put("url", "https://host-a.example/h5/next").put("title", "Next"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The new screen gets the url and the title as the same "url" and "web_title" extras the
        // route sets.
        assertEquals("https://host-a.example/h5/next", next.getStringExtra("url"));
        assertEquals("Next", next.getStringExtra("web_title"));
    }

    @Test
    public void aLoadErrorShowsTheErrorViewAndRetryReloads() {
        WebViewActivity screen = open(PAGE, "Detail");
        ComWebView webView = screen.findViewById(R.id.webview);
        View error = screen.findViewById(R.id.rl_error);
        // Simulates a failed load (error code -2 with a DNS failure message) through the bridge's
        // web view client, as the web view would report it.
        webView.getWVJBWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        screen.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.GONE, error.getVisibility());
        // Retry hides the error view and reloads the current page exactly once, instead of loading
        // a new URL.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void thePageSetsTheTitleBarAndBackAsksThePageFirst() throws Exception {
        WebViewActivity screen = open(PAGE, "Detail");
        PageDouble page = pageOf(screen);
        // The page sets the bar's title and a right button text; a non-empty right text is
        // expected to make that button visible.
        page.call("setTitleBar", new JSONObject().put("title", "Order").put("right_btn_text", "Help"));
        View bar = screen.findViewById(R.id.title_bar);
        assertEquals("Order", ((TextView) bar.findViewById(R.id.title)).getText().toString());
        TextView right = bar.findViewById(R.id.right_text);
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        // A tap on the right button is sent back to the page as a "headerRightBtnClick" message.
        assertEquals("headerRightBtnClick", page.lastMessage().getString("handlerName"));

        // Back does not leave at once; the screen first sends the page "onWebviewBeforeBack" with
        // a callbackId for its reply.
        screen.onBackPressed();
        JSONObject ask = page.lastMessage();
        assertEquals("onWebviewBeforeBack", ask.getString("handlerName"));
        // The page answers with status false, which should stop the screen from leaving.
        page.respond(ask.getString("callbackId"), new JSONObject().put("data", new JSONObject().put("status", false)));
        // 200 ms covers the wait the screen allows for the page's reply before it goes back on its
        // own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(screen.isFinishing());

        // The page does not answer this time: the screen leaves.
        screen.onBackPressed();
        // With no reply, the same 200 ms is enough for the screen to finish by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(screen.isFinishing());
    }
}
