/*
 * Records one webview page load and turns it into a WebViewEvent with the common event header. The
 * record holds the url and error, overall and per-phase durations, offline-package state, request
 * and content type, and individual page timing points. Values enter only through
 * WebViewTrackBuilder, whose string setters normalize with StringDefaults.valueOrUnknown. build4
 * hands the builder to the private constructor, which copies each field as is, and build2 later
 * reads those fields into the event builder. Domain and path are never stored; build2 derives them
 * from url each time.
 */
package app.track;

import appcommon.BaseParams;

import com.torsavex.awesome.apm.EventID;

import apm.reporter.ApmManager;
import apm.reporter.StringDefaults;
import web.UrlUtils;

public class WebViewTrack extends BaseTrack {
    //webview链接
    private String url;
    //错误信息描述
    private String errMessage;
    //错误码
    private int retCode;
    //webview总耗时
    private long time;
    //白屏时间
    private long whiteScreenTime;
    //首屏加载时间
    private long firstScreenTime;
    //DOM渲染耗时
    private long domTime;
    //页面初始化耗时
    private long initTime;
    //页面可交互时间
    private long interactiveTime;
    //离线包开关
    private int offcacheOn;
    //离线包命中
    private int offcacheHit;
    //离线包包名
    private String offcachePackageName;
    //离线包版本号
    private String offcachePackageVersion;
    //请求类型
    private int requestType;
    //ContentType
    private String contentType;
    //apm版本
    private int apmVersion;

    /**
     * Page timing points named like the browser navigation timing attributes. Each is copied as
     * given, with no check on the order between them or on units.
     */
    private long navigationStart;
    private long redirectStart;
    private long unloadEventEnd;
    private long unloadEventStart;
    private long redirectEnd;
    private long fetchStart;
    private long domainLookupStart;
    private long domainLookupEnd;
    private long connectStart;
    private long secureConnectionStart;
    private long connectEnd;
    private long requestStart;
    private long responseStart;
    private long responseEnd;

    /**
     * DOM and load-event timing points, also copied as given; any point never set stays 0.
     */
    private long domLoading;
    private long  domInteractive;
    private long domContentLoadedEventStart;
    private long domContentLoadedEventEnd;
    private long domComplete;
    private long loadEventStart;
    private long loadEventEnd;

    /**
     * Marks the payload as the H5 page event, separate from the blank-screen event that
     * WebBlankTrack reports.
     */
    @Override
    public EventID getEventId() {
        return EventID.EVENT_H5_PAGE;
    }

    @Override
    public Object build2() {
        // A fresh header from createEventParams is made on each call, so its timestamp marks when
        // the event is built rather than when the page loaded.
        BaseParams.WebViewEvent webViewEvent = BaseParams.WebViewEvent.newBuilder()
                .setEventParams(createEventParams())
                .setWebviewUrl(url)
                .setWebviewErrMessage(errMessage)
                .setWebviewRetCode(retCode)
                .setWebviewTime(time)
                .setWebviewWhiteScreenTime(whiteScreenTime)
                .setWebviewFirstScreenTime(firstScreenTime)
                .setWebviewDomTime(domTime)
                .setWebviewInitTime(initTime)
                .setWebviewInteractiveTime(interactiveTime)
                .setWebviewDomain(UrlUtils.getDomain(url))
                .setWebviewPath(UrlUtils.getPath(url))
                .setOffcacheOn(offcacheOn)
                .setOffcacheHit(offcacheHit)
                .setOffcachePackageName(offcachePackageName)
                .setOffcachePackageVersion(offcachePackageVersion)
                .setRequestType(requestType)
                .setContentType(contentType)
                .setApmVersion(ApmManager.parseVersionCode("1.9.18-rc8"))
                .setNavigationStart(navigationStart)
                .setRedirectStart(redirectStart)
                .setRedirectEnd(redirectEnd)
                 .setUnloadEventEnd(unloadEventEnd)
                .setUnloadEventStart(unloadEventStart)
                .setRedirectEnd(redirectEnd)
                .setRedirectStart(redirectStart)
                .setFetchStart(fetchStart)
                .setDomainLookupStart(domainLookupStart)
                .setDomainLookupEnd(domainLookupEnd)
                .setConnectStart(connectStart)
                .setConnectEnd(connectEnd)
                .setSecureConnectionStart(secureConnectionStart)
                .setRequestStart(requestStart)
                .setResponseStart(responseStart)
                .setResponseEnd(responseEnd)
                .setDomLoading(domLoading)
                .setDomInteractive(domInteractive)
                .setDomContentLoadedEventEnd(domContentLoadedEventEnd)
                .setDomContentLoadedEventStart(domContentLoadedEventStart)
                .setDomComplete(domComplete)
                .setLoadEventStart(loadEventStart)
                .setLoadEventEnd(loadEventEnd)
                .setApmVersion(apmVersion)
                .build();
        return webViewEvent;
    }

