/*
 * Routes both outcomes of a Retrofit call returning HttpResult<Any> to one Observer through
 * MainThreadHelper.dispatchResult: either a response with a null error, or a null response with
 * the error.
 */
package com.torsavex.awesome.usercenter

import androidx.lifecycle.Observer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserOrgInfoCallback(val observer: Observer<HttpResult<Any>>) : Callback<HttpResult<Any>> {

    override fun onResponse(call: Call<HttpResult<Any>>, response: Response<HttpResult<Any>>) {
        MainThreadHelper.dispatchResult(response, null, observer)
    }

    override fun onFailure(call: Call<HttpResult<Any>>, t: Throwable) {
        MainThreadHelper.dispatchResult(null, t, observer)
    }
}
