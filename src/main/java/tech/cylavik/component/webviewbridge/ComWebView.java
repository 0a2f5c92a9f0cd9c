package tech.cylavik.component.webviewbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import tech.cylavik.component.webviewbridge.blank.BlankConfig;

/**
 * The app's web view; it keeps the blank-page detection settings given to it.
 */
public class ComWebView extends WebView {
    private BlankConfig blankConfig;

    public ComWebView(Context context) {
        super(context);
    }

    public ComWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlankConfig(BlankConfig blankConfig) {
        this.blankConfig = blankConfig;
    }

    public BlankConfig getBlankConfig() {
        return blankConfig;
    }
}
