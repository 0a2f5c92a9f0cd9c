/*
 * Adapts a Retrofit callback for the bind-phone response to a lifecycle Observer. Both outcomes go
 * to MainThreadHelper.dispatchResult: a failure passes a null response with its throwable, and a
 * success passes the response with a null throwable.
 */
package com.torsavex.awesome.uc.login.impl.jiguang.custom

import androidx.lifecycle.Observer
import com.torsavex.awesome.usercenter.HttpResult
import com.torsavex.awesome.usercenter.MainThreadHelper
import com.torsavex.awesome.usercenter.ModelBindPhone
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginImplBindJgcUserInfoCallback internal constructor(
  private val observer: Observer<HttpResult<ModelBindPhone>>,
) : Callback<HttpResult<ModelBindPhone>> {
  override fun onFailure(call: Call<HttpResult<ModelBindPhone>>, t: Throwable) {
    MainThreadHelper.dispatchResult(null, t, observer)
  }
  override fun onResponse(call: Call<HttpResult<ModelBindPhone>>, response: Response<HttpResult<ModelBindPhone>>) {
    MainThreadHelper.dispatchResult(response, null, observer)
  }
}
