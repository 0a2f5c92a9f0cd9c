package com.torsavex.awesome.usercenter

import android.text.TextUtils
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 灾备拦截器
 */
class DisasterRecoveryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val newBuilder = originalRequest.newBuilder()
        val loginFlag = UserCenter.instance.isActive
        // With the flag off, the request is sent unchanged.
        if (!loginFlag) { //灾备开关关闭
            LogHelper.logInfo("disaster recovery is not open")
            return chain.proceed(newBuilder.build())
        }
        LogHelper.logInfo("disaster recovery is open")
        val httpUrl = originalRequest.url
        val hostOld = httpUrl.host
        var hostNew: String? = ""
        // Any failure reading the host is treated as no backup host, so the request keeps its
        // original host.
        try {
            hostNew = UserCenter.instance.host
        } catch (e: Exception) {
        }
        LogHelper.logInfo("disaster recovery hostOld=" + hostOld + ", hostNew=" + hostNew)
        if (TextUtils.isEmpty(hostNew)) { //灾备不存在
            return chain.proceed(newBuilder.build())
        }
        // Only the scheme, host and port are replaced, and the path, query and headers are kept.
        // The scheme is always https. The port comes from hostNew, or defaults to 443.
        val newHttpUrl: HttpUrl = "https://$hostNew".toHttpUrlOrNull() ?: return chain.proceed(newBuilder.build())
        val builder = httpUrl.newBuilder()
        newBuilder.url(
                builder.scheme(newHttpUrl!!.scheme)
                        .host(newHttpUrl.host)
                        .port(newHttpUrl.port)
                        .build()
        )
        return chain.proceed(newBuilder.build())
    }
}
