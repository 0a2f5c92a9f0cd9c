/*
 * Handles the page's setTitleBar bridge call. checkParams parses the payload into a TitleBarConfig
 * and keeps it, then execute passes that stored config to the subclass, so execute relies on a
 * prior successful checkParams.
 */
package jsbridge;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.cylavik.android.sellcar.base.model.TitleBarConfig;

import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.api.BaseJsAction;

/**
 * web端设置标题栏：页面传来的标题栏配置交给宿主
 */
public abstract class JsBridgeHandler extends BaseJsAction {

    private TitleBarConfig titleBarConfig;

    public abstract void onTitleBarConfig(Activity activity, TitleBarConfig titleBarConfig);

    /**
     * Hands the config to the host and answers the page with nothing.
     */
    @Override
    public Object execute(Activity activity) {
        onTitleBarConfig(activity, titleBarConfig);
        return null;
    }

    @Override
    public String getActionName() {
        return "setTitleBar";
    }

    @Override
    public boolean checkParams(Object data) {
        // Only an org.json JSONObject is accepted; its text is then reparsed with fastjson.
        if (!(data instanceof JSONObject)) {
            return false;
        }
        titleBarConfig = JSON.parseObject(data.toString(), TitleBarConfig.class);
        return titleBarConfig != null;
    }
}
