package tech.cylavik.component.webviewbridge;

import android.webkit.WebView;

/**
 * The web view's page-load APM hook: when the client marks a page finished, the page-load
 * listener hears that the page is completed.
 */
public class APMInterface {
    private final WebView webView;
    private WVJBWebViewClient.WVonPageFinishedListener listener;
    private String finishedUrl;

    public APMInterface(WebView webView) {
        this.webView = webView;
    }

    public void setListener(WVJBWebViewClient.WVonPageFinishedListener listener) {
        this.listener = listener;
    }

    public void setFinishedUrl(String url) {
        finishedUrl = url;
        if (listener != null) {
            listener.onPageCompleted(webView, finishedUrl);
        }
    }
}
