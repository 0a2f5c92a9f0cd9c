/*
 * Drives a one-key phone login on top of Mob SecVerify. At init it registers a connectivity
 * receiver and starts a pre-verify (number prefetch), and each result updates the volatile
 * prefetchStatus, the masked phone and the operator code. login() reads that shared state to
 * either wait for a running prefetch, open the authorization UI, or fall back to the normal login
 * through BaseLogin.relogin. The UI reports back through onEvent: "quick_login_auth" runs
 * SecPure.verify, its token goes to Network.login, and the server's user info either finishes the
 * login or triggers a fallback. Failed or stale prefetches are retried by one shared
 * RetryPreLoginTask, posted on the main handler from the failure path, login(), network changes
 * and onDetach.
 */
package com.torsavex.awesome.uc.login.impl.mob

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils

import androidx.lifecycle.Observer

import com.torsavex.awesome.usercenter.BaseLogin
import com.torsavex.awesome.usercenter.HttpResult
import com.torsavex.awesome.usercenter.LogHelper
import com.torsavex.awesome.usercenter.LoginState
import com.torsavex.awesome.usercenter.MainThreadHelper
import com.torsavex.awesome.usercenter.Network
import com.torsavex.awesome.usercenter.Request
import com.torsavex.awesome.usercenter.UserCenter
import com.torsavex.awesome.usercenter.UserCenter.UserInfo
import com.mob.MobSDK
import com.mob.secverify.SecPure
import com.mob.secverify.common.callback.OperationCallback
import com.mob.secverify.common.exception.VerifyException
import com.mob.secverify.pure.entity.PreVerifyResult
import com.mob.secverify.pure.entity.VerifyResult
import com.mob.tools.utils.DH

import java.util.Locale
import java.util.UUID

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 基于 Mob SecVerify 的一键登录实现：先预取号，再根据预取号状态决定走快捷登录还是降级登录
 */
class LoginImplMob : BaseLogin() {
    /**
     * Holds the Application passed to init; isQuickLoginAvailable reads it, so that getter must
     * not run before init.
     */
    private lateinit var context: Context
    /**
     * Masked number from the last successful prefetch; both fallbacks clear it, and an empty value
     * makes supportsQuickLogin false.
     */
    private var phone: String? = null
    /**
     * Operator code from operatorCodes (1, 2 or 3); it stays 0 until a prefetch reports a known
     * operator and keeps its old value for unknown names.
     */
    private var operator: Int = 0
    /**
     * Read from manifest meta-data, or from MobSDK when the package lookup fails; sent with the
     * server login call.
     */
    private var appKey: String? = null
    private var storyValue: String? = null
    /**
     * 0：默认状态，未调用 pre-login
     * 2001：调用 pre-login，但未成功且无错误
     * 2002：pre-login 成功
     * 2003：调用 pre-login，返回错误
     */
    @Volatile
    private var prefetchStatus: Int = 0
    /**
     * Time of the last prefetch result, -1 until the first one; the "prefetch_num" event compares
     * it against a five-minute window.
     */
    @Volatile
    private var preLoginTime: Long = -1
    /**
     * Start stamps for each stage; each is subtracted from the current time to give the
     * executionTime values sent with track.
     */
    @Volatile
    private var preVerifyStartTime: Long = 0
    @Volatile
    private var verifyStartTime: Long = 0
    @Volatile
    private var userInfoStartTime: Long = 0
    @Volatile
    private var initTime: Long = 0
    @Volatile
    private var requestStartTime: Long = 0
    /**
     * Counts failed prefetches and decides both whether another retry is allowed and how long the
     * next delay is.
     */
    private var retryCount: Int = 0
    /**
     * A single shared instance, so removeCallbacks and hasCallbacks on the main handler can find a
     * pending retry.
     */
    private val retryRunnable = RetryPreLoginTask()
    private val platformId = 6
    private var platformName: String = "mob"

    override fun getLoginType(): String = "mob"

    override fun isEnabled(): Boolean = true

