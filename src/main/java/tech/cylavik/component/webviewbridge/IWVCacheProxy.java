package tech.cylavik.component.webviewbridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/**
 * The offline web cache as the web container sees it: WebViewBridgeHelper.setWxCacheProxy takes
 * one, and WVJBWebViewClient asks it for each resource.
 */
public interface IWVCacheProxy {

    WebResourceResponse loadResource(String url, WVJBWebViewClient client);

    WebResourceResponse loadResource(WebResourceRequest request, WVJBWebViewClient client);

    String getCurrentPackageName(String url);

    String getCurrentVersion(String pkgName);

    void startByJsBridge(boolean start);

    void stopByJsBridge();

    void callbackPerformanceTiming(String url, String key);
}
