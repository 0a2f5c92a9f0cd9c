/*
 * Collects one HTTP call's timings, byte counts, status codes and error text in public fields that
 * callers set directly. build2 turns them into an ApiEventV2 with the common header from
 * createEventParams. Before building, it normalizes the url, method and message fields in place,
 * so toString shows the substituted values after a build. Numbers that are never set stay 0.
 */
package app.track;

import android.text.TextUtils;

import appcommon.BaseParams;

import com.torsavex.awesome.apm.EventID;

public class NetworkTrack extends BaseTrack {
    /**
     * Stored as given; nothing here checks that a start comes before its end, or what unit the
     * value is in.
     */
    public long callStart;
    public long callEnd;
    public long dnsStart;
    public long dnsEnd;
    public long connectStart;
    public long sslStart;
    public long sslEnd;
    public long connectEnd;
    public long connectionAcquired;
    public long connectionReleased;
    public long requestHeaderStart;
    public long requestHeaderEnd;
    public long requestBodyStart;
    public long requestBodyEnd;
    public long responseHeaderStart;
    public long responseHeaderEnd;
    public long responseBodyStart;
    public long responseBodyEnd;
    /**
     * Byte counts for request and response headers and bodies are sent unchanged alongside the
     * timings.
     */
    public long responseHeaderBytes;
    public long responseBodyBytes;
    public long requestHeaderBytes;
    public long requestBodyBytes;
    /**
     * HTTP status and network error code are sent as separate fields, each 0 when never set.
     */
    public int responseCode;
    public int networkErrorCode;
    /**
     * Starts empty rather than null, and build2 maps a later null back to empty.
     */
    public String networkErrorMessage = "";
    public boolean connectionReused;
    /**
     * Sent as the api name, after build2 replaces a null or empty value with its placeholder.
     */
    public String url;
    public String method;
    /**
     * Application-level result code, kept apart from the HTTP status and sent with bizMessage.
     */
    public int bizCode;
    public String bizMessage = "";

    public NetworkTrack() {
    }

    /**
     * Matching is case-insensitive through toUpperCase, so "post" gives POST. Anything else,
     * including build2's "empty method" placeholder, maps to UNKNOWN_METHOD. build2 never passes
     * null here.
     */
    private BaseParams.HttpMethod parseHttpMethod(String netMethod) {
        switch(netMethod.toUpperCase()) {
            case "OPTIONS":
                return BaseParams.HttpMethod.OPTIONS;
            case "GET":
                return BaseParams.HttpMethod.GET;
            case "PUT":
                return BaseParams.HttpMethod.PUT;
            case "HEAD":
                return BaseParams.HttpMethod.HEAD;
            case "POST":
                return BaseParams.HttpMethod.POST;
            case "TRACE":
                return BaseParams.HttpMethod.TRACE;
            case "CONNECT":
                return BaseParams.HttpMethod.CONNECT;
            case "DELETE":
                return BaseParams.HttpMethod.DELETE;
            default:
                return BaseParams.HttpMethod.UNKNOWN_METHOD;
        }
    }

    @Override
    public EventID getEventId() {
        return EventID.EVENT_NET_WORK;
    }

