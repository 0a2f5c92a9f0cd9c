/*
 * Bridge action "checkIsSellTab" replies synchronously with whether the analytics tracker reports
 * the sell tab as selected, and it accepts any parameters.
 */
package app.jsbridge;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.api.BaseJsAction;

import analytics.AnalyticsTracker;

/**
 * web端检测是否SellTab
 */
public class CheckIsSellTabAction extends BaseJsAction {

    @Override
    public Object execute(Activity activity) {
        JSONObject result = new JSONObject();
        try {
            // The reply is {"isCurrent": true|false}. If put fails, the empty object is still
            // returned.
            result.put("isCurrent", AnalyticsTracker.getInstance().isSellTabSelected());
        } catch (JSONException e) {
        }
        return result;
    }

    @Override
    public String getActionName() {
        return "checkIsSellTab";
    }

    @Override
    public boolean checkParams(Object data) {
        return true;
    }
}
