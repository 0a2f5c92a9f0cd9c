/*
 * Records one webview blank-screen detection and turns it into a WebBlankEvent. The record holds
 * the page url and error, detection timing and outcome, recovery result, and CPU, memory and
 * webview-count readings. Instances come only from WebBlankTrackBuilder: its setters store values,
 * build3 hands the builder to the private constructor, and build2 later assembles the event with
 * the common header from createEventParams. String values go through StringDefaults.valueOrUnknown
 * in the builder and again in the constructor.
 */
package app.track;

import appcommon.BaseParams;

import com.torsavex.awesome.apm.EventID;

import apm.reporter.ApmManager;
import apm.reporter.StringDefaults;
import web.UrlUtils;

public class WebBlankTrack extends  BaseTrack {
    //webview链接
    private String url;
    //错误码
    private int code;
    //错误信息描述
    private String message;
    //白屏检测开始时间
    private long blankDetectStartTime;
    //白屏检测方法
    private String blankDetectMethod;
    //白屏检测结果
    private String blankDetectResult;
    //白屏检测结束时间
    private long blankDetectEndTime;
    //白屏恢复耗时
    private long blankResumeTime;
    //恢复检测结果
    private int blankResumeResult;

    //app cpu使用占比
    private float cpuAppUtilization;
    //整机cpu使用占比
    private float cpuTotalUtilization;
    //应用内存占用量
    private long memoryAppUse;
    //客户端用户设备的设备总内存
    private long memoryTotal;
    //客户端当前设备可用内存
    private long memoryFree;
    //活跃webview实例个数
    private int activeWebviewCount;
    //会话ID
    private String sessionId;

    @Override
    public EventID getEventId() {
        return EventID.EVENT_H5_BLANK;
    }

    @Override
    public Object build2() {
        // Domain and path are derived from url through UrlUtils on every build. The apm version is
        // parsed from the fixed version string each time, not taken from the builder. The header
        // and its timestamp are created when build2 runs.
        BaseParams.WebBlankEvent webBlankEvent = BaseParams.WebBlankEvent.newBuilder()
                .setEventParams(createEventParams())
                .setApmVersion(ApmManager
                        .parseVersionCode("1.9.18-rc8"))
                .setWebviewUrl(url)
                .setWebviewDomain(UrlUtils.getDomain(url))
                .setWebviewPath(UrlUtils.getPath(url))
                .setWebviewErrMessage(message)
                .setWebviewRetCode(code)
                .setBlankDetectionStartTime(blankDetectStartTime)
                .setBlankDetectionMethod(blankDetectMethod)
                .setBlankDetectionResult(blankDetectResult)
                .setBlankDetectionEndTime(blankDetectEndTime)
                .setBlankResumeTime(blankResumeTime)
                .setBlankResumeResult(blankResumeResult)
                .setCpuAppUtilization(cpuAppUtilization)
                .setCpuTotalUtilization(cpuTotalUtilization)
                .setMemoryAppUse(memoryAppUse)
                .setMemoryTotal(memoryTotal)
                .setMemoryFree(memoryFree)
                .setActiveWebviewCount(activeWebviewCount)
                .setSessionId(sessionId)
                .build();
        return webBlankEvent;
    }

    @Override
    public BaseParams.EventLevel getEventLevel() {
        return BaseParams.EventLevel.NORMAL;
    }


    @Override
    public String toString() {
        // Text for logs. It lists the stored values but not the common event header.
        return "WebBlankTrack{" +
                "mUrl='" + url + '\'' +
                ", mCode=" + code +
                ", mMsg='" + message + '\'' +
                ", mBlankDetectStartTime=" + blankDetectStartTime +
                ", mBlankDetectMethod='" + blankDetectMethod + '\'' +
                ", mBlankDetectResult='" + blankDetectResult + '\'' +
                ", mBlankDetectEndTime=" + blankDetectEndTime +
                ", mBlankResumeTime=" + blankResumeTime +
                ", mBlankResumeResult=" + blankResumeResult +
                ", mAppCpuUtilization=" + cpuAppUtilization +
                ", mTotalCpuUtilization=" + cpuTotalUtilization +
                ", mAppMemoryUse=" + memoryAppUse +
                ", mTotalMemory=" + memoryTotal +
                ", mTotalMemoryFree=" + memoryFree +
                ", mActiveWebviewCount=" + activeWebviewCount +
                ", mSessionId='" + sessionId + '\'' +
                '}';
    }

