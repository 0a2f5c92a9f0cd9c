package tech.cylavik.component.webviewbridge;

import android.app.Activity;

/**
 * A native action a page calls through the bridge by its action name.
 */
public interface IJsToNativeAction extends WVJBWebViewClient.WVJBHandler {

    String getActionName();

    boolean checkParams(Object data);

    Object execute(Activity activity);
}
