/*
 * Hosts a web page with a JavaScript bridge inside a fragment. onViewCreated reads the url, title
 * and flags from the arguments. initWebView then configures the view, registers the bridge
 * handlers and page listener, appends app_info and channel parameters to the url and loads it.
 * Page callbacks switch between the web view and an error layout and keep webViewError, which
 * decides whether a main page reports its load to LoginNavigator. A back press asks the page first
 * through onWebviewBeforeBack, and the activity finishes by itself if no answer comes within 150
 * ms; EventBus events become handler calls into the page until onDestroy tears everything down.
 */
package app.webview;

import app.apm.ApmMonitor;
import app.channel.ChannelStore;
import app.device.DeviceInfoManager;
import app.diagnostics.AppInitializer;
import jsbridge.JsBridgeHandler;
import app.statusbar.AppUtils;
import app.ui.fragment.BaseFragment;
import app.util.CookieHelper;
import app.util.MainThreadPoster;
import app.util.ToastUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.syvetec.android.log.CspLog;
import com.cylavik.android.sellcar.base.model.ChannelModel;
import com.cylavik.android.sellcar.base.model.TitleBarConfig;
import com.cylavik.android.sellcar.base.openapi.event.LoginEvent;
import com.cylavik.android.sellcar.base.widget.TitleBar;
import com.cylavik.android.sellcar.ui.activity.MainActivity;
import com.cylavik.hfpay.R;
import com.tencent.bugly.crashreport.CrashReport;

import tab.MainTabConfig;

import event.PageNameEvent;
import event.ShowTabEvent;

import login.LoginNavigator;
import login.UserInfo;
import login.UserSession;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

import szlm.SzlmManager;

import tech.cylavik.component.webviewbridge.ComWebView;
import tech.cylavik.component.webviewbridge.WebViewBridgeHelper;
import tech.cylavik.component.webviewbridge.api.GetLocationAction;
import tech.cylavik.component.webviewbridge.api.GetUserInfoAction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import webview.bridge2.WebViewBridgeSetup;
import bridge.WebViewHostCallback;