    /**
     * 物理按键或关闭按钮触发的取消登录
     */
    private fun cancelLogin() {
        // Reports the cancel code and then 10001, then clears the per-request timestamps through
        // reset.
        LogHelper.logInfo("mob login request cancel")
        track(22301)
        postState(22301)
        postState(10001)
        this.reset()
    }

    /**
     * If the package lookup throws NameNotFoundException, appKey falls back to MobSDK.getAppkey()
     * and storyValue stays null.
     */
    private fun readMetaData(context: Context) {
        var appInfo: ApplicationInfo?
        try {
            appInfo =
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            appKey = appInfo.metaData.getString("Mob-AppKey")
            storyValue = appInfo.metaData.getString("KEY_STORY_VALUE")
        } catch (e: PackageManager.NameNotFoundException) {
            appKey = MobSDK.getAppkey()
        }
    }

    /**
     * 发起预取号请求
     */
    private fun startPreLogin() {
        // Used from init; unlike preLoginIfNeeded, it checks neither login state nor whether a
        // prefetch is already running.
        track(
            22204,
            "statusPrefetch",
            prefetchStatus,
            "isLogin",
            UserCenter.instance.isLoggedIn()
        )
        val msg =
            String.format(Locale.getDefault(), "send pre login: retryCount is %d, statusPrefetch is %d", retryCount, prefetchStatus)
        LogHelper.logInfo(msg)

        // Each attempt gets a fresh uuid, and the status moves to INIT so that login() waits
        // instead of opening the UI while this call is in flight.
        uuid = UUID.randomUUID().toString()
        prefetchStatus = PREFETCH_STATUS_INIT
        track(22200, "retryCount", retryCount)
        preVerifyStartTime = System.currentTimeMillis()
        SecPure.preVerify(object : OperationCallback<PreVerifyResult> {
            override fun onComplete(data: PreVerifyResult?) {
                // A null result calls nothing, which leaves prefetchStatus at INIT.
                data?.let {
                    handlePreLoginResult(SDK_SUCCESS, "", it.operator, it.securityPhone, JSONObject())
                }
            }

            override fun onFailure(e: VerifyException?) {
                e?.apply {
                    val obj = JSONObject().apply {
                        put("extra", extraDesc)
                    }
                    // Failures pass the SDK error code and message with an empty operator and
                    // number, so handlePreLoginResult takes its failure branch unless the code
                    // equals SDK_SUCCESS.
                    handlePreLoginResult(code, message, "", "", obj)
                }
            }
        }, true)
    }

    /**
     * Exchanges the verify token for user info. Both the Retrofit failure and the response go to
     * MainThreadHelper.dispatchResult with the same observer, which calls handleUserInfoResult.
     */
    private fun getUserInfo(token: String, operator: Int, sessionId: String?) {
        val observer = Observer<HttpResult<UserInfo>> {
            handleUserInfoResult(it)
        }
        track(22500)
        Network.instance
            .login(
                null, null, UserCenter.instance.config.source,
                platformId, appKey, operator,
                token, getSdkVersion(),
                sessionId, storyValue
            )
            .enqueue(object : Callback<HttpResult<UserInfo>> {
                override fun onFailure(call: Call<HttpResult<UserInfo>>, t: Throwable) {
                    MainThreadHelper.dispatchResult(null, t, observer)
                }

                override fun onResponse(
                    call: Call<HttpResult<UserInfo>>,
                    response: Response<HttpResult<UserInfo>>
                ) {
                    MainThreadHelper.dispatchResult(response, null, observer)
                }
            })
    }

