/*
 * OkHttp interceptor that signs form-encoded bodies and adds an identity header. For a FormBody,
 * every field is copied into a map, and UpgradeManager.sign is called on it. In the ONLINE
 * environment it uses the configured app key and secret, and fixed test values otherwise. The body
 * is then rebuilt from the map with the original method. Every request, form or not, gets an
 * szlm-id header when the config's provider yields a non-empty value.
 */
package com.torsavex.awesome.usercenter

import com.torsavex.awesome.network.EnvironmentConfig
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.net.URLEncoder

/**
 * 对 form 表单请求附加签名信息
 */
class SignatureInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()

        // 处理 form-data
        val map: MutableMap<String, Any> = mutableMapOf<String, Any>()
        val isFormBody = originalRequest.body is FormBody
        if (isFormBody) {
            val body = originalRequest.body as FormBody
            var i = 0
            val size = body.size
            while (i < size) {
                // The map is keyed by name, so a repeated field name keeps only its last value.
                map[body.name(i)] = body.value(i)
                i++
            }
            if (EnvironmentConfig.currentEnvironment == EnvironmentConfig.Environment.ONLINE) {
                UpgradeManager.sign(map, UserCenter.instance.config.appKey,
                        UserCenter.instance.config.appSecret)
            } else {
                UpgradeManager.sign(map, "TEST_APP_KEY", "TEST_APP_SECRET")
            }
            val builder = FormBody.Builder()
            for ((key, value) in map) {
                // Each value is URL-encoded as UTF-8 and added with addEncoded, so it is not
                // encoded twice. A null value becomes an empty string.
                builder.addEncoded(key, URLEncoder.encode(
                        if (value == null) "" else value.toString(), "UTF-8"))
            }
            requestBuilder.method(originalRequest.method, builder.build())
        }
        val szlmIdOp: Provider<String>? = UserCenter.instance.config.szlmId
        var szlmId: String? = szlmIdOp?.get()

        if (!szlmId.isNullOrEmpty()) {
            requestBuilder.addHeader("szlm-id", szlmId)
        }

        return chain.proceed(requestBuilder.build())
    }
}