    /**
     * Private, so tracks come only from build3. Each string field passes through valueOrUnknown
     * once more here.
     */
    private WebBlankTrack(WebBlankTrackBuilder webViewBlankTrackBuilder) {
        this.url = StringDefaults.valueOrUnknown(webViewBlankTrackBuilder.url);
        this.message = StringDefaults.valueOrUnknown(webViewBlankTrackBuilder.message);
        // Numbers are copied unchanged, and ones never set arrive as 0.
        this.code = webViewBlankTrackBuilder.code;
        this.blankDetectStartTime = webViewBlankTrackBuilder.blankDetectStartTime;
        this.blankDetectMethod = StringDefaults.valueOrUnknown(webViewBlankTrackBuilder.blankDetectMethod);
        this.blankDetectResult = StringDefaults.valueOrUnknown(webViewBlankTrackBuilder.blankDetectResult);
        this.blankDetectEndTime = webViewBlankTrackBuilder.blankDetectEndTime;
        this.blankResumeTime = webViewBlankTrackBuilder.blankResumeTime;
        this.blankResumeResult = webViewBlankTrackBuilder.blankResumeResult;
        this.cpuAppUtilization = webViewBlankTrackBuilder.cpuAppUtilization;
        this.cpuTotalUtilization = webViewBlankTrackBuilder.cpuTotalUtilization;
        this.memoryAppUse = webViewBlankTrackBuilder.memoryAppUse;
        this.memoryTotal = webViewBlankTrackBuilder.memoryTotal;
        this.memoryFree = webViewBlankTrackBuilder.memoryFree;
        this.activeWebviewCount = webViewBlankTrackBuilder.activeWebviewCount;
        this.sessionId = StringDefaults.valueOrUnknown(webViewBlankTrackBuilder.sessionId);
    }

    /**
     * Mutable builder whose strings start as "unknown" and whose numbers start at 0. Setters
     * return the builder for chaining.
     */
    public static class WebBlankTrackBuilder {
        private String url = "unknown";
        private int code;
        private String message = "unknown";
        private long blankDetectStartTime;
        private String blankDetectMethod = "unknown" ;
        private String blankDetectResult = "unknown";
        private long blankDetectEndTime;
        private long blankResumeTime;
        private int blankResumeResult;
        private float cpuAppUtilization;
        private float cpuTotalUtilization;
        private long memoryAppUse;
        private long memoryTotal;
        private long memoryFree;
        private int activeWebviewCount;
        private String sessionId = "unknown";

        public WebBlankTrackBuilder setUrl(String url) {
            // url feeds the reported url and also the domain and path that build2 derives from it.
            this.url = StringDefaults.valueOrUnknown(url);
            return this;
        }

        /**
         * Webview return code, reported next to the error message.
         */
        public WebBlankTrackBuilder setCode(int code) {
            this.code = code;
            return this;
        }

        public WebBlankTrackBuilder setMessage(String message) {
            this.message = StringDefaults.valueOrUnknown(message);
            return this;
        }

        /**
         * Start, end and resume times are stored as given; nothing checks that the end follows the
         * start.
         */
        public WebBlankTrackBuilder setBlankDetectStartTime(long blankDetectStartTime) {
            this.blankDetectStartTime = blankDetectStartTime;
            return this;
        }

        /**
         * Detection method and result are free-form strings, normalized like the other text
         * fields.
         */
        public WebBlankTrackBuilder setBlankDetectMethod(String blankDetectMethod) {
            this.blankDetectMethod = StringDefaults.valueOrUnknown(blankDetectMethod);
            return this;
        }

        public WebBlankTrackBuilder setBlankDetectResult(String blankDetectResult) {
            this.blankDetectResult = StringDefaults.valueOrUnknown(blankDetectResult);
            return this;
        }

        public WebBlankTrackBuilder setBlankDetectEndTime(long blankDetectEndTime) {
            this.blankDetectEndTime = blankDetectEndTime;
            return this;
        }

        /**
         * Setters ending in 2 store their argument without a range check, so a negative resume
         * time, for example, goes straight into the event.
         */
        public WebBlankTrackBuilder setBlankResumeTime2(long blankResumeTime) {
            this.blankResumeTime = blankResumeTime;
            return this;
        }

        public WebBlankTrackBuilder setBlankResumeResult2(int blankResumeResult) {
            this.blankResumeResult = blankResumeResult;
            return this;
        }

        /**
         * CPU shares are copied as floats, with no scaling or clamping.
         */
        public WebBlankTrackBuilder setCpuAppUtilization2(float cpuAppUtilization) {
            this.cpuAppUtilization = cpuAppUtilization;
            return this;
        }

        public WebBlankTrackBuilder setCpuTotalUtilization2(float cpuTotalUtilization) {
            this.cpuTotalUtilization = cpuTotalUtilization;
            return this;
        }

        /**
         * Memory figures are independent; nothing checks that used or free memory stays within the
         * total.
         */
        public WebBlankTrackBuilder setMemoryAppUse2(long memoryAppUse) {
            this.memoryAppUse = memoryAppUse;
            return this;
        }

        public WebBlankTrackBuilder setMemoryTotal2(long memoryTotal) {
            this.memoryTotal = memoryTotal;
            return this;
        }

        public WebBlankTrackBuilder setMemoryFree2(long memoryFree) {
            this.memoryFree = memoryFree;
            return this;
        }

        public WebBlankTrackBuilder setActiveWebviewCount2(int activeWebviewCount) {
            this.activeWebviewCount = activeWebviewCount;
            return this;
        }

        /**
         * Stored without valueOrUnknown, unlike the other string setters. The constructor applies
         * it when build3 runs.
         */
        public WebBlankTrackBuilder setSessionId2(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * Each call creates a separate track from the builder's current values, so later setter
         * calls leave tracks already built unchanged.
         */
        public WebBlankTrack build3() {
            return new WebBlankTrack(this);
        }
    }

}
