/*
 * Turns version-check responses into UpgradeCallback calls and logs each outcome. The numbers in
 * the log tags tell the cases apart: 2 is a failed request and 1 is a success with no data.
 */
package app.upgrade;

import android.util.Log;

import model.VersionInfo;

import com.torsavex.awesome.network.fastjson.BaseResponse;
import com.torsavex.awesome.network.fastjson.ResponseCallback;

class VersionResponseCallback extends ResponseCallback<BaseResponse<VersionInfo>> {
    private UpgradeCallback callback;

    VersionResponseCallback(UpgradeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onFail(int code, String message) {
        // The callback may be null. Then the outcome is only logged.
        if (callback != null) {
            callback.onError(code, message);
        }
        Log.i("upgrade2_debug", "[onFailure(" + 2 + ")]"
                + " <code=" + code
                + ", message=" + message
                + ">");
    }

    @Override
    protected void onSuccess(BaseResponse<VersionInfo> response) {
        // An empty data field is reported as no new version with null info, not as an error.
        VersionInfo info = response.data;
        if (info != null) {
            // Stores the info's own JSON form on it before handing it to the callback.
            info.setRawJson(info.toJson());
            if (callback != null) {
                // The server's needUpgrade flag alone decides whether a new version is reported.
                callback.onVersionChecked(info.needUpgrade, info);
            }
            Log.i("upgrade2_debug", "[onSuccess()]"
                    + " <code=" + response.code
                    + ", message=" + response.message
                    + ">");
        } else {
            if (callback != null) {
                callback.onVersionChecked(false, null);
            }
            Log.i("upgrade2_debug", "[onFailure(" + 1 + ")]"
                    + " <code=" + response.code
                    + ", message=" + response.message
                    + ", data=" + response.data
                    + ">");
        }
    }
}
