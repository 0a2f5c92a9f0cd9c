/*
 * Runs WeChat sign-in as a chain of screen events. login checks the request for a WeChat token and
 * opens BindPhoneActivity. That screen then calls onEvent: "guard" starts the guard check;
 * "captcha_tencent" passes a captcha result on to the SMS-code check; "wx_bind_phone" binds the
 * phone and stores the signed-in user. requestGuard must succeed before an SMS-code check, because
 * that check sends the account, guardToken and captchaType it stores. Every network call goes
 * through enqueue.
 */
package com.torsavex.awesome.uc.login.impl.weixin

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import com.torsavex.awesome.uc.ui.cylavik.BindPhoneActivity
import com.torsavex.awesome.usercenter.BaseLogin
import com.torsavex.awesome.usercenter.HttpResult
import com.torsavex.awesome.usercenter.LoginState
import com.torsavex.awesome.usercenter.MainThreadHelper
import com.torsavex.awesome.usercenter.ModelBindPhone
import com.torsavex.awesome.usercenter.ModelCaptchaTencent
import com.torsavex.awesome.usercenter.ModelGuard
import com.torsavex.awesome.usercenter.Network
import com.torsavex.awesome.usercenter.Request
import com.torsavex.awesome.usercenter.UserCenter
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 微信登录：the WeChat account's session (request.extraThirdParty: userId, tokenCylavik, appKey)
 * still needs a phone; the bind-phone screen sends the SMS code (guard, captcha, code) and binds
 * the phone to that session, which then is the signed-in user.
 */
class LoginImplWeixin : BaseLogin() {

    /**
     * Set by a successful guard answer and read by requestSmsCode. Until "guard" has succeeded it
     * is null, and null is what checkCaptcha receives.
     */
    private var guardToken: String? = null
    private var captchaType: String? = null

    override fun getLoginType(): String {
        return "weixin"
    }

    override fun isEnabled(): Boolean {
        return UserCenter.instance.config.useWxLogin
    }

    /**
     * Opens the bind-phone screen for the request's WeChat session; without one there is nothing
     * to bind, and the open login screen shows why (11000) and stays.
     */
    override fun login(activity: Activity, request: Request, callback: Observer<LoginState>?) {
        // Called before the token check, so it also runs for a request that is then rejected with
        // 11000.
        super.login(activity, request, callback)
        // Only tokenCylavik is checked, not userId or appKey. A null extraThirdParty counts as
        // missing.
        if (request.extraThirdParty?.get("tokenCylavik") == null) {
            notifyStateDetail(11000, LoginState.ErrorInfo("weixin", "微信授权未完成"))
            return
        }
        val intent = Intent(activity, BindPhoneActivity::class.java)
        // Request is Serializable, so it travels as the "request" extra.
        intent.putExtra("request", request)
        activity.startActivity(intent)
    }

    /**
     * guard, captcha_tencent and wx_bind_phone expect a String value. Names not listed are
     * ignored.
     */
    override fun <T> onEvent(name: String, value: T) {
        when (name) {
            "page_open" -> track(23300, "page", value)
            "cancel" -> {
                track(23305, "page", value)
                notifyState(10001)
            }
            "guard" -> requestGuard(value as String)
            "captcha_tencent" -> handleCaptcha(value as String)
            // "phone,code,userId,token,appKey"
            "wx_bind_phone" -> bindPhone((value as String).split(","))
            else -> {}
        }
    }

    /**
     * The step-specific code goes first, then the same error again under 11000.
     */
    private fun fail(code: Int, error: LoginState.ErrorInfo) {
        notifyStateDetail(code, error)
        // 11000 shows the message on the screen
        notifyStateDetail(11000, error)
    }

    /**
     * Both outcomes go to MainThreadHelper.dispatchResult: a response with a null error, or a null
     * response with the throwable.
     */
    private fun <T> enqueue(call: Call<HttpResult<T>>, observer: Observer<HttpResult<T>>) {
        call.enqueue(object : Callback<HttpResult<T>> {
            override fun onResponse(call: Call<HttpResult<T>>, response: Response<HttpResult<T>>) {
                MainThreadHelper.dispatchResult(response, null, observer)
            }

            override fun onFailure(call: Call<HttpResult<T>>, t: Throwable) {
                MainThreadHelper.dispatchResult(null, t, observer)
            }
        })
    }

