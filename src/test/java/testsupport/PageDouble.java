package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowWebView;

import tech.cylavik.component.webviewbridge.ComWebView;
import tech.cylavik.component.webviewbridge.WVJBWebViewClient;
import tech.cylavik.component.webviewbridge.api.GetLocationAction;
import tech.cylavik.component.webviewbridge.api.GetUserInfoAction;

/**
 * Plays the page's side of the JS bridge under Robolectric, where no page runs JavaScript. The
 * page's calls and answers go in through the client's own entry points (the queue-message url,
 * then the answer of the queue fetch); what the client sends the page is read back from its
 * response script, WebViewJavascriptBridge._handleMessageFromObjC('...').
 */
public final class PageDouble {
    private static final String FROM_NATIVE = "WebViewJavascriptBridge._handleMessageFromObjC('";

    private final WebView webView;
    private final WVJBWebViewClient client;
    private int uniqueId;

    private PageDouble(WebView webView, WVJBWebViewClient client) {
        this.webView = webView;
        this.client = client;
    }

    /** A web view that bridges the pages of url, with the user and location the container hands on. */
    public static ComWebView bridgedWebView(Context context, String url, GetUserInfoAction.UserInfo user,
            GetLocationAction.LocationInfo location) {
        ComWebView webView = new ComWebView(context);
        webView.registerUrl(url);
        webView.useBridge(user, null, location);
        return webView;
    }

    /** The page of a bridged web view, loaded at url. */
    public static PageDouble loaded(ComWebView webView, String url) {
        PageDouble page = new PageDouble(webView, webView.getWVJBWebViewClient());
        page.load(url);
        return page;
    }

    /** The page has loaded (the client injects the bridge script and sends what it queued). */
    public void load(String url) {
        client.onPageFinished(webView, url);
        idle();
    }

    /** The page calls a native handler; returns the callback id its answer carries. */
    public String call(String handlerName, Object data) throws JSONException {
        String callbackId = "cb_" + (++uniqueId);
        send(new JSONObject().put("handlerName", handlerName).put("data", data).put("callbackId", callbackId));
        return callbackId;
    }

    /** The page answers a native call. */
    public void respond(String responseId, Object responseData) throws JSONException {
        send(new JSONObject().put("responseId", responseId).put("responseData", responseData));
    }

    /** The message in the client's last script to the page, or null when the last script is none. */
    public JSONObject lastMessage() throws JSONException {
        idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        if (script == null || !script.startsWith(FROM_NATIVE) || !script.endsWith("');")) {
            return null;
        }
        return new JSONObject(unescapeJs(script.substring(FROM_NATIVE.length(), script.length() - 3)));
    }

    /** The answer the page got for callbackId, or null. */
    public Object answerTo(String callbackId) throws JSONException {
        JSONObject message = lastMessage();
        return message != null && callbackId.equals(message.optString("responseId")) ? message.opt("responseData") : null;
    }

    private void send(JSONObject message) {
        client.shouldOverrideUrlLoading(webView, "wvjbscheme://__WVJB_QUEUE_MESSAGE__");
        ShadowWebView shadow = shadowOf(webView);
        if (!"WebViewJavascriptBridge._fetchQueue()".equals(shadow.getLastEvaluatedJavascript())) {
            throw new AssertionError("the client did not fetch the queue");
        }
        // A string value comes back from evaluateJavascript JSON-encoded.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(new JSONArray().put(message).toString()));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads a single-quoted JavaScript string literal's body as the page's engine does. */
    private static String unescapeJs(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'f': out.append('\f'); break;
                case 'b': out.append('\b'); break;
                case '\n': break;
                case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: out.append(n);
            }
        }
        return out.toString();
    }
}