    /**
     * Uses the same NORMAL level as the other tracks, and createEventParams copies it into the
     * header.
     */
    @Override
    public BaseParams.EventLevel getEventLevel() {
        return BaseParams.EventLevel.NORMAL;
    }

    /**
     * Private, so a track exists only through build4. Fields are copied without further
     * normalization, so string handling depends on the builder's setters and defaults.
     */
    private WebViewTrack(WebViewTrackBuilder WebViewTrackBuilder) {
        // url reaches build2 exactly as the builder held it, so without a setUrl call UrlUtils
        // receives the "unknown" default.
        this.url = WebViewTrackBuilder.url;
        this.errMessage = WebViewTrackBuilder.errMessage;
        this.retCode = WebViewTrackBuilder.retCode;
        this.time = WebViewTrackBuilder.time;
        this.whiteScreenTime = WebViewTrackBuilder.whiteScreenTime;
        this.firstScreenTime = WebViewTrackBuilder.firstScreenTime;
        this.domTime = WebViewTrackBuilder.domTime;
        this.initTime = WebViewTrackBuilder.initTime;
        this.interactiveTime = WebViewTrackBuilder.interactiveTime;
        this.offcacheOn = WebViewTrackBuilder.offcacheOn;
        this.offcacheHit = WebViewTrackBuilder.offcacheHit;
        this.offcachePackageName = WebViewTrackBuilder.offcachePackageName;
        this.offcachePackageVersion = WebViewTrackBuilder.offcachePackageVersion;
        this.requestType = WebViewTrackBuilder.requestType;
        this.contentType = WebViewTrackBuilder.contentType;
        // This is the builder's apm version: either its parsed default or the setApmVersion2
        // value.
        this.apmVersion = WebViewTrackBuilder.apmVersion;
        this.navigationStart = WebViewTrackBuilder.navigationStart;
        this.redirectStart = WebViewTrackBuilder.redirectStart;
        this.unloadEventEnd = WebViewTrackBuilder.unloadEventEnd;
        this.unloadEventStart = WebViewTrackBuilder.unloadEventStart;
        this.redirectEnd = WebViewTrackBuilder.redirectEnd;
        this.fetchStart = WebViewTrackBuilder.fetchStart;
        this.domainLookupStart = WebViewTrackBuilder.domainLookupStart;
        this.domainLookupEnd = WebViewTrackBuilder.domainLookupEnd;
        this.connectStart = WebViewTrackBuilder.connectStart;
        this.secureConnectionStart = WebViewTrackBuilder.secureConnectionStart;
        this.connectEnd = WebViewTrackBuilder.connectEnd;
        this.requestStart = WebViewTrackBuilder.requestStart;
        this.responseStart = WebViewTrackBuilder.responseStart;
        this.responseEnd = WebViewTrackBuilder.responseEnd;
        this.domLoading = WebViewTrackBuilder.domLoading;
        this.domInteractive = WebViewTrackBuilder.domInteractive;
        this.domContentLoadedEventStart = WebViewTrackBuilder.domContentLoadedEventStart;
        this.domContentLoadedEventEnd = WebViewTrackBuilder.domContentLoadedEventEnd;
        this.domComplete = WebViewTrackBuilder.domComplete;
        this.loadEventStart = WebViewTrackBuilder.loadEventStart;
        this.loadEventEnd = WebViewTrackBuilder.loadEventEnd;
    }