    private fun handleUserInfoResult(result: HttpResult<UserInfo>) {
        // userInfoStartTime is set just before getUserInfo is called in handleQuickLoginResult.
        val executionTime = System.currentTimeMillis() - userInfoStartTime
        LogHelper.logInfo("get user info result, code=${result.code}, msg=${result.message}")
        // Code 0 means success; any other code is reported as 22502 and followed by preFallback.
        if (result.code == 0) {
            UserCenter.instance.updateUserInfo(result.data)
            UserCenter.instance.checkUserInfo(result.data)

            track(22501, "executionTime", executionTime)
            postState(22501)
            postStateDetail(10000, LoginState.ErrorInfo("0", "").apply {
                extra = hashMapOf<Any, Any>().apply {
                    // A null request counts as not a dialog, which gives full_direct.
                    val needDialog = request?.isDialogUi ?: false
                    if (needDialog) {
                        put("login_type", "half_direct")
                    } else {
                        put("login_type", "full_direct")
                    }
                }
            })
            reset()
        } else {
            track(
                22502,
                "code",
                result.code,
                "msg",
                result.message,
                "executionTime",
                executionTime
            )
            // result.message!! throws if the server returned no message along with a failure code.
            postStateDetail(
                22502,
                LoginState.ErrorInfo("login${result.code}", result.message!!)
            )
            // The fallback runs 50 ms later on the main thread rather than inline.
            MainThreadHelper.postDelayed({
                preFallback()
            }, 50)
        }
    }

    /**
     * 获取用户信息失败时降级到普通登录
     */
    private fun preFallback() {
        // Full login opens only when a request exists, its isOnlyQuickLogin is exactly false (null
        // counts as quick-only here), and the top activity cannot host the one-key UI.
        var needFull: Boolean
        if (request == null) {
            needFull = false
        } else {
            needFull = request?.isOnlyQuickLogin == false
            if (needFull) {
                needFull = !isTopActivitySupported()
            }
        }
        if (needFull) {
            request?.phone = null
            // Calls BaseLogin.relogin directly, so this class's override, which copies phone into
            // phoneMask and posts 22302, is skipped.
            super.relogin("normal")
        }
        // Clearing phone makes the next login() treat the prefetch as unusable until a new one
        // succeeds.
        phone = null
        this.reset()
    }

    /**
     * 根据预取号结果而判断如何处理
     */
    private fun handlePreLoginResult(
        code: Int,
        content: String?,
        operator: String,
        securityNum: String,
        operatorReturn: JSONObject
    ) {
        // Takes the time since preVerifyStartTime before preLoginTime is overwritten with now.
        val preInterval = System.currentTimeMillis() - preVerifyStartTime
        preLoginTime = System.currentTimeMillis()
        val message = String.format(
            Locale.getDefault(), "handlePreLogin: code is %d, content is %s, operator is %s, " +
                    "securityNum is %s, interval is %d", code, content, operator, securityNum, preInterval
        )
        LogHelper.logInfo(message)
        if (code == SDK_SUCCESS) {
            prefetchStatus = PREFETCH_STATUS_SUCCESS
            track(
                22201,
                "executionTime", preInterval,
                "retryCount", retryCount
            )
            phone = securityNum
            // Maps the SDK operator name through operatorCodes; for example "CUCC" gives 2, while
            // an unlisted name leaves operator unchanged.
            operatorCodes[operator]?.apply {
                this@LoginImplMob.operator = this
            }
            // If a login() is waiting on this prefetch, this call continues it.
            sendRequestIfReady()
        } else {
            prefetchStatus = PREFETCH_STATUS_FAIL
            track(
                22202,
                "executionTime", preInterval,
                "code", code,
                "content", content,
                "retryCount", retryCount,
                "operatorReturn", operatorReturn
            )
            var needFull: Boolean
            // With no pending request nothing is opened, and only the retry below runs.
            request?.apply {
                if (isOnlyQuickLogin == false) {
                    needFull = !isTopActivitySupported()
                } else {
                    needFull = false
                }
                if (needFull) {
                    track(22211)
                    // super here is BaseLogin, reached from inside the apply block, so this
                    // class's relogin override is not used.
                    super.relogin("normal")
                }
            }
            // 预取号失败，按重试次数递增延迟后重试
            this.reset()
            // Post-increment means the check uses the old count and the delay uses the new one. A
            // count of 0 passes and waits 10,000 ms, 5 passes and waits 60,000 ms, and 6 stops, so
            // there are at most six delayed retries.
            if (retryCount++ <= 5) {
                MainThreadHelper.postDelayed(retryRunnable, 10 * 1000 * retryCount.toLong())
            }

        }
    }

