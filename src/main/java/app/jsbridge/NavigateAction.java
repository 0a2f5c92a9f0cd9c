/*
 * Turns a page's "navigate" request into a new in-app H5 screen. checkParams stores the url and
 * title, and execute passes them in a Bundle to RouteNavigator under the route "/hybrid/h5".
 */
package app.jsbridge;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import route.RouteNavigator;
import tech.cylavik.component.webviewbridge.api.BaseJsAction;

/**
 * web端打开新的H5页面（App内）
 */
public class NavigateAction extends BaseJsAction {

    private String url;
    private String title;

    /**
     * Opens the url in a new H5 screen (route /hybrid/h5) with the title. Returns null.
     */
    @Override
    public Object execute(Activity activity) {
        Bundle bundle = new Bundle();
        // The Bundle keys are "url" and "web_title"; renaming them changes what the route
        // receives.
        bundle.putString("url", url);
        bundle.putString("web_title", title);
        RouteNavigator.navigate(activity, "/hybrid/h5", bundle);
        return null;
    }

    @Override
    public String getActionName() {
        return "navigate";
    }

    @Override
    public boolean checkParams(Object data) {
        if (!(data instanceof JSONObject)) {
            return false;
        }
        JSONObject jsonData = (JSONObject) data;
        url = jsonData.optString("url");
        // The title is optional and becomes "" when it is missing; only an empty url fails the
        // check.
        title = jsonData.optString("title");
        return !TextUtils.isEmpty(url);
    }
}
