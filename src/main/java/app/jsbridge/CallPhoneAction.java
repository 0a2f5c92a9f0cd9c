/*
 * Turns a page's "callPhone" request into an opened dialer: checkParams reads and keeps the phone
 * field, and execute relies on that call having run and passed, since it builds the dial intent
 * from that field.
 */
package app.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.api.BaseJsAction;

/**
 * web端拨打电话：打开拨号盘并填好号码
 */
public class CallPhoneAction extends BaseJsAction {

    private String phone;

    /**
     * Opens the dialer with the number; the user places the call. Returns null.
     */
    @Override
    public Object execute(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task rather than the page's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        return null;
    }

    @Override
    public String getActionName() {
        return "callPhone";
    }

    @Override
    public boolean checkParams(Object data) {
        if (!(data instanceof JSONObject)) {
            return false;
        }
        // optString gives "" for a missing key, so a missing or empty phone fails the check.
        phone = ((JSONObject) data).optString("phone");
        return !TextUtils.isEmpty(phone);
    }
}
