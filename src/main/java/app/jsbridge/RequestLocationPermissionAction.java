/*
 * Bridge action "requestLocationPermission" asks for location permission and answers with
 * {"code":"0","message":...,"data":{"status":...}}. checkParams first stores the requested
 * accuracy. asyncExecute saves the callback and replies status 6 at once when LocationCheck
 * reports location unavailable. Otherwise it builds a runtime request whose granted and denied
 * callbacks reply status 5 or 2, and a status-5 reply also carries the accuracy actually granted.
 */
package app.jsbridge;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.cylavik.tech.permission.runtime.PermissionModel;
import com.cylavik.tech.permission.runtime.PermissionRequestBuilder;
import com.cylavik.tech.permission.runtime.PermissionSource;

import java.util.List;

import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.WVJBWebViewClient;
import tech.cylavik.component.webviewbridge.api.AsyncBaseJsAction;

import app.statusbar.LocationCheck;
import app.util.AppContextHolder;
import app.util.PermissionUtils;
import permission.PermissionRequester;

/**
 * web端请求定位权限
 */
public class RequestLocationPermissionAction extends AsyncBaseJsAction {

    // 定位精度取值
    private static final String ACCURACY_FULL = "full";
    private static final String ACCURACY_REDUCED = "reduced";

    /**
     * Kept so callbackRejected and callbackGranted, which take no callback argument, can answer
     * the latest request.
     */
    private WVJBWebViewClient.WVJBResponseCallback callback;

    /**
     * Changed only by checkParams; when the data is not a JSONObject, the previous value stays.
     */
    private String accuracy = ACCURACY_FULL;

    private JSONObject buildLocationResult(int status) {
        JSONObject result = new JSONObject();
        JSONObject payload = new JSONObject();
        try {
            payload.put("status", status);
            // Only status 5 carries accuracy: fine location gives "full", coarse alone gives
            // "reduced", and neither leaves the field out.
            if (status == 5) {
                boolean isFullLocation = PermissionUtils.isPermissionGranted(AppContextHolder.INSTANCE.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION);
                boolean isReducedLocation = PermissionUtils.isPermissionGranted(AppContextHolder.INSTANCE.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
                if (isFullLocation) {
                    payload.put("accuracy", ACCURACY_FULL);
                } else if (isReducedLocation) {
                    payload.put("accuracy", ACCURACY_REDUCED);
                }
            }
            // The outer code is "0" for every status, including denial, so the page must read
            // data.status to tell 5 (granted paths), 2 (denial) and 6 (callbackRejected) apart.
            result.put("code", "0");
            result.put("message", "成功");
            result.put("data", payload);
        } catch (Exception exception) {
        }
        return result;
    }

    private void onPermissionsGranted(WVJBWebViewClient.WVJBResponseCallback callback, List units) {
        if (callback != null) callback.callback(buildLocationResult(5));
    }

    private void onPermissionsDenied(WVJBWebViewClient.WVJBResponseCallback callback, List units, List units2) {
        // Like the granted path, the denied path answers the callback captured at request time.
        if (callback != null) callback.callback(buildLocationResult(2));
    }

    @Override
    public void asyncExecute(Activity activity, WVJBWebViewClient.WVJBResponseCallback callback) {
        this.callback = callback;
        if (!LocationCheck.isAvailable(activity)) {
            callbackRejected();
            return;
        }
        // Without a FragmentActivity the call ends with no reply, because PermissionRequester.with
        // takes only that type.
        if (!(activity instanceof FragmentActivity)) return;
        PermissionSource permissionSource = PermissionRequester.with((FragmentActivity) activity);
        PermissionRequestBuilder mPermissionRequestBuilder;
        //android 在31之前定位权限类型全为full，31之后，才支持全精度定位和模糊定位两种
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Whatever accuracy the page asked for, only fine location is requested here.
            mPermissionRequestBuilder = permissionSource.withPermissions(new PermissionModel(Manifest.permission.ACCESS_FINE_LOCATION, activity.getString(2131689521), activity.getString(2131689515)));
        } else if (ACCURACY_REDUCED.equals(accuracy)) { //仅申请模糊定位权限
            mPermissionRequestBuilder = permissionSource.withPermissions(new PermissionModel(Manifest.permission.ACCESS_COARSE_LOCATION, activity.getString(2131689521), activity.getString(2131689515)));
        } else { // 同时申请模糊定位和全精度定位权限
            mPermissionRequestBuilder = permissionSource.withPermissions(new PermissionModel(Manifest.permission.ACCESS_COARSE_LOCATION, activity.getString(2131689521), activity.getString(2131689515)),
                    new PermissionModel(Manifest.permission.ACCESS_FINE_LOCATION, activity.getString(2131689521), activity.getString(2131689515)));
        }
        // The lambdas use the callback passed in, not the field, so a later request that
        // overwrites the field does not redirect this reply.
        mPermissionRequestBuilder.setCallbacks(units -> onPermissionsGranted(callback, units), (units, units2) -> onPermissionsDenied(callback, units, units2));
    }

    @Override
    public boolean checkParams(Object data) {
        if (data instanceof JSONObject) {
            // Any accuracy other than "reduced" requests both permissions on API 31 and above.
            JSONObject json = (JSONObject) data;
            accuracy = json.optString("accuracy", ACCURACY_FULL);
        }
        return true;
    }

    @Override
    public String getActionName() {
        return "requestLocationPermission";
    }

    /**
     * Sends status 6 to the stored callback; exceptions thrown by the callback are printed and
     * swallowed.
     */
    public void callbackRejected() {
        try {
            if (callback == null) return;
            callback.callback(buildLocationResult(6));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same as callbackRejected but with status 5, which also reports the granted accuracy.
     */
    public void callbackGranted() {
        try {
            if (callback == null) return;
            callback.callback(buildLocationResult(5));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
