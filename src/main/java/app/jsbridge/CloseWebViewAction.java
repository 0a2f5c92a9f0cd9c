/*
 * Handles the page's "closeWebView" request by finishing the hosting activity. It takes no
 * parameters, so checkParams accepts any data, including null.
 */
package app.jsbridge;

import android.app.Activity;

import tech.cylavik.component.webviewbridge.api.BaseJsAction;

/**
 * web端关闭当前页面
 */
public class CloseWebViewAction extends BaseJsAction {

    /**
     * Finishes the screen that shows the page. Returns null.
     */
    @Override
    public Object execute(Activity activity) {
        activity.finish();
        return null;
    }

    @Override
    public String getActionName() {
        return "closeWebView";
    }

    @Override
    public boolean checkParams(Object data) {
        return true;
    }
}