    /**
     * On success the caller passes the SDK's opToken as msg, its operator as opToken and its token
     * as token; msg is masked as *** in the log only on success.
     */
    private fun handleQuickLoginResult(code: Int, msg: String, opToken: String, token: String) {
        val executionTime = System.currentTimeMillis() - verifyStartTime
        val message = String.format(
            Locale.getDefault(),
            "code is %d, token is %s, operator is %s, interval is %d",
            code,
            if (code == VERIFY_SUCCESS) "***" else msg,
            opToken,
            executionTime
        )
        LogHelper.logInfo(message)
        if (code == VERIFY_SUCCESS) {
            track(22401, "executionTime", executionTime)
            // 获取用户信息
            userInfoStartTime = System.currentTimeMillis()
            // msg (the opToken) is sent as the token and the token argument as sessionId; the
            // operator comes from the last prefetch.
            getUserInfo(msg, operator, token)
        } else {
            track(22402, "executionTime", executionTime, "code", code, "msg", msg)
            postState(22402)
            //取消重试
            MainThreadHelper.getMainHandler().removeCallbacks(retryRunnable)
            MainThreadHelper.postDelayed({
                quickFallback()
            }, 50)
        }
    }

    /**
     * 快捷登录发生错误时降级到普通登录
     */
    private fun quickFallback() {
        // Makes the same decision as preFallback: full login only with a request whose
        // isOnlyQuickLogin is false and an unsupported top activity. Then phone is cleared and
        // state is reset.
        var needFull: Boolean
        if (request == null) {
            needFull = false
        } else {
            needFull = request?.isOnlyQuickLogin == false
            if (needFull) {
                needFull = !isTopActivitySupported()
            }
        }
        if (needFull) {
            request?.phone = null
            super.relogin("normal")
        }
        phone = null
        this.reset()
    }

    /**
     * 交由一键登录实现检查当前顶部 Activity
     */
    private fun isTopActivitySupported(): Boolean {
        val top = UserCenter.instance.getCurrentActivity()
        LogHelper.logInfo("top is ${top?.javaClass?.name ?: "null"}")
        // A missing current activity counts as unsupported, which allows a full-login fallback.
        return top != null && UserCenter.instance.config.uiComponent.isOneKeyAvailable(top)
    }

    private fun sendRequestIfReady() {
        // Both references must exist and still resolve; if either is missing or collected, the
        // prefetched number is only kept for the next login().
        if (this.activityRef != null && this.callbackRef != null) {
            val activity = this.activityRef?.get() as Activity?
            @Suppress("UNCHECKED_CAST")
            val observer = this.callbackRef?.get() as Observer<LoginState>?
            if (activity != null && observer != null) {
                //发起登录请求使用，这里业务可能有问题啊
                // 我们先用着
                LogHelper.logInfo("preLogin ok, send request")
                startPhoneLogin()
                track(22210)
            }
        }
    }

    /**
     * 按需调用预取号
     */
    private fun preLoginIfNeeded() {
        track(
            22204,
            "statusPrefetch",
            prefetchStatus,
            "isLogin",
            UserCenter.instance.isLoggedIn()
        )
        // Logged-in users get no prefetch.
        if (!UserCenter.instance.isLoggedIn()) {
            // 根据状态判断是否重试预取号
            if (prefetchStatus != PREFETCH_STATUS_INIT) {
                val msg =
                    String.format(Locale.getDefault(), "send pre login: retryCount is %d, statusPrefetch is %d", retryCount, prefetchStatus)
                LogHelper.logInfo(msg)

                uuid = UUID.randomUUID().toString()
                prefetchStatus = PREFETCH_STATUS_INIT
                track(22200, "retryCount", retryCount)
                preVerifyStartTime = System.currentTimeMillis()
                SecPure.preVerify(object : OperationCallback<PreVerifyResult> {
                    override fun onComplete(data: PreVerifyResult?) {
                        data?.let {
                            handlePreLoginResult(SDK_SUCCESS, "", it.operator, it.securityPhone, JSONObject())
                        }
                    }

                    override fun onFailure(e: VerifyException?) {
                        e?.apply {
                            val obj = JSONObject().apply {
                                put("extra", extraDesc)
                            }
                            handlePreLoginResult(code, message, "", "", obj)
                        }
                    }
                }, true)
            }
        }
    }

