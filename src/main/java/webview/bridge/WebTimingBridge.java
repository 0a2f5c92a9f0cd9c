/*
 * Takes page-load data that JavaScript in a WebView sends and turns it into WebViewTrack reports.
 * The page calls sendResource with a JSON string of navigation timing fields, and reportTiming
 * parses it into three durations plus the raw timestamps and reports them as a success. The page
 * calls sendError with error text, and reportError reports it as a failure. Both reports use the
 * url last given to setUrl, so the host must set it before the page reports. firstScreen only
 * logs, and it measures from the navigationStart saved by the last timing report.
 */
package webview.bridge;

import android.webkit.JavascriptInterface;

import app.track.WebViewTrack;

import apm.reporter.ApmManager;

import com.syvetec.android.log.CspLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取h5的api通讯的工具类
 */
public class WebTimingBridge {

    /**
     * 当前页url
     */
    private volatile String url = "";

    /**
     * 毫秒，h5页面开始加载的时间（navigationStart）
     */
    private long mPerfStartTime = 0;

    /**
     * The page the next reports are for; the web view's client sets it when a page starts.
     */
    public void setUrl(String url) {
        // The field is volatile so the value written here is seen by the JavascriptInterface
        // methods, which WebView calls on its own background thread.
        this.url = url;
    }

    /**
     * Before any timing report mPerfStartTime is still 0, so the second log just repeats t instead
     * of giving a duration.
     */
    @JavascriptInterface
    public void firstScreen(long t) {
        CspLog.getTaggedPrinterByName("WebTimingBridge").info("firstScreenLoaded: " + t);
        CspLog.getTaggedPrinterByName("WebTimingBridge").info("首屏时间： " + (t - mPerfStartTime));
    }

    /**
     * 上报h5错误信息
     *
     * @param param h5上传的错误信息
     */
    @JavascriptInterface
    public void sendError(String param) {
        reportError(param);
    }

    /**
     * 上报h5performance信息
     *
     * @param param 加载资源的信息
     */
    @JavascriptInterface
    public void sendResource(String param) {
        // The page sends its timing as one JSON string, and reportTiming parses and reports it.
        reportTiming(param);
    }

    public void reportTiming(String param) {
        CspLog.getTaggedPrinterByName("WebTimingBridge").info("AndroidObject,Timing信息:" + param);

        try {
            // Each field is read with getLong, so one missing or non-numeric key throws
            // JSONException and no report is sent for the page.
            JSONObject jsonObject = new JSONObject(param);

            long navigationStart = jsonObject.getLong("navigationStart");

            // This is saved before the other keys are read, so a firstScreen call measures from it
            // even when a later key is missing and the report fails.
            mPerfStartTime = navigationStart;
            //白屏时间
            long domContentLoadedEventStart = jsonObject.getLong("domContentLoadedEventStart");
            CspLog.getTaggedPrinterByName("WebTimingBridge").info("白屏时间： " + (domContentLoadedEventStart - navigationStart));
            // White-screen time runs from navigation start to the DOMContentLoaded start, e.g.
            // 1450 - 1000 = 450 ms.
            long whiteScreenTime = domContentLoadedEventStart - navigationStart;
            //dom树解析时间
            long domComplete = jsonObject.getLong("domComplete");
            long domInteractive = jsonObject.getLong("domInteractive");
            CspLog.getTaggedPrinterByName("WebTimingBridge").info("dom树解析时间： " + (domComplete - domInteractive));
            // DOM parse time runs from domInteractive to domComplete, e.g. 2100 - 1600 = 500 ms.
            long domTime = domComplete - domInteractive;
            //整页时间
            long loadEventEnd = jsonObject.getLong("loadEventEnd");
            //整页总耗时（即window.onload时间）
            CspLog.getTaggedPrinterByName("WebTimingBridge").info("整页时间: " + (loadEventEnd - navigationStart));
            // Whole-page time runs from navigation start to the end of the load event, e.g. 2300 -
            // 1000 = 1300 ms.
            long webviewTime = loadEventEnd - navigationStart;

            long redirectStart = jsonObject.getLong("redirectStart");
            long unloadEventStart = jsonObject.getLong("unloadEventStart");
            long unloadEventEnd = jsonObject.getLong("unloadEventEnd");
            long redirectEnd = jsonObject.getLong("redirectEnd");
            long fetchStart = jsonObject.getLong("fetchStart");
            long domainLookupStart = jsonObject.getLong("domainLookupStart");
            long domainLookupEnd = jsonObject.getLong("domainLookupEnd");
            long connectStart = jsonObject.getLong("connectStart");
            long secureConnectionStart = jsonObject.getLong("secureConnectionStart");
            long connectEnd = jsonObject.getLong("connectEnd");
            long requestStart = jsonObject.getLong("requestStart");
            long responseStart = jsonObject.getLong("responseStart");
            long responseEnd = jsonObject.getLong("responseEnd");
            long domLoading = jsonObject.getLong("domLoading");
            long domContentLoadedEventEnd = jsonObject.getLong("domContentLoadedEventEnd");
            long loadEventStart = jsonObject.getLong("loadEventStart");

            WebViewTrack.WebViewTrackBuilder builder = new WebViewTrack.WebViewTrackBuilder();
            // A timing report always carries retCode 200 and message "ok", with the three
            // durations above and every raw timestamp; the APM version is parsed from the same
            // fixed string on each call.
            WebViewTrack webViewTrack = builder.setApmVersion2(ApmManager.parseVersionCode("1.9.18-rc8"))
                    .setUrl(url)
                    .setRetCode(200)
                    .setErrMessage("ok")
                    .setWebviewTime2(webviewTime)
                    .setWhiteScreenTime(whiteScreenTime)
                    .setDomTime(domTime)
                    .setNavigationStart2(navigationStart)
                    .setRedirectStart2(redirectStart)
                    .setRedirectEnd2(redirectEnd)
                    .setUnloadEventEnd2(unloadEventEnd)
                    .setUnloadEventStart2(unloadEventStart)
                    .setFetchStart2(fetchStart)
                    .setDomainLookupStart2(domainLookupStart)
                    .setDomainLookupEnd2(domainLookupEnd)
                    .setConnectStart2(connectStart)
                    .setConnectEnd2(connectEnd)
                    .setSecureConnectionStart2(secureConnectionStart)
                    .setRequestStart2(requestStart)
                    .setResponseStart2(responseStart)
                    .setResponseEnd2(responseEnd)
                    .setDomLoading2(domLoading)
                    .setDomInteractive2(domInteractive)
                    .setDomContentLoadedEventStart2(domContentLoadedEventStart)
                    .setDomContentLoadedEventEnd2(domContentLoadedEventEnd)
                    .setDomComplete2(domComplete)
                    .setLoadEventStart2(loadEventStart)
                    .setLoadEventEnd2(loadEventEnd)
                    .build4();
            webViewTrack.report();
        } catch (JSONException e) {
            // A parse failure is only printed, and the caller is never told of it.
            e.printStackTrace();
        }
    }

    public void reportError(String param) {
        CspLog.getTaggedPrinterByName("WebTimingBridge").info("AndroidObject,错误信息:" + param);
        WebViewTrack.WebViewTrackBuilder builder1 = new WebViewTrack.WebViewTrackBuilder();
        // An error report carries retCode -1 and the page's raw text as its message, under the url
        // last set, with no timing values.
        WebViewTrack webViewTrack1 = builder1.setUrl(url)
                .setErrMessage(param)
                .setRetCode(-1)
                .setApmVersion2(ApmManager.parseVersionCode("1.9.18-rc8")).build4();
        webViewTrack1.report();

    }

}
