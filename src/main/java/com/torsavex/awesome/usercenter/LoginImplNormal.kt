/*
 * Runs phone-number plus SMS-code login as one shared instance. UI events come in through onEvent,
 * which starts each step and reports progress with numeric state codes. The flow goes
 * requestGuard, then either the SMS request directly or a captcha page whose result comes back
 * through handleCaptcha, then requestSmsCode, and finally loginWithCode once the code is entered.
 * Each network reply passes through MainThreadHelper.dispatchResult to an observer that branches
 * on result.code. The account, token, captchaType and tencentCaptcha fields carry state between
 * the steps, so the guard step has to finish before the SMS request is sent.
 */
package com.torsavex.awesome.usercenter

import android.app.Activity
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import com.torsavex.awesome.usercenter.UserCenter.UserInfo
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 手机号+验证码 方式登陆
 */
class LoginImplNormal private constructor() : BaseLogin() {

    /**
     * Comes from the guard reply and is sent with the SMS request. It stays null until
     * onGuardResult succeeds.
     */
    private var token: String? = null
    private var captchaType: String? = null
    /**
     * Must be non-null before requestSmsCode, which dereferences it with !!. It is set either to a
     * fresh empty instance or from the captcha page data.
     */
    private var tencentCaptcha: ModelCaptchaTencent? = null
    /**
     * These are fields so that the Retrofit callbacks and the getters below use the same observer
     * instances.
     */
    private val guardCallback = Observer<HttpResult<ModelGuard>>(this::onGuardResult)
    private val checkCallback = Observer<HttpResult<String>>(this::onCheckResult)

    override fun getLoginType(): String {
        return "normal"
    }

    /**
     * Dispatches on the event name. data is cast without a check for each event, so a caller that
     * sends the wrong type gets a ClassCastException. Unknown events are ignored.
     */
    override fun <S> onEvent(event: String, data: S) {
        when (event) {
            "page_open" -> {
                track(21000)
                postState(21000)
            }
            "login_normal_click_other" -> {
                notifyState(21004)
            }
            "click_privacy_un_checked" -> {
                notifyStateDetail(
                    21010,
                    LoginState.ErrorInfo("is_check", "0")
                )
            }
            "click_privacy_checked" -> {
                notifyStateDetail(
                    21010,
                    LoginState.ErrorInfo("is_check", "1")
                )
            }
            "cancel" -> {
                // This tracks through UserCenter.instance instead of the inherited track used for
                // page_open. It then reports 21001 before 10001.
                UserCenter.instance.track(21001)
                postState(21001)
                notifyState(10001)
            }
            "set_tips" -> {
                // data.toString() accepts any type, and a null value becomes the text null.
                notifyStateDetail(11000, LoginState.ErrorInfo("0", data.toString()))
            }
            "captcha_sms" -> {
                loginWithCode(data as String)
            }
            "send_response_immediately" -> {
                postState(data as Int)
            }
            "guard" -> {
                requestGuard(data as String)
            }
            "captcha_tencent" -> {
                handleCaptcha(data as String)
            }
            else -> {}
        }
    }

    override fun isEnabled(): Boolean {
        return false
    }

    override fun login(activity: Activity, request: Request, callback: Observer<LoginState>?) {
        // The base class receives activity, request and callback before the UI component is asked
        // to start one-key login.
        super.login(activity, request, callback)
        val localOneKey = UserCenter.instance.config.uiComponent
        localOneKey.startOneKeyLogin(activity, request)
    }

    /**
     * Returns the same observer the guard request uses, so results dispatched elsewhere still
     * reach onGuardResult.
     */
    fun getGuardCallback(): Observer<HttpResult<ModelGuard>> {
        return guardCallback
    }

    fun getCheckCallback(): Observer<HttpResult<String>> {
        return checkCallback
    }