    @Override
    public Object build2() {
        // TextUtils.isEmpty treats null and "" alike, so either becomes "empty url". The field
        // itself is overwritten, so a later build2 call sees the placeholder.
        this.url = TextUtils.isEmpty(this.url) ? "empty url" : this.url;
        this.method = TextUtils.isEmpty(this.method) ? "empty method" : this.method;
        // A null message becomes "" so the builder always receives a string.
        this.networkErrorMessage = this.networkErrorMessage == null ? "" : this.networkErrorMessage;
        this.bizMessage = this.bizMessage == null ? "" : this.bizMessage;
        // Timings and byte counts go out unchanged, and connectionReused becomes 1 or 0. The
        // header is stamped at the moment build2 runs.
        return BaseParams.ApiEventV2.newBuilder().setApiName(this.url)
                .setApiMethod(this.parseHttpMethod(this.method))
                .setApiCallStart(this.callStart)
                .setApiCallEnd(this.callEnd)
                .setApiDnsStart(this.dnsStart)
                .setApiDnsEnd(this.dnsEnd)
                .setApiConnectStart(this.connectStart)
                .setApiConnectEnd(this.connectEnd)
                .setApiSslStart(this.sslStart)
                .setApiSslEnd(this.sslEnd)
                .setApiConnectAcquired(this.connectionAcquired)
                .setApiConnectReleased(this.connectionReleased)
                .setApiRequestHeaderStart(this.requestHeaderStart)
                .setApiRequestHeaderEnd(this.requestHeaderEnd)
                .setApiRequestBodyStart(this.requestBodyStart)
                .setApiRequestBodyEnd(this.requestBodyEnd)
                .setApiResponseHeaderStart(this.responseHeaderStart)
                .setApiResponseHeaderEnd(this.responseHeaderEnd)
                .setApiResponseBodyStart(this.responseBodyStart)
                .setApiResponseBodyEnd(this.responseBodyEnd)
                .setApiRequestHeaderBytes(this.requestHeaderBytes)
                .setApiRequestBodyBytes(this.requestBodyBytes)
                .setApiResponseHeaderBytes(this.responseHeaderBytes)
                .setApiResponseBodyBytes(this.responseBodyBytes)
                .setApiHttpCode(this.responseCode)
                .setApiNetworkErrorCode(this.networkErrorCode)
                .setApiNetworkErrorMessage(this.networkErrorMessage)
                .setApiConnectReused(this.connectionReused ? 1 : 0)
                .setEventParams(this.createEventParams())
                .setApiBizCode(this.bizCode)
                .setApiBizMessage(this.bizMessage)
                .build();
    }

    @Override
    public BaseParams.EventLevel getEventLevel() {
        return BaseParams.EventLevel.NORMAL;
    }

    @Override
    public String toString() {
        // Text for debugging only. Its labels carry an m prefix and do not match the event's field
        // names.
        return "NetTrack{mUrl='" + this.url + '\'' +
                ", mMethod='" + this.method + '\'' +
                ", mCallStart=" + this.callStart +
                ", mCallEnd=" + this.callEnd +
                ", mDnsStart=" + this.dnsStart +
                ", mDnsEnd=" + this.dnsEnd +
                ", mConnectStart=" + this.connectStart +
                ", mSslStart=" + this.sslStart +
                ", mSslEnd=" + this.sslEnd +
                ", mConnectEnd=" + this.connectEnd +
                ", mConnectionAcquired=" + this.connectionAcquired +
                ", mConnectionReleased=" + this.connectionReleased +
                ", mRequestHeaderStart=" + this.requestHeaderStart +
                ", mRequestHeaderEnd=" + this.requestHeaderEnd +
                ", mRequestBodyStart=" + this.requestBodyStart +
                ", mRequestBodyEnd=" + this.requestBodyEnd +
                ", mResponseHeaderStart=" + this.responseHeaderStart +
                ", mResponseHeaderEnd=" + this.responseHeaderEnd +
                ", mResponseBodyStart=" + this.responseBodyStart +
                ", mResponseBodyEnd=" + this.responseBodyEnd +
                ", mResponseHeadBytes=" + this.responseHeaderBytes +
                ", mResponseBodyBytes=" + this.responseBodyBytes +
                ", mRequestHeadBytes=" + this.requestHeaderBytes +
                ", mRequestBodyBytes=" + this.requestBodyBytes +
                ", mResponseCode=" + this.responseCode +
                ", mNetworkErrorCode=" + this.networkErrorCode +
                ", mNetworkErrorMsg='" + this.networkErrorMessage + '\'' +
                ", mIsConnectionReused=" + this.connectionReused +
                ", mApiBizCode=" + this.bizCode +
                ", mApiBizMessage='" + this.bizMessage + '\'' +
                '}';
    }
}
