package tech.cylavik.component.webviewbridge;

import android.webkit.WebViewClient;

/**
 * Stand-in until issue 4 (JS bridge core) brings the real client: only the member the offline
 * cache calls.
 */
public class WVJBWebViewClient extends WebViewClient {

    public void executeJavascript(String script) {
    }
}
