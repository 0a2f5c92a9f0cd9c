/*
 * Collects timing and error data for OkHttp calls into one NetworkTrack and reports it when a call
 * ends or fails. Each EventListener callback stamps SystemClock.elapsedRealtime() into its
 * matching metrics field, while failure and cache callbacks set networkErrorCode and add a note to
 * jsonLog. callEnd and callFailed copy the business code from CallResultStore, then uploadTrack
 * filters by source, cancellation, listed hosts and the "net" task switch before reporting. The
 * stored result is removed either way. metrics and jsonLog are never reset, so an instance
 * accumulates data for as long as it receives events.
 */
package app.network

import android.os.SystemClock
import app.apm.ApmMonitor
import app.track.NetworkTrack
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URI
import java.net.URISyntaxException

/**
 * Track 监控网络请求性能.
 */
class NetworkEventTracker(source: String) : EventListener() {

    private val source: String = source

    /**
     * Holds every stamp for the call. connectionAcquired treats a dnsStart or connectStart still
     * at 0 as an event that never fired.
     */
    private var metrics: NetworkTrack = NetworkTrack()

    /**
     * Free-form notes keyed by event name; at upload they are serialized into networkErrorMessage,
     * not sent as a field of their own.
     */
    private var jsonLog: JSONObject = JSONObject()

    /**
     * tracker拦截器，不监控这些HOST.
     */
    companion object TrackerHostFilter {

        // uploadTrack skips requests to these hosts, which keeps report traffic itself out of the
        // metrics.
        private val ALLOWED_HOSTS = arrayOf<String>(
            "dev-apmreport.vendor-cloud.example",
            "apmreport.vendor-apps.example",
            "apmreport.vendor.example",
            "go-tracker.vendor-cloud.example"
        )

        fun isAllowedHost(host: String?): Boolean {
            // An exact match on the authority, so a host written with a port, such as "x:8080",
            // does not match.
            return !host.isNullOrBlank() && ALLOWED_HOSTS.contains(host)
        }
    }

    /**
     * Used only for the debug log line built in uploadTrack.
     */
    private fun buildMetricsJson(track: NetworkTrack): String {
        val json = JSONObject()
        putStringSafe(json, "url", track.url)
        putStringSafe(json, "method", track.method)
        putSafe(json, "responseCode", track.responseCode)
        putSafe(json, "networkErrorCode", track.networkErrorCode)
        putStringSafe(json, "networkErrorMsg", track.networkErrorMessage)
        putSafe(json, "bizCode", track.bizCode)
        putStringSafe(json, "bizMessage", track.bizMessage)
        return json.toString()
    }

    /**
     * A null value becomes "" so the key is still present; JSON errors such as a non-finite number
     * are dropped silently.
     */
    private fun putSafe(json: JSONObject, key: String, value: Any?) {
        try {
            if (value == null) {
                json.put(key, "")
            } else {
                json.put(key, value)
            }
        } catch (ex: Exception) {
        }
    }

    private fun putStringSafe(json: JSONObject, key: String, s: String) {
        try {
            json.put(key, s)
        } catch (ex: Exception) {
        }
    }

    @Throws(URISyntaxException::class)
    private fun uploadTrack(call: Call) {
        metrics.url = getUrl(call.request());
        val host = call.request().url.toUri().authority
        // For React Native traffic, a request without a "requestid" header is skipped; the source
        // note is still written to jsonLog before that check.
        val isReactNativeRequest = source == "source-react-native"
        var shouldSkip = false
        if (isReactNativeRequest) {
            putStringSafe(jsonLog, "source", "react-native");
            val xRequestId = call.request().headers.get("requestid");
            shouldSkip = xRequestId.isNullOrBlank()
        }
        // Canceled calls are never reported, including those already marked -999 by canceled.
        if (shouldSkip
            || call.isCanceled()
            || TrackerHostFilter.isAllowedHost(host)) {
            return
        }
        // This check runs after the cheaper filters, since it reads global settings and the task
        // config.
        if (!ApmMonitor.isTaskEnabled("net")) {
            return
        }
        putStringSafe(jsonLog, "isHttpDNS", ApmMonitor.getDnsSelector())
        // jsonLog travels inside networkErrorMessage, so that field holds JSON text rather than a
        // plain message.
        metrics.networkErrorMessage = jsonLog.toString()
        ApmMonitor.logDebug("[Api] uploadTrack track:" + buildMetricsJson(metrics));
        metrics.report()
    }

    @Throws(URISyntaxException::class)
    fun getUrl(request: Request): String {
        val uri = request.url.toUri()
        var path = uri.path
        if (path.endsWith("/")) {
            path = path.substring(0, path.length - 1)
        }
        val normalUri = URI(uri.scheme, uri.authority, path, null, uri.fragment)
        return normalUri.toString()
    }

    override fun cacheHit(call: Call, response: Response) {
        super.cacheHit(call, response)
        // 100 marks a cache hit and -100 a miss. Later failure callbacks may overwrite this code,
        // and callFailed keeps any non-zero one.
        metrics.networkErrorCode = 100
        putStringSafe(jsonLog, "cacheHit", "cache hit")
    }