import webclient.PageLoadListener;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends BaseFragment {

    private ComWebView webView;

    private RelativeLayout errorLayout;

    /**
     * Bound to the main looper, so handleMessage, and with it handleBackPress, touches the WebView
     * only on the UI thread; onDestroy drops its pending messages.
     */
    private final Handler mainHandler = new MainHandler(Looper.getMainLooper());

    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only BACK_CHAT_NOTICE_SHOWTAB_CODE is acted on; a message with any other what value
            // is ignored.
            switch (msg.what) {
                case BACK_CHAT_NOTICE_SHOWTAB_CODE: {
                    handleBackPress();
                    break;
                }
            }
        }
    }

    /**
     * Starts as the url argument and is replaced in initWebView by the same address with app_info
     * and channel parameters appended. handleBackPress tests this loaded address, not the page
     * currently shown, for the chat page.
     */
    private String url;

    /**
     * Last url reported by onPageFinished; within this class it is only written to log lines.
     */
    private String currentUrl;

    private View rootView;

    private TitleBar titleBar;

    /**
     * Passed to bridgeHelper.registerHandlers and never changed in this class.
     */
    private boolean useCache = true;

    private WebViewBridgeSetup bridgeHelper = new WebViewBridgeSetup();

    /**
     * Read from args_is_main_page. Only when it is true does a load without errors call
     * LoginNavigator.onMainPageLoaded.
     */
    private boolean isMainPage = false;

    /**
     * Set by onReceivedError and cleared by onPageStarted, so it describes the latest load;
     * onPageCompleted reads it.
     */
    private boolean webViewError = false;

    /**
     * Set in onAttach only when the host context implements WebViewHostCallback, and stays null
     * otherwise.
     */
    private WebViewHostCallback hostCallback;

    /**
     * Reset by each onBack and set once the page answers onWebviewBeforeBack with a data object;
     * finishIfNotHandled reads it 150 ms later.
     */
    private boolean hasBackResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guarded because the view can be created again for the same fragment instance, and
        // EventBus rejects a second registration of one subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rootView = inflater.inflate(R.layout.webview_fragment_view, container, false);
        WebViewBridgeHelper.getsInstance().init(context.getApplicationContext());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = view.findViewById(R.id.title_bar);
        Bundle bundle = getArguments();
        // Gives the bridge helper allowRegister as its register listener, the same host check
        // buildAppInfo applies before adding the token.
        WebViewBridgeHelper.getsInstance().setRegisterListener(s -> allowRegister(s));
        if (bundle != null) {
            url = bundle.getString("url");
            CspLog.getTaggedPrinterByName("WebViewFragment").info("onViewCreated mUrl:%s", url);
            // Defaults to false, so when the argument is missing the title bar stays visible.
            boolean hideTitleBar = bundle.getBoolean("hideTitleBar", false);
            if (hideTitleBar) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
            }
            isMainPage = bundle.getBoolean("args_is_main_page", false);
            String title = bundle.getString("web_title");
            // An empty or missing web_title keeps the title the layout already has.
            if (!TextUtils.isEmpty(title)) {
                titleBar.setTitle(title);
            }
        }
        initWebView(view);
    }

    /**
     * Order matters here: handlers, the page listener and cookie sync are all set up before the
     * single loadUrl at the end, so the first page load already runs with them.
     */
    private void initWebView(View rootView) {
        webView = rootView.findViewById(R.id.webview);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_error);
        rootView.findViewById(R.id.btn_retry).setOnClickListener(v -> onRetryClick(v));

        titleBar.setLeftIconClickListener(v -> onTitleBarBack(v));

        // registerUrl receives the address before the query parameters below are appended.
        webView.registerUrl(url);
        // Hands the bridge the saved user's fields and a location source; the middle argument is
        // passed as null.
        webView.useBridge(createUserInfo(),null,createLocationInfo());
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Keeps the platform user agent and appends the app marker with the version name and a
        // trailing '$'.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " Cylavik/sellcar-android-store_"
                + AppUtils.getVersionName() + "$");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Remote debugging is on only for a debuggable build; the setting is static and covers
        // every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(
                (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Blank-page detection gets 5*1000 as its time argument and isActivityAlive as its
        // liveness check.
        ApmMonitor.INSTANCE.startBlankDetect(webView, 5*1000, this::isActivityAlive);
        // 公共webview处理
        bridgeHelper.registerHandlers(webView, this, useCache, url);
        // 注册JS回调给JS发送需要处理的消息
        webView.registerHandler(new JsBridgeHandler() {
            private void goBack(View v) {
                WebViewFragment.this.onBack();
            }

            private void rightBtnClicked(View v) {
                WebViewFragment.this.callHeaderRightBtn();
            }

            private void rightTextClicked(View v) {
                WebViewFragment.this.callHeaderRightBtn();
            }

            @Override
            public void onTitleBarConfig(Activity activity, TitleBarConfig titleBarConfig) {
                // The page can restyle the title bar. Both right-side buttons lead to the same
                // headerRightBtnClick call, and the left icon is set again after setInfo so that
                // it still goes through onBack.
                if (titleBar != null && titleBarConfig != null) {
                    titleBar.setInfo(titleBarConfig);
                    titleBar.setLeftIconClickListener(v -> goBack(v));
                    titleBar.setRightIconClickListener(v -> rightBtnClicked(v));
                    titleBar.setRightTextClickListener(v -> rightTextClicked(v));
                }
            }
        });
        webView.getWVJBWebViewClient().setWVonPageFinishedListener(new PageLoadListener() {
            @Override
            public void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, url);
                // Follows the page actually loaded, which can differ from url after redirects or
                // in-page navigation.
                currentUrl = url;
                CspLog.getTaggedPrinterByName("WebViewFragment").info("onPageFinished currentUrl:%s, isWebViewError:%s", currentUrl, webViewError);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Swaps the page for the retry layout. The flag keeps onPageCompleted from
                // reporting this load as a main-page success.
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                webViewError = true;
                CspLog.getTaggedPrinterByName("WebViewFragment").info("onReceivedError errorCode:%s, desc:%s, failingUrl:%s", errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(webView, handler, error);
                // When error is null the log shows errorCode -1 and '-' for both strings.
                int errorCode = -1;
                String desc = "-";
                String failingUrl = "-";
                if (error != null) {
                    errorCode = error.getPrimaryError();
                    desc = error.toString();
                    failingUrl = error.getUrl();
                }
                CspLog.getTaggedPrinterByName("WebViewFragment").info("onReceivedSslError errorCode:%s, desc:%s, failingUrl:%s", errorCode, desc, failingUrl);
            }

            @Override
            public void onPageStarted(WebView webview, String url, Bitmap favicon) {
                super.onPageStarted(webview, url, favicon);
                // Each new load clears the error state and shows the web view again; this is how a
                // retry brings the page back.
                webViewError = false;
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                CspLog.getTaggedPrinterByName("WebViewFragment").info("onPageStarted url:%s", url);
            }

            @Override
            public void onPageCompleted(WebView webview, String url) {
                super.onPageCompleted(webview, url);
                CspLog.getTaggedPrinterByName("WebViewFragment")
                        .info("onPageCompleted currentUrl:%s, isWebViewError:%s, data:%s",
                                currentUrl, webViewError, url);
                // Example: a main page that loaded without an error callback notifies
                // LoginNavigator. If onReceivedError fired after onPageStarted, nothing is
                // reported.
                if (isMainPage && !webViewError) {
                    LoginNavigator.onMainPageLoaded(WebViewFragment.this.getActivity());
                }
            }
        });

        // Cookie sync runs before the loadUrl at the end of this method.
        CookieHelper.INSTANCE.syncCookies();

        // 注册到Bugly，传入第二个参数为false
        CrashReport.setJavascriptMonitor(webView, false);

        // 补齐url
        String appInfo = buildAppInfo();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("app_info", appInfo);
        ChannelModel channelModel = ChannelStore.ChannelManager.getChannel();
        // A null channel adds neither channel parameter.
        if (channelModel != null && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri.getQueryParameter("ca_s") == null) {
                builder.appendQueryParameter("ca_s", channelModel.getCaS());
            }
            if (uri.getQueryParameter("ca_n") == null) {
                builder.appendQueryParameter("ca_n", channelModel.getCaN());
            }
        }

        String urlResult = builder.toString();
        // url is replaced only when the built string is non-empty.
        if (!TextUtils.isEmpty(urlResult)) {
            url = urlResult;
        }

        webView.loadUrl(url);
    }

    /**
     * Only hides the error layout; the web view becomes visible again when onPageStarted fires for
     * the reload.
     */
    private void onRetryClick(View v) {
        errorLayout.setVisibility(View.GONE);
        webView.reload();
    }

    private void onTitleBarBack(View v) {
        onBack();
    }

    /**
     * True only while the activity exists, is neither destroyed nor finishing, and the fragment is
     * not detached.
     */
    private Boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && !isDetached();
    }

    /**
     * Without a saved user every field is an empty string rather than null; email is always empty.
     */
    private GetUserInfoAction.UserInfo createUserInfo() {
        UserInfo userInfo = UserSession.loadUser();
        GetUserInfoAction.UserInfo result = new GetUserInfoAction.UserInfo();
        result.phone = userInfo == null ? "" : userInfo.phone;
        result.userId = userInfo == null ? "" : userInfo.userId;
        result.email = "";
        result.token = userInfo == null ? "" : userInfo.token;
        result.maskPhone = userInfo == null ? "" : userInfo.phoneMask;
        return  result;
    }

    private GetLocationAction.LocationInfo createLocationInfo() {
        return new BridgeLocationInfo(new GetLocationAction());
    }

    /**
     * Only the app's own pages are bridged and get the token: hosts of the bridge's white list and
     * of the domains the session cookie is set on.
     */
    private static boolean allowRegister(String s) {
        // A match against either list is enough; the fixed host list is consulted only when the
        // bridge's default white list does not match.
        return WebViewBridgeHelper.isHostIn(s, WebViewBridgeHelper.getsInstance().getDefaultWhiteList())
                || WebViewBridgeHelper.isHostIn(s, Arrays.asList("company.example", "company-cloud.example", "company-apps.example"));
    }

    /**
     * Time of the last back press that showed the exit toast. The value 0 means none yet, so the
     * first press always shows the toast.
     */
    private long lastBackTime = 0;

    /**
     * Message code handled by MainHandler; onDestroy removes any that are still queued.
     */
    private static final int BACK_CHAT_NOTICE_SHOWTAB_CODE = 1001001;

    /**
     * On the chat page inside MainActivity, a visible tab bar sends the press to exitOnSecondBack.
     * With the tab bar hidden, backH5ChatList restores the page's chat list while the view still
     * shows a chat page; otherwise history goes back one step. Anywhere else history goes back,
     * and at the first history entry the activity finishes. A null webView, as after onDestroy,
     * makes the method do nothing.
     */
    private void handleBackPress() {
        if (webView == null) {
            return;
        }
        // The outer check uses the loaded address in url; the inner one uses the page the view
        // shows right now.
        if (MainTabConfig.INSTANCE.isChatPage(url) && activity instanceof MainActivity) {
            if (((MainActivity) activity).getTabLayout().getVisibility() == View.VISIBLE) {
                exitOnSecondBack();
            } else {
                if(MainTabConfig.INSTANCE.isChatPage(webView.getUrl())) {
                    webView.evaluateJavascript("window.backH5ChatList()", null);
                } else {
                    webView.goBack();
                }
            }
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                activity.finish();
            }
        }
    }

    private void exitOnSecondBack() {
        long nowTime = System.currentTimeMillis();

        // Example: with lastBackTime 0, a press at 10000 ms shows the toast and stores 10000. A
        // press at 11500 ms (1500 ≤ 2000) finishes the activity, while one at 12500 ms (2500 >
        // 2000) shows the toast again.
        if (nowTime - lastBackTime > 2 * 1000) {
            ToastUtils.show("再按一次退出程序");
            lastBackTime = nowTime;
        }else {
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the bridge setup together with the current activity.
        bridgeHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves hostCallback null.
        if (context instanceof WebViewHostCallback) {
            hostCallback = (WebViewHostCallback)context;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no event handler can run against a WebView that is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (webView != null && webView.getWVJBWebViewClient() != null) {
            webView.getWVJBWebViewClient().destory();
        }
        try {
            // Drops queued back messages so that handleBackPress cannot run after teardown.
            mainHandler.removeCallbacksAndMessages(null);
            if (webView != null) {
                // Removed from its parent first, because WebView.destroy is meant for a view that
                // is already out of the view hierarchy.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null){
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
                // Nulling the field makes the null checks in handleBackPress and in the ShowTab
                // and Login event handlers return early.
                webView = null;
            }
        } catch (Exception e) {
            // Teardown errors are logged and not rethrown, so fragment destruction still
            // completes.
            CspLog.getTaggedPrinterByName("WebViewFragment").error("onDestroy e:%s", Log.getStackTraceString(e));
        }
    }

    /**
     * Any reply with a data object counts as an answer, whatever its status says, and only status
     * true finishes the activity. {"data":{"status":false}} keeps the page open,
     * {"data":{"status":true}} closes it. A reply without data, or one that is not a JSONObject,
     * counts as no answer.
     */
    private void onBeforeBackResult(Object obj) {
        if (obj instanceof JSONObject) {
            JSONObject result = (JSONObject)obj;
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                hasBackResult = true;
                if (data.optBoolean("status") && activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Runs 150 ms after onBack and finishes the activity unless a reply arrived within that time.
     */
    private void finishIfNotHandled() {
        if (!hasBackResult && activity != null) {
            activity.finish();
        }
    }

    public void onBack() {
        long backStartTime = System.currentTimeMillis();
        // Each back waits for its own answer from the page.
        hasBackResult = false;
        // The page answers asynchronously. The delayed fallback below finishes the activity when
        // no reply has arrived after 150 ms, so a page without this handler still lets the user
        // leave.
        webView.callHandler("onWebviewBeforeBack", null, this::onBeforeBackResult);
        MainThreadPoster.postToMainThreadDelayed(this::finishIfNotHandled, 150);
    }

    // 构建app_info
    public String buildAppInfo() {
        // The token goes in only when a session token exists and url passes allowRegister. With a
        // channel, device_id is the channel guid when that is non-empty, and the device id
        // otherwise; without a channel only the device id is written. szlm-id is added only when
        // non-empty. Any exception is logged and yields an empty string, which initWebView still
        // appends as app_info.
        try {
            JSONObject object = new JSONObject();
            String token = UserSession.getToken();
            if (!TextUtils.isEmpty(token) && allowRegister(url)) {
                object.put("token", token);
            }

            ChannelModel cm = ChannelStore.ChannelManager.getChannel();
            if (cm != null) {
                object.put("app_cas", cm.getCaS());
                object.put("app_can", cm.getCaN());
                object.put("device_id", TextUtils.isEmpty(cm.getGuid())?
                        DeviceInfoManager.getInstance().getDeviceId() : cm.getGuid());
                object.put("guid", cm.getGuid());
                object.put("oaid", cm.getOaId());
            } else {
                object.put("device_id", DeviceInfoManager.getInstance().getDeviceId());
            }
            object.put("app_id", AppInitializer.APP_ID);
            object.put("version_id", AppUtils.getVersionId());
            object.put("os", "Android");
            String szlmId = SzlmManager.INSTANCE.getSzlmId();
            if (!TextUtils.isEmpty(szlmId)) {
                object.put("szlm-id", szlmId);
            }
            return object.toString();
        } catch (Exception e) {
            CspLog.getTaggedPrinterByName("WebViewFragment").error("buildAppInfo error:%s", Log.getStackTraceString(e));
            return "";
        }
    }

    /**
     * 刷新h5
     */
    public void refresh() {
        // Reloads the current page; onPageStarted then resets the error state.
        webView.reload();
    }

    // 点击了titlebar右按钮时要调用h5的方法
    public void callHeaderRightBtn() {
        // Sends no data and no callback, so any reply from the page is dropped.
        webView.callHandler("headerRightBtnClick", null, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowTabEvent event) {
        // Each tab change reaches the page as pageTabChange carrying pageId; pageId 0 additionally
        // triggers onSellTab.
        if (webView != null && event != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("pageId", event.pageId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.callHandler("pageTabChange", data, null);
            if (event.pageId == 0) {
                webView.callHandler("onSellTab", null, null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PageNameEvent event) {
        // Calls onSellTab for every PageNameEvent without reading the event.
        webView.callHandler("onSellTab", null, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        if (webView == null) {
            return;
        }
        // The login status is forwarded as userState through reportState.
        JSONObject data = new JSONObject();
        try {
            data.put("userState", event.getStatus());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        webView.callHandler("reportState", data, null);
    }
}
