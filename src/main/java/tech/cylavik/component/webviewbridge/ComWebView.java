/*
 * A WebView that sets up a JS bridge on demand. useBridge creates the WVJBWebViewClient for the
 * activity found in the view's context chain, installs it and exposes the timing bridge to page
 * scripts as apm. Every registerHandler call, including the built-in ones in useBridge, is gated
 * by canRegister against the url last given to registerUrl. That is why registerUrl has to be
 * called before useBridge for the built-in actions to be registered.
 */
package tech.cylavik.component.webviewbridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.webkit.WebView;

import tech.cylavik.component.webviewbridge.api.AlertAction;
import tech.cylavik.component.webviewbridge.api.ConfirmAction;
import tech.cylavik.component.webviewbridge.api.GetLocationAction;
import tech.cylavik.component.webviewbridge.api.GetUserInfoAction;
import tech.cylavik.component.webviewbridge.blank.BlankConfig;
import webview.bridge.WebTimingBridge;

/**
 * The app's web view; it keeps the blank-page detection settings given to it. useBridge wires a
 * WVJBWebViewClient to it, with the base actions and the page-timing receiver `apm`; actions are
 * registered only for a page the register listener (or the default white list) allows.
 */
public class ComWebView extends WebView {
    private BlankConfig blankConfig;
    private String registerUrl;
    private WVJBWebViewClient wvjbWebViewClient;
    private final APMInterface apmInterface = new APMInterface(this);
    private final WebTimingBridge timingBridge = new WebTimingBridge();

    public ComWebView(Context context) {
        super(context);
    }

    public ComWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlankConfig(BlankConfig blankConfig) {
        this.blankConfig = blankConfig;
        // Before useBridge there is no client; the value kept here is handed over when useBridge
        // creates one.
        if (wvjbWebViewClient != null) {
            wvjbWebViewClient.setBlankConfig(blankConfig);
        }
    }

    public BlankConfig getBlankConfig() {
        return blankConfig;
    }

    public APMInterface getApmInterface() {
        return apmInterface;
    }

    public WebTimingBridge getTimingBridge() {
        return timingBridge;
    }

    public WVJBWebViewClient getWVJBWebViewClient() {
        return wvjbWebViewClient;
    }

    /**
     * The page whose host decides whether actions may be registered.
     */
    public void registerUrl(String url) {
        this.registerUrl = url;
    }

    public void useBridge(GetUserInfoAction.UserInfo userInfo, WebViewBridgeHelper.QueryDeviceInfo queryDeviceInfo,
                          GetLocationAction.LocationInfo locationInfo) {
        // Each call makes a fresh client, and handlers registered on an earlier client do not
        // carry over. findActivity gives null when the context chain holds no Activity.
        wvjbWebViewClient = new WVJBWebViewClient(findActivity(getContext()), this);
        wvjbWebViewClient.setBlankConfig(blankConfig);
        setWebViewClient(wvjbWebViewClient);
        addJavascriptInterface(timingBridge, "apm");
        // A null queryDeviceInfo leaves whatever the shared helper already holds.
        if (queryDeviceInfo != null) {
            WebViewBridgeHelper.getsInstance().setQueryDeviceInfo(queryDeviceInfo);
        }
        registerHandler(new GetUserInfoAction(userInfo));
        registerHandler(new GetLocationAction(locationInfo));
        registerHandler(new AlertAction());
        registerHandler(new ConfirmAction());
    }

    public void registerHandler(IJsToNativeAction action) {
        // Ignored without notice before useBridge, for a null action, or when canRegister refuses
        // the page.
        if (wvjbWebViewClient != null && action != null && canRegister()) {
            wvjbWebViewClient.registerHandler(action);
        }
    }

    public void callHandler(String handlerName, Object data, WVJBWebViewClient.WVJBResponseCallback callback) {
        if (wvjbWebViewClient != null) {
            wvjbWebViewClient.callHandler(handlerName, data, callback);
        }
    }

    private boolean canRegister() {
        WebViewBridgeHelper helper = WebViewBridgeHelper.getsInstance();
        // A register listener, when one is set, decides alone and replaces the white-list check.
        // With none, the host of registerUrl must be in the default white list. A null registerUrl
        // is passed to either check unchanged.
        if (helper.getRegisterListener() != null) {
            return helper.getRegisterListener().isCanRegister(registerUrl);
        }
        return WebViewBridgeHelper.isHostIn(registerUrl, helper.getDefaultWhiteList());
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity appears; a context that is neither ends
        // the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
