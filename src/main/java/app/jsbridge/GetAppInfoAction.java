/*
 * Answers a page's "getAppInfo" request with a JSON object built from the app id constant, the
 * AppUtils version helpers and the activity's package name; checkParams accepts any data.
 */
package app.jsbridge;

import android.app.Activity;

import app.diagnostics.AppInitializer;
import app.statusbar.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.api.BaseJsAction;

/**
 * web端获取App信息
 */
public class GetAppInfoAction extends BaseJsAction {

    /**
     * Returns the app's id, version name and code, package name and "Android".
     */
    @Override
    public Object execute(Activity activity) {
        JSONObject result = new JSONObject();
        try {
            result.put("app_id", AppInitializer.APP_ID);
            result.put("version_name", AppUtils.getVersionName());
            result.put("version_id", AppUtils.getVersionId());
            // The package name comes from the activity, not from AppUtils.
            result.put("package_name", activity.getPackageName());
            result.put("os", "Android");
        } catch (JSONException e) {
        }
        // A JSONException is swallowed, and any keys put before it are still returned to the page.
        return result;
    }

    @Override
    public String getActionName() {
        return "getAppInfo";
    }

    @Override
    public boolean checkParams(Object data) {
        return true;
    }
}