    /**
     * 防刷小卫士
     */
    private fun requestGuard(phone: String) {
        // The phone is stored in account first, because the guard call, the SMS request and the
        // protocol page all read it from there.
        this.account = phone
        UserCenter.instance.track(21100, "phone", phone)
        notifyState(21100)
        // Both failure and response go through dispatchResult to the same guardCallback observer.
        Network.instance.guardCaptcha(account)
            .enqueue(object : Callback<HttpResult<ModelGuard>> {
                override fun onFailure(call: Call<HttpResult<ModelGuard>>, t: Throwable) {
                    MainThreadHelper.dispatchResult(null, t, guardCallback)
                }

                override fun onResponse(
                    call: Call<HttpResult<ModelGuard>>,
                    response: Response<HttpResult<ModelGuard>>
                ) {
                    MainThreadHelper.dispatchResult(response, null, guardCallback)
                }

            })
    }

    /**
     * On code 0, data is asserted non-null, and token and captchaType are saved for
     * requestSmsCode. Status 0 skips the captcha by using an empty ModelCaptchaTencent. Status 1
     * opens guard.toUrl instead of sending the SMS. Any other status only reports 21101.
     */
    private fun onGuardResult(result: HttpResult<ModelGuard>) {
        if (result.code == 0) {
            val guard = result.data!!
            UserCenter.instance
                .track(
                    21101,
                    "phone",
                    account,
                    "status",
                    guard.status
                )
            this.token = guard.token
            this.captchaType = guard.captchaType
            notifyState(21101)
            if (guard.status == 0) {
                this.tencentCaptcha = ModelCaptchaTencent()
                requestSmsCode()
            } else if (guard.status == 1) {
                UserCenter.instance
                    .track(21200, "phone", account, "status", guard.status)
                notifyState(21200)
                val localOneKey = UserCenter.instance.config.uiComponent
                localOneKey.openPrivacyPage(
                    UserCenter.instance.context,
                    guard.toUrl!!,
                    "normal"
                )
            }
        } else {
            UserCenter.instance
                .track(
                    21102,
                    "phone",
                    account,
                    "code", result.code,
                    "message", result.message
                )
            // On an error reply, a null message throws at the !! here.
            notifyStateDetail(
                21102,
                LoginState.ErrorInfo(
                    "guard${result.code}",
                    result.message!!
                )
            )
        }
    }

    /**
     * 腾讯验证码回调
     */
    private fun handleCaptcha(data: String) {
        LogHelper.logInfo("handleCaptcha date=${data}")
        // show defaults to 1 when it is absent, so data without show goes straight to captcha
        // parsing, while -1 and 0 only report states. For example, show 1 with captchaData ret 0
        // sends the SMS request, ret 2 reports 21203, and any other ret does nothing. Any
        // exception inside the block, from malformed JSON or a failed !! check, reports 21204.
        try {
            val jsonObject = JSONObject(data)
            val show = jsonObject.optInt("show", 1)
            if (show == -1) {
                UserCenter.instance.track(21202)
                notifyState(21202)
            } else if (show == 0) {
                UserCenter.instance.track(21201)
                notifyState(21201)
            } else {
                tencentCaptcha = JSON.parseObject<ModelCaptchaTencent>(
                    jsonObject.optString("captchaData"),
                    ModelCaptchaTencent::class.java
                )
                if (tencentCaptcha!!.ret == 0) {
                    // The SMS request is enqueued before 21205 is tracked and reported, and its
                    // reply arrives later through checkCallback.
                    requestSmsCode()
                    UserCenter.instance.track(21205)
                    notifyState(21205)
                } else if (tencentCaptcha!!.ret == 2) {
                    UserCenter.instance.track(21203)
                    notifyState(21203)
                }
            }
        } catch (e: Exception) {
            notifyState(21204)
        }
    }


