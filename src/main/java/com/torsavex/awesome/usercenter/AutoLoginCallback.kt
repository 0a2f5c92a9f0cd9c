/*
 * Bridges a Retrofit call that returns user info to one Observer. A response and a failure both go
 * to MainThreadHelper.dispatchResult, with the unused argument passed as null, so one observer
 * handles either outcome.
 */
package com.torsavex.awesome.usercenter

import androidx.lifecycle.Observer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AutoLoginCallback(val observer: Observer<HttpResult<UserCenter.UserInfo>>) : Callback<HttpResult<UserCenter.UserInfo>> {

    override fun onResponse(call: Call<HttpResult<UserCenter.UserInfo>>, response: Response<HttpResult<UserCenter.UserInfo>>) {
        MainThreadHelper.dispatchResult(response, null, observer)
    }

    override fun onFailure(call: Call<HttpResult<UserCenter.UserInfo>>, t: Throwable) {
        MainThreadHelper.dispatchResult(null, t, observer)
    }
}
