/*
 * Takes a page's "jsMonitor" report. checkParams keeps the report, and execute writes it together
 * with the WebView's current url to the "JsMonitor" error log.
 */
package app.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import com.syvetec.android.log.CspLog;

import tech.cylavik.component.webviewbridge.api.BaseJsAction;

/**
 * web端上报JS异常/监控信息，记入日志
 */
public class JsMonitorAction extends BaseJsAction {

    private final WebView webView;

    private Object report;

    public JsMonitorAction(WebView webView) {
        this.webView = webView;
    }

    /**
     * Logs the page's report with the page's url as an error. Returns null.
     */
    @Override
    public Object execute(Activity activity) {
        CspLog.getTaggedPrinterByName("JsMonitor").error("jsMonitor url:%s, data:%s", webView.getUrl(), String.valueOf(report));
        return null;
    }

    @Override
    public String getActionName() {
        return "jsMonitor";
    }

    @Override
    public boolean checkParams(Object data) {
        // Any non-null data is accepted, JSON or not; String.valueOf in execute prints it as text.
        report = data;
        return data != null;
    }
}
