/*
 * Bridge action "openSetting" opens the app's settings screen through PermissionUtils and returns
 * null, so the page gets no data back; it accepts any parameters.
 */
package app.jsbridge;

import android.app.Activity;

import tech.cylavik.component.webviewbridge.api.BaseJsAction;

import app.util.PermissionUtils;

/**
 * web端打开应用设置页面
 */
public class OpenSettingAction extends BaseJsAction {

    @Override
    public Object execute(Activity activity) {
        PermissionUtils.openAppSettings(activity);
        return null;
    }

    @Override
    public String getActionName() {
        return "openSetting";
    }

    @Override
    public boolean checkParams(Object data) {
        return true;
    }
}
