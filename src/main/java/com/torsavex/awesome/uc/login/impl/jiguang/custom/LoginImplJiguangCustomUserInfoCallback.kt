/*
 * Adapts a Retrofit callback for the user-info login response to the Observer built in
 * requestUserInfo. Failures reach MainThreadHelper.dispatchResult as a null response with the
 * throwable, and responses arrive with a null throwable.
 */
package com.torsavex.awesome.uc.login.impl.jiguang.custom

import androidx.lifecycle.Observer
import com.torsavex.awesome.usercenter.HttpResult
import com.torsavex.awesome.usercenter.MainThreadHelper
import com.torsavex.awesome.usercenter.UserCenter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginImplJiguangCustomUserInfoCallback internal constructor(
  private val observer: Observer<HttpResult<UserCenter.UserInfo>>,
) : Callback<HttpResult<UserCenter.UserInfo>> {
  override fun onFailure(call: Call<HttpResult<UserCenter.UserInfo>>, t: Throwable) {
    MainThreadHelper.dispatchResult(null, t, observer)
  }
  override fun onResponse(call: Call<HttpResult<UserCenter.UserInfo>>, response: Response<HttpResult<UserCenter.UserInfo>>) {
    MainThreadHelper.dispatchResult(response, null, observer)
  }
}
