/*
 * Bridge action "selectTab" reads "tab_name" from the page in checkParams and, in execute, posts
 * it as a TabChangeEvent on the default EventBus; it returns no data.
 */
package app.jsbridge;

import android.app.Activity;

import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.api.BaseJsAction;

import event.TabChangeEvent;

import org.greenrobot.eventbus.EventBus;

public class SelectTabAction extends BaseJsAction {

    private String tabName;

    @Override
    public Object execute(Activity activity) {
        EventBus.getDefault().post(new TabChangeEvent(tabName));
        return null;
    }

    @Override
    public String getActionName() {
        return "selectTab";
    }

    @Override
    public boolean checkParams(Object data) {
        if (data != null) {
            final JSONObject jsonData = (JSONObject) data;
            // optString gives an empty string when the key is missing.
            tabName = jsonData.optString("tab_name");
        }
        return true;
    }
}
