/*
 * A single POST endpoint, relative to the service's base URL, sending the body unchanged with an
 * untyped response.
 */
package com.syvetec.android.apm_common_monitor

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface MonitorApi {
    @POST("apm/report/monitor_eventV2")
    fun postEvent(
        @Body content: RequestBody
    ): Call<Any>
}
