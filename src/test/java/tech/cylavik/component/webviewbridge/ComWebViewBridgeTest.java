/*
 * Tests the JavaScript bridge of ComWebView, with PageDouble playing the page side: it sends calls
 * with callback ids and reads the answers and messages the bridge sends back. setUp builds an
 * activity and sets up WebViewBridgeHelper with the app context and no register listener. It then
 * builds a bridged web view for PAGE with a fixed user and loads the page double on it. The tests
 * cover page-to-native calls and their answers, parameter errors, unknown names, and
 * native-to-page handler calls. They also cover links that leave the web view, blank page reports,
 * console lines, alert and confirm dialogs, escaping, the not-initialized answer and a page whose
 * host gets no actions.
 */
package tech.cylavik.component.webviewbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.widget.Button;
import android.widget.TextView;

import app.apm.ApmMonitor;
import com.syvetec.android.log.CspLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import tech.cylavik.component.webviewbridge.api.BaseJsAction;
import tech.cylavik.component.webviewbridge.api.GetUserInfoAction;
import tech.cylavik.component.webviewbridge.blank.BlankChecker;
import testsupport.PageDouble;
import webview.bridge.WebTimingBridge;
import webview.bridge2.ConsoleLogChromeClient;

@RunWith(RobolectricTestRunner.class)
public class ComWebViewBridgeTest {
    /**
     * Pages on this host get their actions answered in these tests, unlike the host used in the
     * last test.
     */
    private static final String PAGE = "https://host-a.example/sell";

