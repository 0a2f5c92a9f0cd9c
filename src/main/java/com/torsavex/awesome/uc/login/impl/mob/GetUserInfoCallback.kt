/*
 * Forwards the outcome of a Retrofit bind-phone request to MainThreadHelper.dispatchResult, whose
 * observer stores the result in the given MutableLiveData.
 */
package com.torsavex.awesome.uc.login.impl.mob

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.torsavex.awesome.usercenter.HttpResult
import com.torsavex.awesome.usercenter.MainThreadHelper
import com.torsavex.awesome.usercenter.ModelBindPhone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetUserInfoCallback(
    private val continuation: MutableLiveData<HttpResult<ModelBindPhone>>
) : Callback<HttpResult<ModelBindPhone>> {

    override fun onFailure(call: Call<HttpResult<ModelBindPhone>>, t: Throwable) {
        // No response exists on failure, so only the throwable is passed.
        MainThreadHelper.dispatchResult<ModelBindPhone>(null, t, Observer { continuation.value = it })
    }

    override fun onResponse(
        call: Call<HttpResult<ModelBindPhone>>,
        response: Response<HttpResult<ModelBindPhone>>
    ) {
        // The observer assigns value rather than calling postValue, so it must run on the main
        // thread, because LiveData.setValue throws anywhere else.
        MainThreadHelper.dispatchResult(response, null, Observer { continuation.value = it })
    }
}
