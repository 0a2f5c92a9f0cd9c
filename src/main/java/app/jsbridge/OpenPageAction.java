/*
 * Opens a url from a page in whatever app handles it, outside this app, and reports whether such
 * an app was found. checkParams stores the url and execute uses it.
 */
package app.jsbridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.api.BaseJsAction;

/**
 * web端用系统浏览器（或对应的应用）打开链接
 */
public class OpenPageAction extends BaseJsAction {

    private String url;

    /**
     * Hands the url to the app that opens it. Returns {"success": bool}, false when no app can.
     */
    @Override
    public Object execute(Activity activity) {
        boolean success = true;
        try {
            // ACTION_VIEW with no app to handle it throws ActivityNotFoundException, which is
            // caught here so the page gets false instead of a crash.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            success = false;
        }
        JSONObject result = new JSONObject();
        try {
            // For example, a scheme no installed app handles gives {"success": false}, while a
            // normal web link gives true.
            result.put("success", success);
        } catch (JSONException e) {
        }
        return result;
    }

    @Override
    public String getActionName() {
        return "openPage";
    }

    @Override
    public boolean checkParams(Object data) {
        if (!(data instanceof JSONObject)) {
            return false;
        }
        // A missing url key gives "" and fails the check.
        url = ((JSONObject) data).optString("url");
        return !TextUtils.isEmpty(url);
    }
}
