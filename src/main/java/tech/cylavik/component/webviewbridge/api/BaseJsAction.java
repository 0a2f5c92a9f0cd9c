/*
 * Base for actions that answer JavaScript synchronously. request checks that the bridge helper is
 * initialized, validates the data with checkParams, and then passes the return value of execute
 * straight to the callback. Invalid data is logged with the action name and answered with the
 * helper's parameter error object.
 */
package tech.cylavik.component.webviewbridge.api;

import android.app.Activity;

import com.syvetec.android.log.CspLog;

import tech.cylavik.component.webviewbridge.IJsToNativeAction;
import tech.cylavik.component.webviewbridge.WVJBWebViewClient;
import tech.cylavik.component.webviewbridge.WebViewBridgeHelper;

/**
 * 同步Action的基类
 */

public abstract class BaseJsAction implements IJsToNativeAction {

    public static final int ERROR_UNKNOW = 32000;

    private void doCallback(WVJBWebViewClient.WVJBResponseCallback callback, Object data){
        if (callback == null) {
            return;
        }
        callback.callback(data);
    }

    @Override
    public void request(Activity activity, Object data, WVJBWebViewClient.WVJBResponseCallback callback) {
        //未初始化
        if(!WebViewBridgeHelper.getsInstance().isInit()) {
            // An uninitialized bridge is reported before checkParams runs, so the parameters are
            // not examined in that case.
            doCallback(callback, WebViewBridgeHelper.getsInstance().notInitObject());
            return;
        }
        //参数检查
        if (checkParams(data)) {
            // 执行
            Object o = execute(activity);
            // Whatever execute returns, including null, is forwarded unchanged.
            doCallback(callback, o);
        } else {
            CspLog.getTaggedPrinterByName("WebviewBridge").info("BaseJsAction#checkParams name:%s, data:%s", getActionName(), String.valueOf(data));
            doCallback(callback, WebViewBridgeHelper.getsInstance().paramsErrorObject());
        }
    }

}
