package com.syvetec.android.apm_common_monitor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands the result of one monitor upload to the caller's callback: the HTTP code and message, or
 * -1 and the error when no answer came, with the posted content as detail.
 */
class UploadCallback(
    private val callback: MonitorResultCallback?,
    private val content: String
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        callback?.onResult(response.code(), response.message(), content)
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        callback?.onResult(-1, t.message ?: "-", content)
    }
}
