/*
 * Bridge action "login" starts the login flow from the page's activity and replies asynchronously.
 * On success it sends the user's token, id, phone and masked phone; on failure it sends the
 * service's code and message. A null activity ends the call with only a log line and no reply.
 */
package app.jsbridge;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.WVJBWebViewClient;
import tech.cylavik.component.webviewbridge.api.AsyncBaseJsAction;

import login.LoginCallback;
import login.LoginService;
import login.UserInfo;

public class LoginAction extends AsyncBaseJsAction {

    private String source;

    /**
     * Builds {"status": code, "message": msg} for the failure path.
     */
    public JSONObject buildStatusResult(int status, String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", status);
            result.put("message", msg);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return result;
    }

    @Override
    public void asyncExecute(Activity activity, WVJBWebViewClient.WVJBResponseCallback callback) {
        if (activity == null) {
            Log.d("LoginAction", "activity is null");
            return;
        }
        LoginService.getInstance().login(activity, false, new LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // A success with a null user sends no reply to the page.
                if (userInfo != null) {
                    callback.callback(userToJson(userInfo));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.callback(buildStatusResult(code, msg));
            }
        });
    }

    @Override
    public String getActionName() {
        return "login";
    }

    public JSONObject userToJson(UserInfo user) {
        JSONObject data = new JSONObject();
        try {
            data.put("token", user.token);
            data.put("user_id", user.userId);
            data.put("phone", user.phone);
            // "phone_x" carries the masked number and "phone" the plain one.
            data.put("phone_x", user.phoneMask);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public boolean checkParams(Object data) {
        if (data instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) data;
            // Stores "source", defaulting to an empty string. The method returns true whatever the
            // payload, so no call is rejected here.
            source = jsonObject.optString("source", "");
        }

        return true;
    }
}
