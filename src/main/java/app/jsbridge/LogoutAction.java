/*
 * Bridge action "logout" runs only while a user is logged in. It asks LoginService to log out and
 * answers the page with {"code": 0, "message": ""} on success, or with the failure's code and
 * message.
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
 * web端调用退出登录
 */
public class LogoutAction extends AsyncBaseJsAction {

    // 构建结果
    private JSONObject buildResult(int success, String message) {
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
        // The reply comes later from LoginService through this callback, not from asyncExecute's
        // return.
        LoginService.getInstance().logout(new LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // 返回结果
                callback.callback(buildResult(0, ""));
            }

            // Failure codes and messages are passed through unchanged.
            @Override
            public void onFailure(int code, String msg) {
                callback.callback(buildResult(code, msg));
            }
        });
    }

    @Override
    public String getActionName() {
        return "logout";
    }

    @Override
    public boolean checkParams(Object data) {
        return UserSession.isLoggedIn();
    }
}