    private Activity activity;
    private ComWebView webView;
    private PageDouble page;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewBridgeHelper.getsInstance().init(activity.getApplicationContext());
        // A null listener makes sure no listener set by an earlier test stays in place.
        WebViewBridgeHelper.getsInstance().setRegisterListener(null);
        webView = bridgedWebView(PAGE);
        activity.setContentView(webView);
        page = PageDouble.loaded(webView, PAGE);
    }

    private ComWebView bridgedWebView(String url) {
        GetUserInfoAction.UserInfo user = new GetUserInfoAction.UserInfo();
        user.phone = "13800000000";
        user.token = "t-1";
        // The phone and token set here are what getUserInfo answers in the first test.
        return PageDouble.bridgedWebView(activity, url, user, null);
    }

    @Test
    public void pageCallReachesTheActionAndItsAnswerReachesThePage() throws Exception {
        // call returns the callback id, and answerTo reads the answer that the bridge sent back to
        // that id.
        String cb = page.call("getUserInfo", new JSONObject());
        JSONObject answer = (JSONObject) page.answerTo(cb);
        assertEquals("13800000000", answer.getString("phone"));
        assertEquals("t-1", answer.getString("token"));
        // The web view also exposes a WebTimingBridge to the page under the name "apm".
        assertTrue(shadowOf(webView).getJavascriptInterface("apm") instanceof WebTimingBridge);
    }

    @Test
    public void badParamsGetTheParamsErrorAndAnUnknownNameIsPassedOver() throws Exception {
        // An alert with a title but no message, and a confirm whose data is not an object, each
        // get the error "-1".
        String cb = page.call("alert", new JSONObject().put("title", "only a title"));
        assertEquals("-1", ((JSONObject) page.answerTo(cb)).getString("error"));
        cb = page.call("confirm", "not an object");
        assertEquals("-1", ((JSONObject) page.answerTo(cb)).getString("error"));

        // An unknown action name gets no answer at all, so answerTo returns null.
        assertNull(page.answerTo(page.call("noSuchAction", new JSONObject())));
    }

    @Test
    public void nativeCallsAPageHandlerAndGetsItsAnswer() throws Exception {
        List<Object> got = new ArrayList<>();
        webView.callHandler("reportState", new JSONObject().put("state", 1), got::add);
        // The last message the page received is the handler call: its name, its data and a
        // callback id.
        JSONObject call = page.lastMessage();
        assertEquals("reportState", call.getString("handlerName"));
        assertEquals(1, call.getJSONObject("data").getInt("state"));

        // Answering that callback id routes "ok" to the callback given to callHandler.
        page.respond(call.getString("callbackId"), "ok");
        assertEquals(List.of("ok"), got);
    }

    @Test
    public void nonHttpLinksLeaveTheWebViewForAnIntent() {
        WVJBWebViewClient client = webView.getWVJBWebViewClient();
        // A tel, mailto, .apk or custom-scheme URL is taken out of the web view and sent as an
        // ACTION_VIEW intent with the URL as its data; an ordinary https page stays in the web
        // view and starts nothing.
        for (String url : new String[]{"tel:10086", "mailto:a@b.example", "https://host-a.example/app.apk", "weixin://dl/x"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://host-a.example/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aBlankPageIsReported() throws Exception {
        ApmMonitor.INSTANCE.startBlankDetect(webView, 0, () -> true);
        List<Map<Object, Object>> reports = new CopyOnWriteArrayList<>();
        // Detection reports are caught in the list by replacing BlankChecker.impl.
        BlankChecker.impl = reports::add;
        // The web view's frame is set by its engine, which Robolectric leaves out: set it here.
        ReflectionHelpers.setField(webView, "mRight", 320);
        ReflectionHelpers.setField(webView, "mBottom", 480);

        page.load(PAGE);
        // This polls up to 100 rounds, each sleeping 20 ms and moving the main looper clock
        // forward 20 ms, so that delayed detection tasks get to run.
        for (int i = 0; i < 100 && reports.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(PAGE, reports.get(0).get("url"));
        assertEquals("blank", reports.get(0).get("detectResult"));
    }

    @Test
    public void aConsoleLineFromThePageReachesCspLog() {
        List<String> lines = new CopyOnWriteArrayList<>();
        // Only lines tagged CspWebChromeClient are kept, each as its level and its message.
        CspLog.addListener((lv, tag, message) -> {
            if ("CspWebChromeClient".equals(tag)) {
                lines.add(lv + " " + message);
            }
        });
        new ConsoleLogChromeClient(PAGE).onConsoleMessage(
                new ConsoleMessage("page says hi", "app.js", 7, ConsoleMessage.MessageLevel.WARNING));
        assertEquals(1, lines.size());
        // A WARNING console message is logged at Log.WARN, and the page's text appears as a JSON
        // "message" field.
        assertTrue(lines.get(0).startsWith(Log.WARN + " "));
        assertTrue(lines.get(0).contains("\"message\":\"page says hi\""));
    }

    @Test
    public void alertShowsItsDialogAndAnswersTheButton() throws Exception {
        String cb = page.call("alert", new JSONObject().put("title", "Notice").put("message", "Saved"));
        // The dialog's views are found in the activity's decor view; an alert has a single button,
        // so the two-button panel is gone.
        View root = activity.getWindow().getDecorView();
        assertEquals("Notice", ((TextView) root.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.two_btn_panel).getVisibility());

        root.findViewById(R.id.one_btn).performClick();
        // The single button answers a value of 0; confirm's right button, checked next, answers 1.
        assertEquals(0, ((JSONObject) page.answerTo(cb)).getInt("value"));
    }

    @Test
    public void confirmAnswersWhichButtonWasPressed() throws Exception {
        String cb = page.call("confirm", new JSONObject().put("title", "Sell").put("message", "Sure?")
                .put("yes_btn_text", "Yes").put("no_btn_text", "No"));
        Button yes = activity.getWindow().getDecorView().findViewById(R.id.right_btn);
        assertEquals("Yes", yes.getText().toString());

        yes.performClick();
        assertEquals(1, ((JSONObject) page.answerTo(cb)).getInt("value"));
    }

    @Test
    public void quotesBackslashesAndNewlinesSurviveBothWays() throws Exception {
        // The echo action accepts any data in checkParams and returns it unchanged from execute,
        // so its answer is exactly what arrived after both encoding trips.
        webView.registerHandler(new BaseJsAction() {
            private Object data;

            @Override
            public Object execute(Activity activity) {
                return data;
            }

            @Override
            public boolean checkParams(Object data) {
                this.data = data;
                return true;
            }

            @Override
            public String getActionName() {
                return "echo";
            }
        });
        // Quotes, a backslash, an apostrophe and a newline are all characters that need escaping
        // inside a JavaScript string.
        String text = "say \"hi\" \\ it's\nnext";
        String cb = page.call("echo", new JSONObject().put("text", text));
        assertEquals(text, ((JSONObject) page.answerTo(cb)).getString("text"));
    }

    @Test
    public void beforeInitAnActionAnswersNotInitOnce() throws Exception {
        // With the helper set up with null, an action answers exactly once with the error "-2";
        // setUp sets it up again before the next test.
        WebViewBridgeHelper.getsInstance().init(null);
        List<Object> answers = new ArrayList<>();
        new GetUserInfoAction().request(activity, new JSONObject(), answers::add);
        assertEquals(1, answers.size());
        assertEquals("-2", ((JSONObject) answers.get(0)).getString("error"));
    }

    @Test
    public void aPageOffTheWhiteListGetsNoActions() throws Exception {
        ComWebView other = bridgedWebView("https://elsewhere.example.org/");
        PageDouble otherPage = PageDouble.loaded(other, "https://elsewhere.example.org/");
        // A call from a page on another host gets no answer.
        assertNull(otherPage.answerTo(otherPage.call("getUserInfo", new JSONObject())));
    }
}
