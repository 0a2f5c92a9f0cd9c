/*
 * Bridge action "checkPermission" reports a status number for each permission name the page lists.
 * checkParams must run first: it clears the shared holder, refills it from the "group" array, and
 * rejects the call when no names were read. asyncExecute then walks that list, maps each name to
 * 1, 2 or 3 through PermissionUtils, and passes the map to buildPermissionResult. That method adds
 * a location accuracy field when "LOCATION" was among the names.
 */
package app.jsbridge;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.WVJBWebViewClient;
import tech.cylavik.component.webviewbridge.api.AsyncBaseJsAction;

import app.util.AppContextHolder;
import app.util.PermissionUtils;

/**
 * web端检测权限
 */
public class CheckPermissionAction extends AsyncBaseJsAction {

    /**
     * Holds the names parsed by the latest checkParams call; asyncExecute reads them, so both
     * calls depend on this instance's state.
     */
    private final PermissionHolder holder = new PermissionHolder();

    // 构建权限结果
    private JSONObject buildPermissionResult(Map<String, Integer> permissionResult) {

        // Each requested name becomes a key holding its status number, e.g. {"LOCATION":1}.
        JSONObject result = new JSONObject(permissionResult);
        try {
            //请求了定位权限时，附加定位精度信息，可选值为reduced和full
            if (permissionResult != null && permissionResult.containsKey(PermissionHolder.PERMISSION_LOCATION)) {
                //android 31之前定位权限类型全为full
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    result.put("location_accuracy", "full");
                    return result;
                }
                // android 31之后才支持的定位权限类型
                boolean isFullLocation = PermissionUtils.isPermissionGranted(AppContextHolder.INSTANCE.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION);
                boolean isReducedLocation = PermissionUtils.isPermissionGranted(AppContextHolder.INSTANCE.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
                if (isFullLocation) {
                    result.put("location_accuracy", "full");
                } else if (isReducedLocation) {
                    result.put("location_accuracy", "reduced");
                }
            }
        } catch (Exception exception) {
        }
        return result;
    }

    @Override
    public void asyncExecute(Activity activity, WVJBWebViewClient.WVJBResponseCallback callback) {
        try {
            // The LinkedHashMap keeps the statuses in the order the names were requested.
            Map<String, Integer> map = new LinkedHashMap<>();
            Integer simpleStatus;

            // Each requested name maps to a number. An "unknown" status is 3. A checkPermission
            // result of 1 or 2 is kept, and anything else becomes 3.
            for (String permission : holder.permissions) {
                String permissionStatus = PermissionUtils.getPermissionStatus(activity, permission);
                //无法识别权限的状态直接返回3
                if (TextUtils.equals("unknown", permissionStatus)) {
                    map.put(permission, 3);
                    continue;
                }

                if (PermissionUtils.checkPermission(activity, permissionStatus) == 1) {
                    simpleStatus = 1;
                } else if (PermissionUtils.checkPermission(activity, permissionStatus) == 2) {
                    simpleStatus = 2;
                } else if (PermissionUtils.checkPermission(activity, permissionStatus) == 3) {
                    simpleStatus = 3;
                    // 其余状态返回3
                } else {
                    simpleStatus = 3;
                }
                map.put(permission, simpleStatus);
            }

            // With no callback the statuses are computed but nothing is sent. An exception in the
            // loop is only logged, so the page then gets no reply.
            if (callback != null) {
                callback.callback(buildPermissionResult(map));
            }
        } catch (Exception e) {
            Log.d("PermissionCheckAction", " error =" + e.getMessage());
        }
    }

    @Override
    public boolean checkParams(Object data) {
        // Clearing first keeps names from an earlier call out of this one.
        holder.permissions.clear();
        try {
            if (data instanceof JSONObject) {
                JSONObject jsonData = (JSONObject) data;

                // A missing or non-array "group" throws into the catch below, leaving the list
                // empty so the call is rejected.
                JSONArray permissions = jsonData.getJSONArray("group");
                for (int i = 0; i < permissions.length(); i++) {
                    String s = permissions.getString(i);
                    holder.permissions.add(s);
                }
            }
        } catch (Exception e) {
            // do nothing, just fallback default
        }

        // Validation fails only when the list is empty.
        return holder.hasPermissions();
    }

    @Override
    public String getActionName() {
        return "checkPermission";
    }

    private static class PermissionHolder {

        public static final String PERMISSION_LOCATION = "LOCATION";

        public ArrayList<String> permissions = new ArrayList<>();

        public boolean hasPermissions() {
            return !permissions.isEmpty();
        }
    }
}
