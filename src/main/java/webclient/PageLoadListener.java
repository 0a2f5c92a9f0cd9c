package webclient;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import tech.cylavik.component.webviewbridge.WVJBWebViewClient;

/**
 * A page-load listener that does nothing; override what you need. The client hands SSL errors to
 * the listener instead of the WebView's default, so this default does what that one does: it
 * cancels the load.
 */
public class PageLoadListener implements WVJBWebViewClient.WVonPageFinishedListener {

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (handler != null) {
            handler.cancel();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onPageCompleted(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }
}