    /**
     * Builder for WebViewTrack. Strings start as "unknown" and numbers as 0 (the apm version as
     * this library's), so an unset value is reported as that default rather than as null. Every
     * build4 call creates a separate track from the current values, and later builder changes do
     * not touch tracks already built.
     */
    public static class WebViewTrackBuilder {
        private String url = "unknown";
        private String errMessage = "unknown";
        /**
         * Numeric fields start at 0, which is what the event carries for any value never set.
         */
        private int retCode;
        private long time;
        private long whiteScreenTime;
        private long firstScreenTime;
        private long domTime;
        private long initTime;
        private long interactiveTime;
        /**
         * Offline-package switch and hit values are ints stored as given; nothing limits them to 0
         * and 1.
         */
        private int offcacheOn;
        private int offcacheHit;
        private String offcachePackageName = "unknown";
        private String offcachePackageVersion = "unknown";
        private int requestType;
        private String contentType = "unknown";
        /**
         * Computed once when the builder is created; setApmVersion2 replaces it for this builder
         * only.
         */
        private int apmVersion = ApmManager.parseVersionCode("1.9.18-rc8");
        private long navigationStart;
        private long redirectStart;
        private long unloadEventEnd;
        private long unloadEventStart;
        private long redirectEnd;
        private long fetchStart;
        private long domainLookupStart;
        private long domainLookupEnd;
        private long connectStart;
        private long secureConnectionStart;
        private long connectEnd;
        private long requestStart;
        private long responseStart;
        private long responseEnd;
        private long domLoading;
        private long  domInteractive;
        private long domContentLoadedEventStart;
        private long domContentLoadedEventEnd;
        private long domComplete;
        private long loadEventStart;
        private long loadEventEnd;


        /**
         * valueOrUnknown is applied on the way in. The stored url later feeds the reported url and
         * the UrlUtils domain and path.
         */
        public WebViewTrackBuilder setUrl(String url) {
            this.url = StringDefaults.valueOrUnknown(url);
            return this;
        }

        /**
         * Error text for the load, normalized before storing like every string setter here.
         */
        public WebViewTrackBuilder setErrMessage(String errMessage) {
            this.errMessage = StringDefaults.valueOrUnknown(errMessage);
            return this;
        }

        /**
         * Return code sent with errMessage in the event.
         */
        public WebViewTrackBuilder setRetCode(int retCode) {
            this.retCode = retCode;
            return this;
        }

        /**
         * Sets the time field, which build2 sends through setWebviewTime.
         */
        public WebViewTrackBuilder setWebviewTime2(long time) {
            this.time = time;
            return this;
        }

        /**
         * White-screen and first-screen durations are stored as given and are not derived from the
         * timing points.
         */
        public WebViewTrackBuilder setWhiteScreenTime(long WhiteScreenTime) {
            this.whiteScreenTime = WhiteScreenTime;
            return this;
        }

        public WebViewTrackBuilder setFirstScreenTime(long firstScreenTime) {
            this.firstScreenTime = firstScreenTime;
            return this;
        }

        /**
         * DOM, init and interactive times are stored durations; none is computed from domLoading,
         * domComplete or any other point.
         */
        public WebViewTrackBuilder setDomTime(long domTime) {
            this.domTime = domTime;
            return this;
        }

        public WebViewTrackBuilder setInitTime(long initTime) {
            this.initTime = initTime;
            return this;
        }

        public WebViewTrackBuilder setInteractiveTime(long interactiveTime) {
            this.interactiveTime = interactiveTime;
            return this;
        }

        /**
         * The switch value passes through untouched, so 2 would be reported as 2.
         */
        public WebViewTrackBuilder setOffcacheOn2(int offCacheOn) {
            this.offcacheOn = offCacheOn;
            return this;
        }

        /**
         * The hit flag is stored as given, with no check that a hit implies the switch is on.
         */
        public WebViewTrackBuilder setOffcacheHit(int offcacheHit) {
            this.offcacheHit = offcacheHit;
            return this;
        }

        /**
         * Package name and version are normalized like the other string fields.
         */
        public WebViewTrackBuilder setOffcachePackageName(String offcachePackageName) {
            this.offcachePackageName = StringDefaults.valueOrUnknown(offcachePackageName);
            return this;
        }

        public WebViewTrackBuilder setOffcachePackageVersion(String offcachePackageVersion) {
            this.offcachePackageVersion = StringDefaults.valueOrUnknown(offcachePackageVersion);
            return this;
        }

        public WebViewTrackBuilder setRequestType(int requestType) {
            this.requestType = requestType;
            return this;
        }