    override fun cacheMiss(call: Call) {
        super.cacheMiss(call)
        metrics.networkErrorCode = -100
        putStringSafe(jsonLog, "cacheMiss", "cache miss")
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
        metrics.callEnd = SystemClock.elapsedRealtime()
        // The fixed code and message are used when CallResultStore holds no pair for this call.
        val result = CallResultStore.get(call)
        if (result == null) {
            metrics.bizCode = 102030405
            metrics.bizMessage = "native_default_message"
        } else {
            metrics.bizCode = result.first
            metrics.bizMessage = result.second
        }
        // Exceptions from uploadTrack, including URISyntaxException from getUrl, are logged and
        // swallowed. finally removes the stored result on every path.
        try {
            uploadTrack(call)
        } catch (e: Exception) {
            ApmMonitor.logInfo("[Api] callEnd call:" + call + ", e:" + e.message)
        } finally {
            CallResultStore.remove(call)
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        val errorCode = metrics.networkErrorCode
        // A code set earlier, such as -1004 from connectFailed, is kept; only an unset 0 becomes
        // -1.
        metrics.networkErrorCode = if (errorCode == 0) -1 else errorCode
        putStringSafe(jsonLog, "callFailed", ioe.message ?: "-")
        val result = CallResultStore.get(call)
        if (result == null) {
            metrics.bizCode = 102030405
            metrics.bizMessage = "native_default_message"
        } else {
            metrics.bizCode = result.first
            metrics.bizMessage = result.second
        }
        try {
            uploadTrack(call)
        } catch (e: Exception) {
            ApmMonitor.logInfo("[Api] callFailed call:" + call + ", e:" + e.message)
        } finally {
            CallResultStore.remove(call)
        }
    }

    override fun callStart(call: Call) {
        super.callStart(call)
        metrics.callStart = SystemClock.elapsedRealtime()
        metrics.method = call.request().method
    }

    override fun canceled(call: Call) {
        super.canceled(call)
        // This code is not uploaded, because uploadTrack returns early on call.isCanceled().
        metrics.networkErrorCode = -999
        putStringSafe(jsonLog, "canceled", "request canceled")
    }

    override fun connectEnd(
        call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        metrics.connectEnd = SystemClock.elapsedRealtime()
    }

    override fun connectFailed(
        call: Call, inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        metrics.networkErrorCode = -1004
        putStringSafe(jsonLog, "connectFailed", ioe.message ?: "-")
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        metrics.connectStart = SystemClock.elapsedRealtime()
        metrics.method = call.request().method
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        metrics.connectionAcquired = SystemClock.elapsedRealtime()
        // 没有DNS解析和TCP握手就复用了连接
        if (metrics.dnsStart == 0L && metrics.connectStart == 0L) {
            metrics.connectionReused = true
        }
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        metrics.connectionReleased = SystemClock.elapsedRealtime()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        metrics.dnsEnd = SystemClock.elapsedRealtime()
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        metrics.dnsStart = SystemClock.elapsedRealtime()
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        metrics.requestBodyEnd = SystemClock.elapsedRealtime()
        // Holds the body size that OkHttp reports, alongside its end time.
        metrics.requestBodyBytes = byteCount
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        metrics.requestBodyStart = SystemClock.elapsedRealtime()
    }

    override fun requestFailed(call: Call, ioe: IOException) {
        super.requestFailed(call, ioe)
        metrics.networkErrorCode = -1008
        putStringSafe(jsonLog, "requestFailed", ioe.message ?: "-")
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        metrics.requestHeaderEnd = SystemClock.elapsedRealtime()
        // The size of the header block as encoded by OkHttp, not including the body.
        metrics.requestHeaderBytes = request.headers.byteCount()
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        metrics.requestHeaderStart = SystemClock.elapsedRealtime()
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        metrics.responseBodyEnd = SystemClock.elapsedRealtime()
        metrics.responseBodyBytes = byteCount
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        metrics.responseBodyStart = SystemClock.elapsedRealtime()
    }

    override fun responseFailed(call: Call, ioe: IOException) {
        super.responseFailed(call, ioe)
        metrics.networkErrorCode = -1011
        putStringSafe(jsonLog, "responseFailed", ioe.message ?: "-")
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        metrics.responseHeaderEnd = SystemClock.elapsedRealtime()
        metrics.responseHeaderBytes = response.headers.byteCount()
        // Records the HTTP status even when the call later fails while reading the body.
        metrics.responseCode = response.code
    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        metrics.responseHeaderStart = SystemClock.elapsedRealtime()
    }

    override fun satisfactionFailure(call: Call, response: Response) {
        super.satisfactionFailure(call, response)
        // -101 marks a cached response that could not satisfy the request.
        metrics.networkErrorCode = -101
        putStringSafe(jsonLog, "satisfactionFailure", "cache satisfactionFailure")
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        metrics.sslEnd = SystemClock.elapsedRealtime()
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        metrics.sslStart = SystemClock.elapsedRealtime()
    }

}