    /**
     * 实际上是进行弹窗登录
     */
    private fun startPhoneLogin() {
        if (isTopActivitySupported()) {
            return
        }
        requestStartTime = System.currentTimeMillis()
        // With a number, the request gets it together with the operator from the same prefetch
        // before authorization starts; request!! throws if no request is set.
        phone?.let {
            request?.phone = it
            request?.operator = operator
            // 需要保证取号时运营商一致
            UserCenter.instance.config.uiComponent.startAuthorization(context, request!!)
        } ?: run {
            // Without a number, full login opens only when isOnlyQuickLogin is false and the top
            // activity is unsupported.
            request?.apply {
                if (isOnlyQuickLogin == false) {
                    if (!isTopActivitySupported()) {
                        super.relogin("normal")
                    }
                }
            }
        }
    }

    fun getSdkVersion(): String {
        return MobSDK.SDK_VERSION_NAME
    }

    /**
     * Returns false for an absent SIM. Otherwise it calls getMobileDataEnabled on
     * ConnectivityManager by reflection, and any exception leaves the result false.
     */
    fun hasSimAndMobileData(context: Context): Boolean {
        var result = false
        try {
            val tm = DH.SyncMtd.getSystemServiceSafe(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (tm.simState == TelephonyManager.SIM_STATE_ABSENT) {
                LogHelper.logInfo("NO SIM")
                return false
            } else {
                result = DH.SyncMtd.invokeInstanceMethod(context.getSystemService(Context.CONNECTIVITY_SERVICE), "getMobileDataEnabled") as Boolean
            }
        } catch (t: Exception) {
            LogHelper.logError("", t)
        }
        return result
    }

    /**
     * Only a confirmed SIM_STATE_ABSENT gives false; any exception is swallowed and reported as a
     * SIM being present.
     */
    fun hasSimCard(context: Context): Boolean {
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (TelephonyManager.SIM_STATE_ABSENT == telephonyManager.simState) {
                LogHelper.logInfo("NO SIM")
                return false
            }
        } catch (t: Throwable) {
        }

        return true
    }

    /**
     * Handles UI events after BaseLogin has seen them; "page_open" measures from the
     * requestStartTime set in startPhoneLogin.
     */
    override fun <T> onEvent(event: String, data: T) {
        super.onEvent(event, data)
        when (event) {
            "page_open" -> {
                track(22303, "executionTime", System.currentTimeMillis() - requestStartTime)
                notifyState(22303)
            }
            "click_privacy_checked" -> {
                notifyStateDetail(22311, LoginState.ErrorInfo("is_check", "1"))
            }
            "click_privacy_un_checked" -> {
                notifyStateDetail(22311, LoginState.ErrorInfo("is_check", "0"))
            }
            "cancel" -> {
                LogHelper.logInfo("mob login click close")
                this.cancelLogin()
            }
            "quick_login_auth" -> {
                track(22400)
                notifyState(22400)
                verifyStartTime = System.currentTimeMillis()
                // verifyStartTime is set before the call so handleQuickLoginResult can compute the
                // verify duration.
                SecPure.verify(object : OperationCallback<VerifyResult> {
                    override fun onComplete(data: VerifyResult?) {
                        data?.let {
                            handleQuickLoginResult(VERIFY_SUCCESS, it.opToken, it.operator, it.token)
                        }
                    }

                    override fun onFailure(e: VerifyException?) {
                        e?.let {
                            // Failures send the SDK code, which is treated as failure unless it
                            // equals VERIFY_SUCCESS.
                            handleQuickLoginResult(it.code, it.message ?: "", "", "")
                        }
                    }
                })
            }
            "send_response_immediately" -> {
                // data must be an Int here; any other type throws ClassCastException.
                postState(data as Int)
            }
            "prefetch_num" -> {
                // 预取号成功超过 5 分钟则重新预取号
                val diff = (System.currentTimeMillis() - preLoginTime).toInt()
                // 300,000 ms is five minutes. preLoginTime > 0 skips the initial -1, and the retry
                // runs on the main thread.
                if (prefetchStatus == PREFETCH_STATUS_SUCCESS && preLoginTime > 0 && diff > 5 * 60 * 1000) {
                    MainThreadHelper.runOnMainThread(retryRunnable)
                }
            }
        }
    }

