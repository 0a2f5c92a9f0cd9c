/*
 * Base for actions whose reply to JavaScript comes later. request first checks that the bridge is
 * initialized, then validates the parameters, and only then hands the callback to asyncExecute,
 * which must call it itself. A failure at either check is answered at once with the helper's error
 * objects.
 */
package tech.cylavik.component.webviewbridge.api;

import android.app.Activity;

import com.syvetec.android.log.CspLog;

import tech.cylavik.component.webviewbridge.IJsToNativeAction;
import tech.cylavik.component.webviewbridge.WVJBWebViewClient;
import tech.cylavik.component.webviewbridge.WebViewBridgeHelper;

/**
 * 异步action的基类
 * web调用native方法时实现该接口，完成native方法和返回给js结果封装
 */

public abstract class AsyncBaseJsAction implements IJsToNativeAction {

    /**
     * Skips silently when no callback was supplied.
     */
    private void doCallback(WVJBWebViewClient.WVJBResponseCallback callback, Object data){
        if (callback == null) {
            return;
        }
        callback.callback(data);
    }
    @Override
    public final Object execute(Activity activity) {
        return null;
    }

    @Override
    public void request(Activity activity, Object data, WVJBWebViewClient.WVJBResponseCallback callback) {

        //未初始化
        if(!WebViewBridgeHelper.getsInstance().isInit()) {
            doCallback(callback, WebViewBridgeHelper.getsInstance().notInitObject());
            return;
        }
        //参数检查
        if (checkParams(data)) {
            // From here the subclass owns the callback; request sends nothing further on this
            // branch.
            asyncExecute(activity, callback);
        } else {
            CspLog.getTaggedPrinterByName("WebviewBridge").info("AsyncBaseJsAction#checkParams name:%s, data:%s", getActionName(), String.valueOf(data));
            doCallback(callback, WebViewBridgeHelper.getsInstance().paramsErrorObject());
        }
    }

    /**
     * 异步调用方法实现，实现该方法必须回调回调函数
     * @param activity
     * @param callback
     */
    public abstract void asyncExecute(Activity activity, WVJBWebViewClient.WVJBResponseCallback callback);
}
