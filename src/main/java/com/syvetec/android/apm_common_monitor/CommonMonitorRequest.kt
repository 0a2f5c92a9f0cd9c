/*
 * Serializes a TrackingPayload to JSON and posts it asynchronously through MonitorApi, passing
 * both the caller's callback and the JSON text to UploadCallback. The overrides hand
 * RetrofitBaseService its timeouts, the test and online base URLs, the FastJson converter and
 * DeviceParamsInterceptor.
 */
package com.syvetec.android.apm_common_monitor

import com.torsavex.awesome.network.RetrofitBaseService
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter
import retrofit2.converter.fastjson.FastJsonConverterFactory

object CommonMonitorRequest: RetrofitBaseService() {
    /**
     * Created once when the object is initialized; if it is null, upload sends nothing and the
     * callback is never invoked.
     */
    private var api: MonitorApi? = createService(MonitorApi::class.java)

    fun upload(commonMonitorEvent: TrackingPayload, callback: MonitorResultCallback?) {
        // The same JSON string is used both as the request body and as the content given to
        // UploadCallback.
        val content: String = commonMonitorEvent.toJsonString()
        val body: RequestBody = content.toRequestBody("application/json".toMediaTypeOrNull())
        // enqueue returns at once; the outcome arrives later through UploadCallback, not through
        // the caller's try block.
        api?.postEvent(body)?.enqueue(
            UploadCallback(
                callback,
                content
            )
        )
    }


    /**
     * Read, write and connect timeouts all return 30.
     */
    override fun getReadTimeout(): Long {
        return 30
    }

    override fun getWriteTimeout(): Long {
        return 30
    }

    override fun getConnectTimeout(): Long {
        return 30
    }

    override fun getTestBaseUrl(): String {
        return "https://dev-apmreport.example/"
    }

    override fun getOnlineBaseUrl(): String {
        return "https://apmreport.example/"
    }

    override fun getConverterFactory(): List<Converter.Factory> {
        return mutableListOf(FastJsonConverterFactory.create())
    }

    /**
     * Adds device parameters to every request made by this service.
     */
    override fun getInterceptors(): List<Interceptor> {
        return mutableListOf<Interceptor>(
            DeviceParamsInterceptor()
        )
    }
}