    /**
     * Needs token and captchaType from the guard step and a non-null tencentCaptcha. appid, ticket
     * and randstr come from the captcha data, or from an empty model when the guard status was 0.
     */
    private fun requestSmsCode() {
        UserCenter.instance.track(21300, "phone", account)
        notifyState(21300)
        Network.instance.checkCaptcha(
            token,
            account,
            captchaType,
            tencentCaptcha!!.appid,
            tencentCaptcha!!.ticket,
            tencentCaptcha!!.randstr
        ).enqueue(object : Callback<HttpResult<String>> {
            override fun onFailure(call: Call<HttpResult<String>>, t: Throwable) {
                MainThreadHelper.dispatchResult(null, t, checkCallback)
            }

            override fun onResponse(
                call: Call<HttpResult<String>>,
                response: Response<HttpResult<String>>
            ) {
                MainThreadHelper.dispatchResult(response, null, checkCallback)
            }
        })
    }

    /**
     * On success, account is asserted non-null and passed to the protocol page. On error, the
     * message is asserted non-null and the detail code is prefixed with check.
     */
    private fun onCheckResult(result: HttpResult<String>) {
        if (result.code == 0) {
            val userCenter = UserCenter.instance
            userCenter.track(21301, "phone", account)
            notifyState(21301)
            val localOneKey = userCenter.config.uiComponent
            localOneKey.openProtocolPage(userCenter.context, account!!)
        } else {
            UserCenter.instance
                .track(
                    21302,
                    "phone",
                    account,
                    "code",
                    result.code,
                    "message",
                    result.message
                )
            notifyStateDetail(
                21302,
                LoginState.ErrorInfo("check${result.code}", result.message!!)
            )
        }
    }

    /**
     * The input is expected as phone,code. For example, p,1234 gives list [p, 1234]. A string with
     * no comma gives a single element, and list[1] then throws ArrayIndexOutOfBoundsException.
     */
    private fun loginWithCode(date: String) {
        val list = date.split(",").toTypedArray()
        val userCenter = UserCenter.instance
        userCenter.track(21400, "phone", list[0], "vCode", list[1])
        notifyState(21400)
        // The observer is built on each call so it captures this attempt's list for failure
        // tracking.
        val feedbackObserver = Observer<HttpResult<UserInfo>> {
            onLoginResult(list, it)
        }
        // Sends loginType 1 and operator 0, with no third-party token, app id, SDK version,
        // request id or keystore.
        Network.instance.login(
            list[0], list[1], userCenter.config.source,
            1, null, 0,
            null, null, null, null
        ).enqueue(object : Callback<HttpResult<UserInfo>> {
            override fun onFailure(call: Call<HttpResult<UserInfo>>, t: Throwable) {
                MainThreadHelper.dispatchResult(null, t, feedbackObserver)
            }

            override fun onResponse(
                call: Call<HttpResult<UserInfo>>,
                response: Response<HttpResult<UserInfo>>
            ) {
                MainThreadHelper.dispatchResult(response, null, feedbackObserver)
            }
        })
    }

    /**
     * Success tracks with account, while failure tracks with list[0], the phone taken from the
     * submitted string.
     */
    private fun onLoginResult(list: Array<String>, result: HttpResult<UserInfo>) {
        LogHelper.logInfo("login get token result, code=${result.code}")
        if (result.code == 0) {
            val userCenter = UserCenter.instance
            userCenter.track(21401, "phone", account)
            // User info is updated and checked before any success state is posted.
            userCenter.updateUserInfo(result.data)
            userCenter.checkUserInfo(result.data)

            postState(21401)
            val errorInfo = LoginState.ErrorInfo("0", "")
            val extra = HashMap<Any, Any>()
            extra["login_type"] = "normal"
            errorInfo.extra = extra
            // The final state 10000 carries login_type normal in its extra map.
            postStateDetail(10000, errorInfo)
            // reset runs 100 ms later, after the success states above have been posted.
            MainThreadHelper.postDelayed(Runnable { reset() }, 100)
        } else {
            UserCenter.instance
                .track(
                    21402, "phone", list[0], "vCode", list[1],
                    "code", result.code, "message", result.message
                )
            notifyStateDetail(
                21402,
                LoginState.ErrorInfo("login${result.code}", result.message!!)
            )
        }
    }

    companion object {
        /**
         * Created once, on first access. The private constructor makes this the only instance, so
         * every login attempt shares its fields.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { LoginImplNormal() }
    }

}