    private fun requestGuard(phone: String) {
        // Kept so requestSmsCode sends the same phone with the check.
        account = phone
        // 233050 marks the start of the guard request; 233051 follows on success and 233052 on
        // failure.
        notifyState(233050)
        enqueue(Network.instance.guardCaptcha(phone), Observer<HttpResult<ModelGuard>> { result ->
            val guard = result.data
            // A nonzero code or missing data fails with a code string such as "guard5" for code 5,
            // plus the server message or "".
            if (result.code != 0 || guard == null) {
                fail(233052, LoginState.ErrorInfo("guard${result.code}", result.message ?: ""))
                return@Observer
            }
            guardToken = guard.token
            captchaType = guard.captchaType
            notifyState(233051)
            // Status 1 opens toUrl through the UI component's privacy page. Any other status asks
            // for the code at once with an empty ModelCaptchaTencent, whose appid, ticket and
            // randstr are null.
            if (guard.status == 1) {
                notifyState(233060)
                UserCenter.instance.config.uiComponent.openPrivacyPage(UserCenter.instance.context, guard.toUrl!!, "weixin")
            } else {
                requestSmsCode(ModelCaptchaTencent())
            }
        })
    }

    /**
     * The captcha screen's answer: show -1 failed, 0 closed, else captchaData with ret 0 passed.
     */
    private fun handleCaptcha(data: String) {
        try {
            val json = JSONObject(data)
            // A missing "show" defaults to 1, the passed branch. For example,
            // {"show":1,"captchaData":"{\"ret\":0,...}"} requests the code, while ret 2 only
            // reports 233063.
            when (json.optInt("show", 1)) {
                -1 -> fail(233062, LoginState.ErrorInfo("captcha", "验证失败，请重试"))
                0 -> notifyState(233061)
                else -> {
                    // captchaData is a JSON string nested inside the outer object. Any parse or
                    // read failure lands in the catch and reports 233064 without calling fail.
                    val captcha = JSON.parseObject(json.optString("captchaData"), ModelCaptchaTencent::class.java)
                    if (captcha.ret == 0) {
                        notifyState(233065)
                        requestSmsCode(captcha)
                    } else {
                        notifyState(233063)
                    }
                }
            }
        } catch (e: Exception) {
            notifyState(233064)
        }
    }

    private fun requestSmsCode(captcha: ModelCaptchaTencent) {
        // Sends guardToken, account and captchaType from requestGuard with the captcha fields. A
        // nonzero code fails with 233072 and a "check<code>" string.
        enqueue(Network.instance.checkCaptcha(guardToken, account, captchaType, captcha.appid, captcha.ticket, captcha.randstr),
            Observer<HttpResult<String>> { result ->
                if (result.code == 0) {
                    notifyState(233071)
                } else {
                    fail(233072, LoginState.ErrorInfo("check${result.code}", result.message ?: ""))
                }
            })
    }

    /**
     * Needs at least five comma-separated parts; fewer throw IndexOutOfBoundsException here.
     */
    private fun bindPhone(parts: List<String>) {
        val phone = parts[0]
        val token = parts[3]
        notifyState(23301)
        // Arguments go in event order: phone, code, userId, token, appKey.
        enqueue(Network.instance.bindPhone(phone, parts[1], parts[2], token, parts[4]),
            Observer<HttpResult<ModelBindPhone>> { result ->
                val bound = result.data
                if (result.code != 0 || bound == null) {
                    fail(23303, LoginState.ErrorInfo("bind${result.code}", result.message ?: ""))
                    return@Observer
                }
                val info = UserCenter.UserInfo()
                info.token = token
                // The server's userId wins, and the WeChat userId from the event is the fallback.
                // userIdShort copies the same value.
                info.userId = bound.userId ?: parts[2]
                info.userIdShort = info.userId
                info.phone = phone
                info.phone_x = bound.phoneWithMask
                info.did = bound.did ?: ""
                UserCenter.instance.updateUserInfo(info)
                postState(23302)
                val done = LoginState.ErrorInfo("0", "")
                done.extra = hashMapOf<Any, Any>("login_type" to "weixin")
                // 10000 with login_type "weixin" in extra reports the finished sign-in.
                postStateDetail(10000, done)
                // reset is delayed by 100 ms rather than called here after the posted states.
                MainThreadHelper.postDelayed(Runnable { reset() }, 100)
            })
    }
}