    /**
     * 初始化 SDK、监听网络变化并发起预取号
     */
    override fun init(application: Application) {
        // context is set first because isQuickLoginAvailable depends on it; the pre-verify timeout
        // is 10,000 ms.
        this@LoginImplMob.context = application
        readMetaData(application)
        initTime = System.currentTimeMillis()
        track(22100)
        MobSDK.submitPolicyGrantResult(true)
        SecPure.setPreVerifyTimeout(10 * 1000L)
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // The receiver stays registered on the Application and calls scheduleRetryIfNeeded on each
        // connectivity broadcast that has an active network.
        application.registerReceiver(NetworkChangeReceiver(), intentFilter)
        // 发起预取号请求
        startPreLogin()
    }

    override fun onDetach() {
        // 0.1.times(1000) is 100 ms, so preLoginIfNeeded runs 100 ms after detach.
        MainThreadHelper.postDelayed({
            preLoginIfNeeded()
        }, 0.1.times(1000).toLong())
    }

    override fun reset() {
        // Clears the stage timestamps on top of BaseLogin's reset; prefetchStatus, phone and
        // retryCount are left as they are, so a later login can reuse the prefetch.
        super.reset()
        userInfoStartTime = 0
        verifyStartTime = 0
        requestStartTime = 0
    }