        /**
         * Content type text goes through valueOrUnknown like the other strings.
         */
        public WebViewTrackBuilder setContentType(String contentType) {
            this.contentType = StringDefaults.valueOrUnknown(contentType);
            return this;
        }

        /**
         * The timing-point setters all end in 2 and store their argument as given. Call order does
         * not matter, since build2 reads each field by name.
         */
        public WebViewTrackBuilder setRequestStart2(long requestStart) {
            this.requestStart = requestStart;
            return this;
        }

        /**
         * Nothing is subtracted from navigationStart here; each timing point goes out raw, so 1500
         * stays 1500.
         */
        public WebViewTrackBuilder setNavigationStart2(long navigationStart) {
            this.navigationStart = navigationStart;
            return this;
        }

        public WebViewTrackBuilder setRedirectStart2(long redirectStart) {
            this.redirectStart = redirectStart;
            return this;
        }

        public WebViewTrackBuilder setUnloadEventEnd2(long unloadEventEnd) {
            this.unloadEventEnd = unloadEventEnd;
            return this;
        }

        public WebViewTrackBuilder setUnloadEventStart2(long unloadEventStart) {
            this.unloadEventStart = unloadEventStart;
            return this;
        }

        public WebViewTrackBuilder setRedirectEnd2(long redirectEnd) {
            this.redirectEnd = redirectEnd;
            return this;
        }

        public WebViewTrackBuilder setFetchStart2(long fetchStart) {
            this.fetchStart = fetchStart;
            return this;
        }

        /**
         * Lookup start and end are stored independently. Their difference, for example 40 - 25 =
         * 15, is left to whoever reads the event.
         */
        public WebViewTrackBuilder setDomainLookupStart2(long domainLookupStart) {
            this.domainLookupStart = domainLookupStart;
            return this;
        }

        public WebViewTrackBuilder setDomainLookupEnd2(long domainLookupEnd) {
            this.domainLookupEnd = domainLookupEnd;
            return this;
        }

        public WebViewTrackBuilder setConnectStart2(long connectStart) {
            this.connectStart = connectStart;
            return this;
        }

        /**
         * Stored like the rest; a 0 here is sent as 0, the same value as one never set.
         */
        public WebViewTrackBuilder setSecureConnectionStart2(long secureConnectionStart) {
            this.secureConnectionStart = secureConnectionStart;
            return this;
        }

        public WebViewTrackBuilder setConnectEnd2(long connectEnd) {
            this.connectEnd = connectEnd;
            return this;
        }

        /**
         * Response start and end also travel separately: a response from 120 to 300 is reported as
         * those two numbers, not as 180.
         */
        public WebViewTrackBuilder setResponseStart2(long responseStart) {
            this.responseStart = responseStart;
            return this;
        }

        public WebViewTrackBuilder setResponseEnd2(long responseEnd) {
            this.responseEnd = responseEnd;
            return this;
        }

        public WebViewTrackBuilder setDomLoading2(long domLoading) {
            this.domLoading = domLoading;
            return this;
        }

        public WebViewTrackBuilder setDomInteractive2(long domInteractive) {
            this.domInteractive = domInteractive;
            return this;
        }

        public WebViewTrackBuilder setDomContentLoadedEventStart2(long domContentLoadedEventStart) {
            this.domContentLoadedEventStart = domContentLoadedEventStart;
            return this;
        }

        public WebViewTrackBuilder setDomContentLoadedEventEnd2(long domContentLoadedEventEnd) {
            this.domContentLoadedEventEnd = domContentLoadedEventEnd;
            return this;
        }

        public WebViewTrackBuilder setDomComplete2(long domComplete) {
            this.domComplete = domComplete;
            return this;
        }

        public WebViewTrackBuilder setLoadEventStart2(long loadEventStart) {
            this.loadEventStart = loadEventStart;
            return this;
        }

        public WebViewTrackBuilder setLoadEventEnd2(long loadEventEnd) {
            this.loadEventEnd = loadEventEnd;
            return this;
        }

        /**
         * Overrides the version computed when the builder was created.
         */
        public WebViewTrackBuilder setApmVersion2(int apmVersion) {
            this.apmVersion = apmVersion;
            return this;
        }

        public WebViewTrack build4() {
            return new WebViewTrack(this);
        }
    }
}
