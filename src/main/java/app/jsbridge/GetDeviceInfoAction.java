/*
 * Answers a page's "getDeviceInfo" request. When WebViewBridgeHelper holds a QueryDeviceInfo, its
 * answer is returned unchanged; otherwise a JSON object is built from the device id, Build fields
 * and display metrics. checkParams accepts any data.
 */
package app.jsbridge;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import app.device.DeviceInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.WebViewBridgeHelper;
import tech.cylavik.component.webviewbridge.api.BaseJsAction;

/**
 * web端获取设备信息
 */
public class GetDeviceInfoAction extends BaseJsAction {

    /**
     * Returns the host's device info when the bridge was given a query for it, else the device id,
     * brand, model, system version and screen size.
     */
    @Override
    public Object execute(Activity activity) {
        WebViewBridgeHelper.QueryDeviceInfo query = WebViewBridgeHelper.getsInstance().queryDeviceInfo();
        // A registered query takes over completely, so none of the keys below are added to its
        // result.
        if (query != null) {
            return query.getDeviceInfo();
        }
        JSONObject result = new JSONObject();
        try {
            // Screen width and height come from the activity's resources as they are at call time.
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            result.put("device_id", DeviceInfoManager.getInstance().getDeviceId());
            result.put("brand", Build.BRAND);
            result.put("model", Build.MODEL);
            result.put("os", "Android");
            result.put("os_version", Build.VERSION.RELEASE);
            result.put("screen_width", metrics.widthPixels);
            result.put("screen_height", metrics.heightPixels);
        } catch (JSONException e) {
        }
        // A swallowed JSONException still returns whatever keys were put before it.
        return result;
    }

    @Override
    public String getActionName() {
        return "getDeviceInfo";
    }

    @Override
    public boolean checkParams(Object data) {
        return true;
    }
}
