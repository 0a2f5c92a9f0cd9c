/*
 * Answers a page's "config" request with the app key, id and token from the AppConfig passed to
 * the constructor; checkParams accepts any data.
 */
package app.jsbridge;

import android.app.Activity;

import app.config2.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.api.BaseJsAction;

/**
 * web端获取应用配置
 */
public class ConfigAction extends BaseJsAction {

    private final AppConfig appConfig;

    public ConfigAction(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * Returns {"appKey", "appId", "token"} from the config given at registration.
     */
    @Override
    public Object execute(Activity activity) {
        JSONObject result = new JSONObject();
        try {
            result.put("appKey", appConfig.appKey);
            // bizId is sent under the key "appId", not "bizId".
            result.put("appId", appConfig.bizId);
            result.put("token", appConfig.token);
        } catch (JSONException e) {
        }
        // If put throws, the keys added so far are still returned to the page.
        return result;
    }

    @Override
    public String getActionName() {
        return "config";
    }

    @Override
    public boolean checkParams(Object data) {
        return true;
    }
}