    fun supportsQuickLogin(): Boolean {
        // Needs a SIM, mobile data enabled and a non-empty prefetched number.
        return isQuickLoginAvailable && !TextUtils.isEmpty(phone)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    val isQuickLoginAvailable: Boolean
        get() = hasSimCard(context) && hasSimAndMobileData(context)

    /**
     * 发起登录，根据预取号状态决定直接弹出快捷登录、等待预取号完成或降级登录
     */
    override fun login(activity: Activity, request: Request, observer: Observer<LoginState>?) {
        // super.login runs before any branch below reads request, activityRef or callbackRef.
        super.login(activity, request, observer)
        request.hasTitleMargin = true
        LogHelper.logInfo("send request, isSupportQuickLogin=${supportsQuickLogin()},statusPrefetch=$prefetchStatus,phoneNumber=$phone")
        track(
            22700,
            "statusInit",
            1002,
            "isSupport",
            supportsQuickLogin(),
            "statusPrefetch",
            prefetchStatus,
            "phoneNumber",
            this.phone
        )
        postStateDetail(0, LoginState.ErrorInfo("0", "").apply {
            extra = hashMapOf<Any, Any>().apply {
                // Maps prefetchStatus to a progress flag: INIT gives "2", SUCCESS gives "3", FAIL
                // gives "4", and the initial 0 gives "1".
                when {
                    prefetchStatus == PREFETCH_STATUS_INIT -> {
                        put("pre_number_progress_status", "2")
                    }
                    prefetchStatus == PREFETCH_STATUS_SUCCESS -> {
                        put("pre_number_progress_status", "3")
                    }
                    prefetchStatus == PREFETCH_STATUS_FAIL -> {
                        put("pre_number_progress_status", "4")
                    }
                    else -> {
                        put("pre_number_progress_status", "1")
                    }
                }
                if (phone.isNullOrEmpty()) {
                    put("pre_number_status", "1")
                } else {
                    put("pre_number_status", "3")
                }
            }
        })
        track(22300)
        // The quick path needs device support, a status other than FAIL, and a non-empty number if
        // the status is SUCCESS. For example, INIT returns and waits for handlePreLoginResult,
        // while 0 goes to startPhoneLogin, which has no number yet and falls back.
        if (isQuickLoginAvailable && prefetchStatus != PREFETCH_STATUS_FAIL && (
                    prefetchStatus != PREFETCH_STATUS_SUCCESS ||
                            !phone.isNullOrEmpty()
                    )
        ) {
            if (prefetchStatus == PREFETCH_STATUS_INIT) {
                // 当前已经在预取号中，等预取号完成即可
                return
            }
            startPhoneLogin()
        } else {
            // && binds tighter than ||, so this retries after 500 ms on FAIL, or on SUCCESS with
            // no number.
            if (prefetchStatus == PREFETCH_STATUS_FAIL || prefetchStatus == PREFETCH_STATUS_SUCCESS && phone.isNullOrEmpty()) {
                // 预取号失败，重新发起预取号请求
                MainThreadHelper.postDelayed(retryRunnable, 500)
            }
            var needFull: Boolean
            if (this@LoginImplMob.request == null) {
                needFull = false
            } else {
                needFull = this@LoginImplMob.request?.isOnlyQuickLogin == false
                if (needFull) {
                    needFull = !isTopActivitySupported()
                }
            }
            if (needFull) {
                super.relogin("normal")
            }
            this.reset()
        }
    }

    /**
     * Moves the prefetched number into phoneMask, clears phone and marks the request as coming
     * from quick login before delegating to BaseLogin.
     */
    override fun relogin(mode: String) {
        request?.phone = null
        request?.phoneMask = phone
        request?.operator = operator
        request?.isFromQuick = true
        super.relogin(mode)
        postState(22302)
        track(22302)
    }

    /**
     * 网络变化时按需重试预取号
     */
    private inner class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LogHelper.logInfo("NetworkChange")
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            if (networkInfo != null) {
                // hasCallbacks needs API 29, so below Q a retry is scheduled without this check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // 已有待执行的重试则不再重复安排
                    if (MainThreadHelper.getMainHandler().hasCallbacks(retryRunnable)) {
                        return
                    }
                }
                scheduleRetryIfNeeded()
            }
        }

        /**
         * Uses the same condition as login(): FAIL, or SUCCESS with an empty number, schedules the
         * retry after 100 ms.
         */
        fun scheduleRetryIfNeeded() {
            if (prefetchStatus == PREFETCH_STATUS_FAIL || prefetchStatus == PREFETCH_STATUS_SUCCESS && phone.isNullOrEmpty()) {
                MainThreadHelper.postDelayed(retryRunnable, 100)
            }
        }
    }

    /**
     * 重试预取号请求任务
     */
    private inner class RetryPreLoginTask : Runnable {
        override fun run() {
            // Goes through preLoginIfNeeded, so retries respect the login state and any prefetch
            // already in flight.
            preLoginIfNeeded()
        }
    }


    companion object {
        /**
         * Values stored in prefetchStatus, which holds 0 before any pre-verify.
         */
        private const val PREFETCH_STATUS_INIT = 2001
        private const val PREFETCH_STATUS_SUCCESS = 2002
        private const val PREFETCH_STATUS_FAIL = 2003
        /**
         * Codes handed to the result handlers: the success callbacks pass SDK_SUCCESS for
         * pre-verify and VERIFY_SUCCESS for verify, and failures pass the SDK's own code.
         */
        private const val SDK_SUCCESS = 7000
        private const val VERIFY_SUCCESS = 6000

        /**
         * Maps the SDK operator name to the numeric operator code sent to the server and to the
         * authorization UI.
         */
        private val operatorCodes: MutableMap<String, Int> = LinkedHashMap()

        init {
            operatorCodes["CMCC"] = 1
            operatorCodes["CUCC"] = 2
            operatorCodes["CTCC"] = 3
        }
    }
}
