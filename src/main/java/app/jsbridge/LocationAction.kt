/*
 * Answers the page's "getLocation" bridge call with a JSON result. asyncExecute hands a
 * FragmentActivity to AppStateManager through a LocationCallback, and any other activity gets the
 * error result at once. The callback stops location updates and then replies through
 * buildLocationJson. On success, buildLocationJson reads the coordinates back from the
 * DeviceIdStore fields that onSuccess has just written, so those writes must come before the
 * build. checkParams runs separately and only records permissionMessage.
 */
package app.jsbridge

import android.app.Activity
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.diagnostics.DeviceIdStore
import app.util.LogUtil
import location.AppStateManager
import location.LocationListener
import org.json.JSONException
import org.json.JSONObject
import tech.cylavik.component.webviewbridge.WVJBWebViewClient.WVJBResponseCallback
import tech.cylavik.component.webviewbridge.api.AsyncBaseJsAction

class LocationAction : AsyncBaseJsAction() {
    override fun getActionName(): String = "getLocation"

    private var permissionMessage: String = ""

    override fun asyncExecute(activity: Activity?, callback: WVJBResponseCallback?) {
        // A null activity also fails this check, so the page still gets {"error":"error"} rather
        // than no reply.
        if (activity !is FragmentActivity) {
            callback?.callback(buildLocationJson(false))
            return
        }
        requestLocation(activity, callback)
    }

    /**
     * 请求定位信息
     */
    fun requestLocation(activity: FragmentActivity, callback: WVJBResponseCallback?) {
        requestPermission(activity, callback)
    }

    /**
     * 请求定位权限
     */
    fun requestPermission(activity: Activity, callback: WVJBResponseCallback?) {
        // A fresh LocationCallback is made for each request and carries that call's own callback,
        // so overlapping requests each reply to their own caller.
        AppStateManager.getInstance().requestLocation(activity, LocationCallback(callback, this))
    }

    /**
     * Always returns true, so neither malformed JSON nor a missing key stops the action. On a
     * JSONException the previous permissionMessage stays as it was.
     */
    override fun checkParams(data: Any?): Boolean {
        try {
            val obj = JSONObject(data.toString())
            permissionMessage = if (obj.has("permission_msg")) {
                obj.getString("permission_msg")
            } else {
                "系统需要您授权GPS权限，获取位置信息，确保提交信息的准确性。"
            }
            LogUtil.error("[%s:checkParams] %s", actionName, obj.toString())
        } catch (e: JSONException) {
            LogUtil.debug("[%s:checkParams] %s", actionName, Log.getStackTraceString(e))
        }
        return true
    }

    /**
     * Nested rather than inner, so it takes the action explicitly to reach the private
     * buildLocationJson.
     */
    class LocationCallback(
        private val callback: WVJBResponseCallback?,
        private val action: LocationAction
    ) : LocationListener {
        /**
         * The failure code and message are dropped, and the page only sees the fixed error object.
         */
        override fun onFailure(code: Int, message: String) {
            AppStateManager.getInstance().stopLocation()
            callback?.callback(action.buildLocationJson(false))
        }

        override fun onSuccess(lat: String, lng: String) {
            AppStateManager.getInstance().stopLocation()
            DeviceIdStore.getInstance().oaid = lat
            DeviceIdStore.getInstance().guid = lng
            callback?.callback(action.buildLocationJson(true))
        }
    }

    companion object

    /**
     * 构建定位信息JSON
     */
    private fun buildLocationJson(locationSuccess: Boolean): JSONObject {
        // Success gives latitude, longitude and a fixed coordtype string, while failure gives only
        // "error":"error". The page tells the two cases apart by which keys are present.
        val jsonObject = JSONObject()
        if (locationSuccess) {
            jsonObject.put("latitude", DeviceIdStore.getInstance().oaid)
            jsonObject.put("longitude", DeviceIdStore.getInstance().guid)
            jsonObject.put("coordtype", "bd09ll")
        } else {
            jsonObject.put("error", "error")
        }
        LogUtil.error("[%s:execute] %s", actionName, jsonObject.toString())
        return jsonObject
    }
}
