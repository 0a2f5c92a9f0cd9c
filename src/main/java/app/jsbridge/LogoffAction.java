/*
 * checkParams admits the call only while a user session is logged in. asyncExecute then passes a
 * callback to LoginService.logoff and relays its outcome to the page as the object built by
 * buildResult.
 */
package app.jsbridge;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.WVJBWebViewClient;
import tech.cylavik.component.webviewbridge.api.AsyncBaseJsAction;

import login.LoginCallback;
import login.LoginService;
import login.UserInfo;
import login.UserSession;

/**
 * Bridge action "logoff". It deletes the account and replies with code 0 on success, or with the
 * failure's code and message.
 */
public class LogoffAction extends AsyncBaseJsAction {

    // 构建结果
    private JSONObject buildResult(int success, String message) {
        // A JSONException from put leaves fields out, but the object is still returned, so a reply
        // object is sent either way.
        JSONObject result = new JSONObject();
        try {
            result.put("code", success);
            result.put("message", message);
        } catch (JSONException ignored) {
        }
        return result;
    }

    @Override
    public void asyncExecute(Activity activity, WVJBWebViewClient.WVJBResponseCallback callback) {
        LoginService.getInstance().logoff(new LoginCallback() {
            // The UserInfo given on success is ignored; only code 0 and an empty message are sent.
            @Override
            public void onSuccess(UserInfo userInfo) {
                // 返回结果
                callback.callback(buildResult(0, ""));
            }

            @Override
            public void onFailure(int code, String msg) {
                // 返回结果
                callback.callback(buildResult(code, msg));
            }
        });
    }

    @Override
    public String getActionName() {
        return "logoff";
    }

    @Override
    public boolean checkParams(Object data) {
        return UserSession.isLoggedIn();
    }

}
