/*
 * Shows a page's message as a toast. checkParams stores the message field and rejects a missing or
 * empty one, and execute passes it to ToastUtils.
 */
package app.jsbridge;

import android.app.Activity;
import android.text.TextUtils;

import app.util.ToastUtils;

import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.api.BaseJsAction;

/**
 * web端弹出Toast
 */
public class ToastAction extends BaseJsAction {

    private String message;

    /**
     * Shows the message as a short toast. Returns null.
     */
    @Override
    public Object execute(Activity activity) {
        // execute reads the message set by checkParams, so it relies on that call having passed.
        ToastUtils.show(message);
        return null;
    }

    @Override
    public String getActionName() {
        return "toast";
    }

    @Override
    public boolean checkParams(Object data) {
        if (!(data instanceof JSONObject)) {
            return false;
        }
        message = ((JSONObject) data).optString("message");
        return !TextUtils.isEmpty(message);
    }
}
