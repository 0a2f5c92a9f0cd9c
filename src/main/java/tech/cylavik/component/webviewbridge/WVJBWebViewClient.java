/*
 * Bridges a WebView page and native code by passing JSON messages both ways. The page signals
 * pending messages by navigating to a wvjbscheme URL; shouldOverrideUrlLoading catches it,
 * flushMessageQueue fetches the queue with evaluateJavascript, and processQueueMessage routes each
 * entry either to a waiting response callback or to a registered handler. Native calls go through
 * callHandler or send into sendData. They are held in startupMessageQueue until the first
 * onPageFinished injects the bridge script, then dispatched as _handleMessageFromObjC calls on the
 * UI thread. The same client reports bridge events, schedules blank-page detection, forwards page
 * events to listeners and hands non-web URLs to other apps.
 */
package tech.cylavik.component.webviewbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvetec.android.log.CspLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.blank.BlankChecker;
import tech.cylavik.component.webviewbridge.blank.BlankConfig;

/**
 * Needs the Activity for UI-thread posting, intents and handler calls; once destory clears it,
 * script execution and responses only log an error and return.
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class WVJBWebViewClient extends WebViewClient {
    private static final String kTag = "WVJB";
    // URLs beginning with this scheme are bridge signals and are never loaded as pages.
    private static final String kCustomProtocolScheme = "wvjbscheme";
    // Marker searched for in a bridge URL; only when it is present is the page's queue fetched.
    private static final String kQueueHasMessage = "__WVJB_QUEUE_MESSAGE__";
    // Name under which myInterface is exposed to page JavaScript, so scripts can call
    // onResultForScript.
    private static final String kInterface = "WVJBInterface";
    // Holds one-shot callbacks keyed by caller-chosen strings, resolved when the page calls
    // onResultForScript with the same key.
    private final MyJavascriptInterface myInterface = new MyJavascriptInterface();
    private Activity activity;
    private BlankConfig mBlankConfig;
    // URL of the last finished page, used as the report key; volatile because the blank-detection
    // task reads it on a background thread.
    private volatile String mCurUrl;

    protected WebView webView;

    // Static, so enableLogging on any instance turns on log output for every instance.
    public static boolean logging = false;

    // Native-to-page messages sent before the first onPageFinished wait here; it is null
    // afterwards, which makes queueMessage dispatch at once.
    private ArrayList<WVJBMessage> startupMessageQueue = null;
    // Callbacks for native calls awaiting a page reply, keyed by the callbackId sent with the call
    // and removed when the reply arrives.
    private Map<String, WVJBResponseCallback> responseCallbacks = null;
    private Map<String, WVJBHandler> messageHandlers = null;
    // Counter for callbackIds: the first call with a callback gets objc_cb_1, the next objc_cb_2,
    // and so on.
    private long uniqueId = 0;

    // Fallback handler for page messages that carry no handlerName; when null, such messages are
    // reported but not handled.
    private final WVJBHandler messageHandler;
    private ThreadManager mThreadManager;
    // Taken from the helper singleton at construction, so a proxy set on the helper later does not
    // reach this client.
    private final IWVCacheProxy
            mWvCacheProxy;

    public WVJBWebViewClient(Activity activity, WebView view) {
        this(activity, view, null);
    }

    // Enables JavaScript and exposes the interface before any page loads, so the injected bridge
    // script and page code can reach native code.
    public WVJBWebViewClient(Activity activity, WebView view,
                             final WVJBHandler messageHandler) {
        this.activity = activity;
        this.webView = view;
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.addJavascriptInterface(myInterface, kInterface);
        this.responseCallbacks = new HashMap<>();
        this.messageHandlers = new HashMap<>();
        this.startupMessageQueue = new ArrayList<>();
        this.messageHandler = messageHandler;
        // Only a ComWebView supplies an APM interface; for other views apmInterface stays null and
        // every APM step is skipped.
        if (null != view && view instanceof ComWebView) {
            apmInterface = ((ComWebView) view).getApmInterface();
        }

        mWvCacheProxy = WebViewBridgeHelper.getsInstance().getWvCacheProxy();
    }

    // Copies each known key present in the page's JSON into a message; absent keys stay null, and
    // data and responseData keep whatever JSON type they had. A JSONException stops copying and
    // returns the partly filled message.
    private WVJBMessage JSONObject2WVJBMessage(JSONObject jo) {
        WVJBMessage result = new WVJBMessage();

        try {
            if (jo.has("callbackId")) {
                result.callbackId = jo.getString("callbackId");
            }

            if (jo.has("data")) {
                result.data = jo.get("data");
            }

            if (jo.has("handlerName")) {
                result.handlerName = jo.getString("handlerName");
            }

            if (jo.has("responseId")) {
                result.responseId = jo.getString("responseId");
            }

            if (jo.has("responseData")) {
                result.responseData = jo.get("responseData");
            }

        } catch (JSONException e) {
            CspLog.getTaggedPrinterByName(kTag).error("JSONObject2WVJBMessage jo:%s, error:%s", jo, Log.getStackTraceString(e));
        }

        return result;
    }

    // Serialises the message and escapes backslashes, quotes and line-break characters so the JSON
    // can sit inside the single-quoted JavaScript string literal, then hands the call to
    // sendResponse for UI-thread execution under the given report uuid.
    private void dispatchMessage(WVJBMessage message, String uuid) {
        String messageJSON = message2JSONObject(message).toString().replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"").replaceAll("\'", "\\\\'").replaceAll("\n", "\\\\\n").replaceAll("\r", "\\\\\r").replaceAll("\f", "\\\\\f");
        log("SEND", messageJSON);
        String javascriptCommand = "WebViewJavascriptBridge._handleMessageFromObjC('" + messageJSON + "');";
        sendResponse(javascriptCommand, uuid);
    }

    // After this, executeJavascript(String) and sendResponse only log an error, and handlers
    // receive a null Activity; the thread manager and blank config are each cleared if present.
    public void destory() {
        activity = null;
        if (mThreadManager != null) {
            mThreadManager.clear();
        }
        if (mBlankConfig != null) {
            mBlankConfig.clear();
        }
    }

    public void enableLogging() {
        this.logging = true;
    }

    // Posted to the UI thread because evaluateJavascript must run there; any result is ignored.
    public void executeJavascript(final String script) {
        if (null == activity) {
            Log.e(kTag, "你必须初始化Activity");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                executeJavascript(script, null);
            }
        });
    }

    // Asks the page for its queued messages and passes the returned JSON array string to
    // processQueueMessage. A random uuid links the flushMessageQueue, getMessageQueue,
    // handleMessage, sendResponse and jsResponseOk reports for this batch.
    private void flushMessageQueue() {
        final UUID uuid = UUID.randomUUID();
        final JavascriptCallback callback = new JavascriptCallback() {
            @Override
            public void onReceiveValue(String messageQueueString) {
                if (null != ComWebViewReport.getReporterV2()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("uuid", uuid.toString());
                    params.put("messageQueue", TextUtils.isEmpty(messageQueueString) ? "-" : messageQueueString);
                    ComWebViewReport.getReporterV2().report(!TextUtils.isEmpty(mCurUrl) ? mCurUrl : "-", "getMessageQueue", params);
                }

                // The report above runs first so an empty fetch is still recorded; a null or empty
                // result means there is nothing to process.
                if (null == messageQueueString || messageQueueString.length() <= 0) {
                    return;
                }

                processQueueMessage(messageQueueString, uuid.toString());
            }
        };
        if (null != ComWebViewReport.getReporterV2()) {
            Map<String, String> params = new HashMap<>();
            params.put("uuid", uuid.toString());
            ComWebViewReport.getReporterV2().report(TextUtils.isEmpty(mCurUrl) ? "-" : mCurUrl, "flushMessageQueue", params);
        }
        executeJavascript(
                "WebViewJavascriptBridge._fetchQueue()",
                callback
        );
    }

    // Does nothing unless logging is on; a value longer than 500 characters is cut to its first
    // 500 and suffixed with [...].
    void log(String action, Object json) {
        if (!logging) {
            return;
        }

        if (null == json) {
            Log.i(kTag, action);
            return;
        }

        String jsonString = String.valueOf(json);
        if (jsonString.length() > 500) {
            CspLog.getTaggedPrinterByName(kTag).info(action + ": " + jsonString.substring(0, 500) + " [...]");
        } else {
            CspLog.getTaggedPrinterByName(kTag).info(action + ": " + jsonString);
        }
    }

    // Inverse of JSONObject2WVJBMessage: only non-null fields become keys, so a reply message
    // carries just responseId and responseData.
    private JSONObject message2JSONObject(WVJBMessage message) {
        JSONObject result = new JSONObject();

        try {
            if (null != message.callbackId) {
                result.put("callbackId", message.callbackId);
            }

            if (null != message.data) {
                result.put("data", message.data);
            }

            if (null != message.handlerName) {
                result.put("handlerName", message.handlerName);
            }

            if (null != message.responseId) {
                result.put("responseId", message.responseId);
            }

            if (null != message.responseData) {
                result.put("responseData", message.responseData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 发射白屏检测任务
     */
    private void postBlankDetectionTask(final String url) {
        // Runs only with a config that enables detection and reports a valid host. The
        // ThreadManager is made on first use. The task runs after the configured delay and
        // receives both the URL this page finished with and mCurUrl as read when it runs, which
        // differ if another page finished in between.
        if (null == mBlankConfig || !mBlankConfig.isEnableDetect() || !mBlankConfig.isHostValid()) {
            return;
        }
        if (null == mThreadManager) {
            mThreadManager = new ThreadManager();
        }
        mThreadManager.postOnBackgroundDelayed(new Runnable() {
            @Override
            public void run() {
                BlankChecker.detectBlank(url, mCurUrl, webView, mBlankConfig);
            }
        }, mBlankConfig.getDetectDelayMills());
    }

    // Each array entry is either a reply to an earlier native call (it has responseId) or a call
    // from the page. A reply removes and runs its callback once, so a repeated or unknown
    // responseId is dropped. A call picks the handler registered under handlerName, or the default
    // handler when the name is absent; an unregistered name gets none. A JSONException stops the
    // rest of the batch, while earlier entries stay handled.
    private void processQueueMessage(String messageQueueString, final String uuid) {
        try {
            JSONArray messages = new JSONArray(messageQueueString);

            for (int i = 0; i < messages.length(); i++) {
                JSONObject jo = messages.getJSONObject(i);
                log("RCVD", jo);
                final WVJBMessage message = JSONObject2WVJBMessage(jo);

                if (null != message.responseId) {
                    WVJBResponseCallback responseCallback = responseCallbacks.remove(message.responseId);

                    if (null != responseCallback) {
                        responseCallback.callback(message.responseData);
                    }
                } else {
                    WVJBHandler handler;

                    if (null != message.handlerName) {
                        handler = messageHandlers.get(message.handlerName);
                    } else {
                        handler = messageHandler;
                    }

                    // Kept in a final variable so the handleMessage report below can read it.
                    final Object handlerObj = handler;
                    final Object nativeObj;
                    WVJBResponseCallback responseCallback = null;

                    // A response callback is built only when the page asked for a reply; otherwise
                    // the handler receives null as its callback.
                    if (null != message.callbackId) {
                        final String callbackId = message.callbackId;
                        if (null == handler) {
                            nativeObj = "-";
                        } else {
                            nativeObj = handler.toString();
                        }
                        // Wraps responseData in a message whose responseId echoes the page's
                        // callbackId, so the page can match the reply; it goes through
                        // queueMessage and is reported as sendResponse under the batch uuid.
                        responseCallback = new WVJBResponseCallback() {
                            @Override
                            public void callback(Object responseData) {
                                WVJBMessage msg = new WVJBMessage();
                                msg.responseId = callbackId;
                                msg.responseData = responseData;
                                queueMessage(msg, uuid);

                                if (null != ComWebViewReport.getReporterV2()) {
                                    Map<String, String> m = new HashMap<>();
                                    m.put("uuid", uuid);
                                    m.put("jsApiName", TextUtils.isEmpty(message.handlerName) ? "-" : message.handlerName);
                                    m.put("callbackId", null == message.callbackId ? "-" : message.callbackId);
                                    m.put("jsApiData", null == message.data || TextUtils.isEmpty(message.data.toString()) ? "-" : message.data.toString());
                                    m.put("nativeHandler", nativeObj.toString());
                                    m.put("responseCallback", null == responseData ? "-" : responseData.toString());
                                    ComWebViewReport.getReporterV2().report(!TextUtils.isEmpty(mCurUrl) ? mCurUrl : "-", "sendResponse", m);
                                }
                            }
                        };
                    } else {
                        nativeObj = "-";
                    }

                    if (null != ComWebViewReport.getReporterV2()) {
                        Map<String, String> m = new HashMap<>();
                        m.put("uuid", uuid);
                        m.put("jsApiName", TextUtils.isEmpty(message.handlerName) ? "-" : message.handlerName);
                        m.put("callbackId", null == message.callbackId ? "-" : message.callbackId);
                        m.put("jsApiData", null == message.data || TextUtils.isEmpty(message.data.toString()) ? "-" : message.data.toString());
                        m.put("nativeHandler", null == handlerObj ? "-" : handlerObj.toString());
                        ComWebViewReport.getReporterV2().report(TextUtils.isEmpty(mCurUrl) ? "-" : mCurUrl, "handleMessage", m);
                    }

                    // Handlers run on the UI thread, where evaluateJavascript delivers its result,
                    // and get the Activity, which is null after destory.
                    if (null != handler) {
                        handler.request(activity, message.data, responseCallback);
                    }
                }
            }
        } catch (JSONException e) {
            CspLog.getTaggedPrinterByName(kTag).error("processQueueMessage messageQueue:%s, error:%s", messageQueueString, Log.getStackTraceString(e));
        }
    }

    // Before the first page finish the message is only stored; onPageFinished later dispatches it
    // under the uuid startupMessageQueue instead of this one.
    private void queueMessage(WVJBMessage message, String uuid) {
        if (startupMessageQueue != null) {
            startupMessageQueue.add(message);
        } else {
            dispatchMessage(message, uuid);
        }
    }

    // Nothing is sent when there is neither data nor a handler name. A callback is stored under a
    // fresh callbackId before queuing so the page's reply can find it; a callback whose reply
    // never comes stays in responseCallbacks.
    private void sendData(Object data, WVJBResponseCallback responseCallback,
                          String handlerName) {
        if (data == null && (handlerName == null || handlerName.length() == 0)) {
            return;
        }

        WVJBMessage message = new WVJBMessage();

        if (null != data) {
            message.data = data;
        }

        if (null != responseCallback) {
            String callbackId = "objc_cb_" + (++uniqueId);
            responseCallbacks.put(callbackId, responseCallback);
            message.callbackId = callbackId;
        }

        if (null != handlerName) {
            message.handlerName = handlerName;
        }
        queueMessage(message, "sendData");
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    // Sends a named call to the page; with a callback, the page's reply comes back through
    // processQueueMessage.
    public void callHandler(String handlerName, Object data,
                            WVJBResponseCallback responseCallback) {
        sendData(data, responseCallback, handlerName);
    }

    // Does nothing without a WebView and must be called on the UI thread. An exception thrown
    // while starting the evaluation is logged, not rethrown, and the callback is then never
    // called.
    public void executeJavascript(final String script,
                                  final JavascriptCallback callback) {
        if (null == webView) {
            return;
        }
        try {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    if (null == callback) {
                        return;
                    }
                    String res = result;

                    // Example: the raw result "[{\"x\":1}]", quotes included, is parsed as the
                    // single element of a JSON array and becomes [{"x":1}]. If parsing fails, the
                    // quoted text is passed on unchanged; non-string results, such as the text
                    // null, also pass unchanged.
                    if (res != null && res.startsWith("\"") && result.endsWith("\"")) {
                        // String->json 返回的时候会多包一层引号：按JSON字符串解开，转义符随之还原
                        try {
                            res = new JSONArray("[" + result + "]").getString(0);
                        } catch (JSONException e) {
                            CspLog.getTaggedPrinterByName(kTag).error("executeJavascript result:%s, error:%s", result, Log.getStackTraceString(e));
                        }
                    }
                    callback.onReceiveValue(res);
                }
            });
        } catch (Exception e) {
            CspLog.getTaggedPrinterByName(kTag).error("executeJavascript script:%s, error:%s", script, Log.getStackTraceString(e));
        }
    }

    // Receives script results after executeJavascript has removed their JSON string quoting.
    public static interface JavascriptCallback {
        void onReceiveValue(final String result);
    }

    // Injects the bridge script from assets on every page finish, then drains startup messages
    // once, notifies the listener, schedules blank detection, updates APM and, at progress 100,
    // asks the page's apm object to send performance timing. The script is issued before the
    // queued messages, so they are evaluated after it. A missing asset is logged and the remaining
    // steps still run.
    @Override
    public void onPageFinished(WebView view, String url) {
        mCurUrl = url;
        try {
            InputStream is = webView.getContext().getAssets()
                    .open("WebViewJavascriptBridge.js.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            executeJavascript(new String(buffer));
        } catch (IOException e) {
            CspLog.getTaggedPrinterByName(kTag).error("onPageFinished url:%s, error:%s", url, Log.getStackTraceString(e));
        }

        // Set to null after draining so later messages skip the queue; this happens only on the
        // first finished page in this client's life.
        if (startupMessageQueue != null) {
            for (int i = 0; i < startupMessageQueue.size(); i++) {
                dispatchMessage(startupMessageQueue.get(i), "startupMessageQueue");
            }
            startupMessageQueue = null;
        }
        if (null != onPageFinishedListener) {
            onPageFinishedListener.onPageFinished(view, url);
        }
        // 开始白屏检测任务
        postBlankDetectionTask(url);

        super.onPageFinished(view, url);
        if (null != apmInterface) {
            apmInterface.setFinishedUrl(url);
        }

        // APM for webview
        if (view.getProgress() == 100) {
            log(kTag, "注入js脚本");
            view.loadUrl(String.format("javascript:%s.sendResource(JSON.stringify(window.performance.timing));", "apm"));
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A ComWebView's timing bridge learns the new URL before the listener sees the start.
        if (view instanceof ComWebView) {
            ((ComWebView) view).getTimingBridge().setUrl(url);
        }
        if (null != onPageFinishedListener) {
            onPageFinishedListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (null != onPageFinishedListener) {
            onPageFinishedListener.onReceivedError(view, errorCode, description,
                    failingUrl);
        }
    }

    // With a listener set, the listener alone handles the SSL error; otherwise the WebViewClient
    // default applies.
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        if (null != onPageFinishedListener) {
            onPageFinishedListener.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    // Empty names and null handlers are ignored; registering a second handler under the same name
    // replaces the first.
    public void registerHandler(String handlerName, WVJBHandler handler) {
        if (null == handlerName || handlerName.length() == 0 || null == handler) {
            return;
        }
        this.messageHandlers.put(handlerName, handler);
    }

    // The action is stored under its own action name, replacing any earlier handler of that name;
    // being put into the handler map, it must also be a WVJBHandler.
    public void registerHandler(IJsToNativeAction action) {
        this.messageHandlers.put(action.getActionName(), action);
    }

    public void send(Object data) {
        send(data, null);
    }

    // Sends data with no handler name, so sendData drops the message when data is null.
    public void send(Object data, WVJBResponseCallback responseCallback) {
        sendData(data, responseCallback, null);
    }

    // Runs the script on the UI thread and reports jsResponseOk under the given uuid once the page
    // returns a result, whatever that result is.
    public void sendResponse(final String script, final String uuid) {
        if (null == activity) {
            Log.e(kTag, "你必须初始化Activity");
            return;
        }

        final JavascriptCallback callback = new JavascriptCallback() {
            @Override
            public void onReceiveValue(String s) {
                if (null != ComWebViewReport.getReporterV2()) {
                    Map<String, String> m = new HashMap<>();
                    m.put("uuid", uuid);
                    ComWebViewReport.getReporterV2().report(TextUtils.isEmpty(mCurUrl) ? "-" : mCurUrl, "jsResponseOk", m);
                }
            }
        };

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                executeJavascript(script, callback);
            }
        });
    }

    public void setBlankConfig(BlankConfig blankConfig) {
        mBlankConfig = blankConfig;
    }

    public void setOverrideUrlLoadingListener(
            WVoverrideUrlLoadingListener overrideUrlLoadingListener) {
        this.overrideUrlLoadingListener = overrideUrlLoadingListener;
    }

    private APMInterface apmInterface;

    public WVoverrideUrlLoadingListener overrideUrlLoadingListener;

    // Passes the same listener, null included, to the APM interface when one exists.
    public void setWVonPageFinishedListener(
            WVonPageFinishedListener onPageFinishedListener) {
        this.onPageFinishedListener = onPageFinishedListener;
        if (null != apmInterface) {
            apmInterface.setListener(onPageFinishedListener);
        }
    }

    public WVonPageFinishedListener onPageFinishedListener;

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      WebResourceRequest request) {
        // With a cache proxy, every request goes to it and its response, null included, is
        // returned without asking the superclass.
        if (mWvCacheProxy != null) {
            return mWvCacheProxy.loadResource(request, this);
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      String url) {
        if (mWvCacheProxy != null) {
            return mWvCacheProxy.loadResource(url, this);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(kCustomProtocolScheme)) {
            // The marker must sit after position 0; bridge URLs begin with the scheme, so any real
            // occurrence qualifies.
            if (url.indexOf(kQueueHasMessage) > 0) {
                flushMessageQueue();
            }
            return true;
        } else {
            if (url.endsWith(".apk")) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // For web URLs the listener's answer is final; without one the WebView default
            // applies.
            if (null != overrideUrlLoadingListener) {
                return overrideUrlLoadingListener.shouldOverrideUrlLoading(
                        view, url);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    // Receives page events forwarded by this client; its onReceivedSslError replaces the default
    // SSL handling whenever a listener is set.
    public static interface WVonPageFinishedListener {
        void onPageFinished(WebView view, String url);

        void onReceivedSslError(WebView view, SslErrorHandler handler,
                                SslError error);

        void onReceivedError(WebView view, int errorCode, String description,
                             String failingUrl);

        void onPageCompleted(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);
    }

    public static interface WVoverrideUrlLoadingListener {
        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    // Handles one call from the page; callback is null when the page expects no reply, and calling
    // it sends the reply back.
    public static interface WVJBHandler {
        public abstract void request(Activity activity, Object data, WVJBResponseCallback callback);
    }

    public static interface WVJBResponseCallback {
        public abstract void callback(Object responseData);
    }

    // A page call fills handlerName, data and callbackId; a reply fills responseId and
    // responseData.
    private class WVJBMessage {
        Object data = null;
        String callbackId = null;
        String handlerName = null;
        String responseId = null;
        Object responseData = null;
    }

    private class MyJavascriptInterface {
        Map<String, JavascriptCallback> map = new HashMap<>();

        public void addCallback(String key, JavascriptCallback javascriptCallback) {
            map.put(key, javascriptCallback);
        }

        /**
         * Called by page JavaScript through the exposed interface; each key is answered at most
         * once, and unknown keys are ignored.
         */
        @JavascriptInterface
        public void onResultForScript(String key, String value) {
            Log.i(kTag, "onResultForScript: " + value);
            JavascriptCallback remove = map.remove(key);
            if (remove != null) {
                remove.onReceiveValue(value);
            }
        }
    }
}
