/*
 * Drives one-key phone login through the Jiguang verification SDK. init starts the SDK, and its
 * success callback runs the same PreLoginRunnable that network changes, the prefetch_num event,
 * onDetach and failure retries also schedule. The prefetch result is held in prefetchStatus and
 * phoneNumber, which login() reads to decide whether to open the authorization page through
 * sendLoginRequest or fall back to normal login. The quick_login_auth event calls loginAuth, and
 * its token goes to the server in requestUserInfo. Outcomes are reported through track and
 * postState and end with reset; init must run first because it sets the lateinit context that the
 * other paths use.
 */
package com.torsavex.awesome.uc.login.impl.jiguang.custom

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.text.TextUtils
import androidx.lifecycle.Observer
import cn.jiguang.api.utils.JCollectionAuth
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.torsavex.awesome.usercenter.BaseLogin
import com.torsavex.awesome.usercenter.HttpResult
import com.torsavex.awesome.usercenter.LogHelper
import com.torsavex.awesome.usercenter.LoginState
import com.torsavex.awesome.usercenter.MainThreadHelper
import com.torsavex.awesome.usercenter.Network
import com.torsavex.awesome.usercenter.Request
import com.torsavex.awesome.usercenter.UserCenter
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID

/**
 * 极光一键登录
 */
class LoginImplJiguangCustom : BaseLogin() {
  /**
   * Read from the JPUSH_APPKEY manifest meta-data in loadAppKey and sent with the server login
   * call; it stays null if the package lookup fails.
   */
  private var appKey: String? = null
  private lateinit var context: Context

  /**
   * Carrier number taken from carrierCodes for the operator reported by a successful prefetch; it
   * stays 0 until CM, CU or CT is seen, and an unknown operator keeps the previous value.
   */
  private var operatorType = 0
  /**
   * Masked number from the last successful prefetch; it is cleared after a failed auth or server
   * login, and its emptiness is what login, isQuickLoginSupported and the network retry check
   * test.
   */
  private var phoneNumber: String? = null

  /**
   * Set just before SDK init so the init callback can report the elapsed interval.
   */
  @Volatile
  private var initStartTime = 0L
  // 1001 初始化中，1002 初始化成功，1003 初始化失败
  @Volatile
  private var statusInit = -1

  // 2001 预取号中，2002 预取号成功，2003 预取号失败
  @Volatile
  private var prefetchStatus = 0
  @Volatile
  private var preLoginStartTime = 0L
  /**
   * Stays -1 until the first prefetch callback, then holds the time that callback finished,
   * whether or not it succeeded; prefetch_num requires a positive value before it measures age.
   */
  @Volatile
  private var prefetchTime = -1L
  /**
   * Counts failed prefetches for the life of the object; only the failure branch of sendPreLogin
   * increments it, and its value limits the scheduled retries.
   */
  private var retryCount = 0
  /**
   * A single shared instance, so removeCallbacks and hasCallbacks on the main handler can find
   * pending prefetch posts.
   */
  private val preLoginRunnable = PreLoginRunnable()

  /**
   * Set when sendLoginRequest opens the authorization page, so page_open can report the time since
   * then; reset returns it to 0.
   */
  @Volatile
  private var pageOpenTime = 0L
  @Volatile
  private var authStartTime = 0L
  @Volatile
  private var userInfoStartTime = 0L
  /**
   * Fixed login type passed to the server login call in requestUserInfo; channel is what
   * getLoginType returns.
   */
  private val loginType = 7
  private var channel: String = "jgc"

  override fun isEnabled(): Boolean {
    return true
  }

  /**
   * context must be assigned first, because setSecureControl, the prefetch started by the init
   * callback and the receiver all use it.
   */
  override fun init(application: Application) {
    context = application

    loadAppKey(application)
    JCollectionAuth.setAuth(application, true)

    JVerificationInterface.setDebugMode(UserCenter.debug)
    JVerificationInterface.setSecureControl(
      context,
      UserCenter.instance.config.isSecureLoginEnabled
    )
    JVerificationInterface.setSecureControl(
      context,
      UserCenter.instance.config.isSecureRiskEnabled
    )

    // The start time and status 1001 are set before JVerificationInterface.init, so the callback
    // interval is measured from here and login() sees init as in progress until the callback
    // arrives.
    initStartTime = System.currentTimeMillis()
    track(22100)
    statusInit = 1001
    JVerificationInterface.init(application) { code, msg ->
      val interval = System.currentTimeMillis() - initStartTime
      val log = String.format(
        Locale.getDefault(),
        "handleInitResult: code is %d, msg is %s, interval is %d",
        code,
        msg,
        interval
      )
      LogHelper.logInfo(log)

      // Only 8000 is treated as success, and it runs a prefetch directly inside the callback; any
      // other code marks 1003 and no prefetch starts from here.
      if (code == 8000) {
        track(22101, "executionTime", interval)
        // 初始化成功后
        statusInit = 1002
        // 进行预取号操作
        preLoginRunnable.run()
      } else {
        track(22102, "executionTime", interval, "code", code, "msg", msg)
        statusInit = 1003
      }
    }

    // Lets a failed or number-less prefetch be retried when a connectivity broadcast arrives.
    val intentFilter = IntentFilter()
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
    val receiver = NetworkChangeReceiver()
    context.registerReceiver(receiver, intentFilter)
  }

  /**
   * super.onEvent runs first for every event; names not matched below do nothing further here.
   */
  override fun <T> onEvent(event: String, data: T) {
    super.onEvent(event, data)
    when (event) {
      "click_privacy_checked" -> {
        notifyStateDetail(
          22311,
          LoginState.ErrorInfo(
            "is_check",
            "1",
          )
        )
      }

      "click_privacy_un_checked" -> {
        notifyStateDetail(
          22311,
          LoginState.ErrorInfo(
            "is_check",
            "0",
          )
        )
      }

      "page_open" -> {
        // Reports the time since sendLoginRequest set pageOpenTime.
        track(22303, "executionTime", System.currentTimeMillis() - pageOpenTime)
        notifyState(22303)
      }

      "quick_login_auth" -> {
        track(22400)
        notifyState(22400)
        authStartTime = System.currentTimeMillis()

        // Requests the auth token with a 10000 ms timeout; the result goes to
        // handleLoginAuthResult, which uses authStartTime, set just before, for the interval.
        JVerificationInterface.loginAuth(context, 10000) { code, token, operator, _ ->
          handleLoginAuthResult(code, token, operator)
        }
      }

      "cancel" -> {
        LogHelper.logInfo("jiguang login click close")

        // 点击了授权页的取消按钮
        cancelLogin()
      }

      "send_response_immediately" -> {
        // data must be an Int here, otherwise the cast throws ClassCastException.
        postState(data as Int)
      }

      "prefetch_num" -> {
        // Re-prefetches only when the last prefetch succeeded and finished more than 300000 ms
        // ago; for example, success at 0 and this event at 310000 posts a new prefetch, while a
        // failed or never-run prefetch is left to the other retry paths.
        val time = (System.currentTimeMillis() - prefetchTime).toInt()
        if (prefetchStatus == 2002
          && prefetchTime > 0
          && time > 5 * 60 * 1000
        ) {
          // 已经超过 5 分钟，重新预取号
          MainThreadHelper.runOnMainThread(preLoginRunnable)
        }
      }
    }
  }

  override fun getLoginType(): String {
    return channel
  }

  override fun onDetach() {
    // Schedules a prefetch 100 ms after detach; sendPreLogin itself returns early if the user is
    // logged in or a prefetch is already running.
    MainThreadHelper.postDelayed({ sendPreLogin() }, 100)
  }

  /**
   * Only a missing package is caught, and in that case appKey stays null.
   */
  private fun loadAppKey(context: Context) {
    try {
      val packageManager = context.packageManager
      val applicationInfo = packageManager.getApplicationInfo(
        context.packageName,
        PackageManager.GET_META_DATA
      )

      val metaData = applicationInfo.metaData
      appKey = metaData.getString("JPUSH_APPKEY")
    } catch (ignore: PackageManager.NameNotFoundException) {
    }
  }

  /**
   * 是否支持一键登录
   */
  fun isQuickLoginSupported(): Boolean {
    // Requires SDK init success, device eligibility and a number from a prefetch; a failed auth or
    // server login clears phoneNumber, so this returns false until the next successful prefetch.
    return JVerificationInterface.isInitSuccess() && JVerificationInterface.checkVerifyEnable(context)
      // 预取号是否成功
      && !TextUtils.isEmpty(phoneNumber)
  }

  /**
   * True only when a current activity exists and the configured UI component reports one-key login
   * available for it; the fallback paths call relogin("normal") only when this is false.
   */
  private fun isTopPageSupported(): Boolean {
    val activity = UserCenter.instance.getCurrentActivity()
    LogHelper.logInfo("top is ${activity?.javaClass?.name ?: "null"}")
    return activity != null && UserCenter.instance.config.uiComponent.isOneKeyAvailable(activity)
  }

  private inner class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      LogHelper.logInfo("NetworkChange")
      val connManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      val activeNetworkInfo = connManager.activeNetworkInfo
      // With no active network nothing is retried until a later broadcast.
      if (activeNetworkInfo == null) {
        return
      }

      // On Q and above, a retry is skipped when a prefetch is already queued on the main handler;
      // older versions cannot make that check and always go to retryPreLoginIfNeeded.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val hasCallbacks = MainThreadHelper.getMainHandler().hasCallbacks(preLoginRunnable)
        if (!hasCallbacks) {
          retryPreLoginIfNeeded()
        }
      } else {
        retryPreLoginIfNeeded()
      }
    }

    /**
     * Retries only after a failed prefetch, or after a success that left phoneNumber empty (as
     * happens after a failed auth or server login); a prefetch in progress or with a number is
     * left alone.
     */
    fun retryPreLoginIfNeeded() {
      if (prefetchStatus == 2003
        || (prefetchStatus == 2002
          && TextUtils.isEmpty(phoneNumber)
          )
      ) {
        MainThreadHelper.postDelayed(preLoginRunnable, 100)
      }
    }
  }

  private inner class PreLoginRunnable : Runnable {
    override fun run() {
      sendPreLogin()
    }
  }

  /**
   * Every prefetch starts here; the logged-in and in-progress guards stop the many callers (init,
   * receiver, onDetach, retries, prefetch_num) from starting duplicate attempts.
   */
  private fun sendPreLogin() {
    track(22204,
      "statusPrefetch", prefetchStatus,
      "isLogin", UserCenter.instance.isLoggedIn(),
    )

    if (UserCenter.instance.isLoggedIn()) {
      return
    }

    if (prefetchStatus == 2001) {
      return
    }

    LogHelper.logInfo(
      String.format(
        Locale.getDefault(),
        "send pre login: retryCount is %d, statusPrefetch is %d",
        retryCount,
        prefetchStatus
      )
    )

    // Each prefetch attempt gets a new uuid.
    uuid = UUID.randomUUID().toString()

    // Marked in progress before the SDK call, so any sendPreLogin that arrives before the callback
    // returns at the 2001 guard.
    prefetchStatus = 2001
    track(22200, "retryCount", retryCount)
    preLoginStartTime = System.currentTimeMillis();

    JVerificationInterface.clearPreLoginCache(context)
    JVerificationInterface.preLogin(context, 10000) { code, content, operator, securityNum, operatorReturn ->
      val interval = System.currentTimeMillis() - preLoginStartTime
      // Stamped for both outcomes, so prefetch_num measures age from the last finished attempt.
      prefetchTime = System.currentTimeMillis()
      val log = String.format(
        Locale.getDefault(),
        "handlePreLogin: code is %d, content is %s, operator is %s, securityNum is %s, interval is %d",
        code,
        content,
        operator,
        securityNum,
        interval
      )
      LogHelper.logInfo(log)

      if (code == 7000) {
        prefetchStatus = 2002
        track(
          22201,
          "executionTime", interval,
          "retryCount", retryCount
        )

        phoneNumber = securityNum
        // An operator string not in carrierCodes leaves operatorType unchanged.
        val carrierType = carrierCodes[operator]
        if (carrierType != null) {
          operatorType = carrierType
        }
        // If a login is already waiting with a live activity and callback, the authorization page
        // opens now instead of waiting for another login call.
        sendRequestIfReady()
      } else {
        prefetchStatus = 2003
        track(22202,
          "executionTime", interval,
          "code", code,
          "content", content,
          "retryCount", retryCount,
          "operatorReturn", operatorReturn
        )
        // For requests that allow other login modes, a failed prefetch falls back to normal login
        // through the base relogin, which skips this class's relogin override.
        if (request?.isOnlyQuickLogin == false && !isTopPageSupported()) {
          track(22211)
          super.relogin("normal")
        }
        reset()

        // The post-increment compares the old count, so failures seen with retryCount 0 through 5
        // schedule a retry after the new count × 10000 ms; for example, 2 becomes 3 and waits
        // 30000 ms, while a failure seen at 6 or more schedules nothing here.
        if (retryCount++ <= 5) {
          MainThreadHelper.postDelayed(preLoginRunnable, retryCount * 10_000L)
        }
      }
    }
  }

  private fun sendRequestIfReady() {
    // Copied to locals so the null checks and get() each use one snapshot of the reference.
    val activityRef = this.activityRef
    val callbackRef = this.callbackRef
    // A missing or cleared activity or callback means no login is waiting, so a successful
    // prefetch only stores the number.
    if (activityRef == null || callbackRef == null) {
      return
    }

    val activity = activityRef.get()
    val callback = callbackRef.get()
    if (activity == null || callback == null) {
      return
    }
    LogHelper.logInfo("preLogin ok, send request")
    sendLoginRequest()
    track(22210)
  }

  private fun handleLoginAuthResult(code: Int, token: String?, operator: String?) {
    val interval = System.currentTimeMillis() - authStartTime
    // The token is masked only on success; on failure the same parameter is logged as-is and
    // tracked as msg.
    val log = String.format(
      Locale.getDefault(),
      "code is %d, token is %s, operator is %s, interval is %d",
      code,
      // 成功时 token 为登录凭证，不写入日志
      if (code == 6000) "***" else token,
      operator,
      interval
    )
    LogHelper.logInfo(log)

    if (code == 6000) {
      track(22401, "executionTime", interval)

      userInfoStartTime = System.currentTimeMillis()
      // The token is asserted non-null on success and is sent together with operatorType from the
      // last prefetch.
      requestUserInfo(token!!, operatorType)
    } else {
      // 失败
      track(22402,
        "executionTime", interval,
        "code", code,
        "msg", token
      )
      postState(22402)

      // Pending prefetch posts are dropped; clearing phoneNumber in the 50 ms task then lets the
      // network receiver and login() schedule a new prefetch.
      MainThreadHelper.getMainHandler().removeCallbacks(preLoginRunnable)
      MainThreadHelper.postDelayed({
        if (request?.isOnlyQuickLogin == false && !isTopPageSupported()) {
          request?.phone = null
          super.relogin("normal")
        }
        phoneNumber = null
        reset()
      }, 50)
    }
  }

  /**
   * Clears only the timing fields after the base reset; prefetch state and phoneNumber are kept.
   */
  override fun reset() {
    super.reset()

    pageOpenTime = 0
    authStartTime = 0
    userInfoStartTime = 0
  }

  override fun login(activity: Activity, request: Request, callback: Observer<LoginState>?) {
    super.login(activity, request, callback)
    request.hasTitleMargin = true

    LogHelper.logInfo("send request, isSupportQuickLogin=" + isQuickLoginSupported() + ",statusPrefetch=" + prefetchStatus + ",phoneNumber=" + phoneNumber)
    track(22700,
      "statusInit", statusInit,
      "isSupport", JVerificationInterface.checkVerifyEnable(context),
      "statusPrefetch", prefetchStatus,
      "phoneNumber", phoneNumber
    )

    // The detail for state 0 carries prefetch progress: 2001 maps to "2", 2002 to "3", 2003 to
    // "4", and anything else (0 before any prefetch) to "1"; pre_number_status is "1" without a
    // number and "3" with one.
    val errorInfo = LoginState.ErrorInfo(
      "0",
      ""
    )

    val extra = HashMap<Any, Any>()
    if (prefetchStatus == 2001) {
      extra["pre_number_progress_status"] = "2"
    } else if (prefetchStatus == 2002) {
      extra["pre_number_progress_status"] = "3"
    } else if (prefetchStatus == 2003) {
      extra["pre_number_progress_status"] = "4"
    } else {
      extra["pre_number_progress_status"] = "1"
    }

    if (TextUtils.isEmpty(phoneNumber)) {
      extra["pre_number_status"] = "1"
    } else {
      extra["pre_number_status"] = "3"
    }

    errorInfo.extra = extra
    postStateDetail(0, errorInfo)

    track(22300)
    // Quick login goes ahead unless the device is ineligible, the prefetch failed, or it succeeded
    // without a number; for example, status 2002 with an empty phoneNumber goes to the fallback
    // branch.
    if (JVerificationInterface.checkVerifyEnable(context)
      // 预取号未失败
      && prefetchStatus != 2003
      // 预取号成功时需已取到号码
      && (prefetchStatus != 2002 || !TextUtils.isEmpty(phoneNumber))
    ) {
      // While init (1001) or a prefetch (2001) is still running nothing is sent here; the prefetch
      // success callback reaches sendRequestIfReady and opens the page then.
      if (statusInit != 1001) {
        if (prefetchStatus != 2001) {
          sendLoginRequest()
        }
      }
    } else {
      // 不支持一键登录或预取号失败，稍后重新预取号
      if (prefetchStatus == 2003 || (prefetchStatus == 2002 && TextUtils.isEmpty(phoneNumber))) {
        // Schedules a prefetch 500 ms later for the same two cases that retryPreLoginIfNeeded
        // checks.
        MainThreadHelper.postDelayed(preLoginRunnable, 500)
      }

      if (this.request?.isOnlyQuickLogin == false && !isTopPageSupported()) {
        super.relogin("normal")
      }
      reset()
    }
  }

  /**
   * 发送一键登录请求
   */
  private fun sendLoginRequest() {
    // Returns without opening anything when isTopPageSupported() is true.
    if (isTopPageSupported()) {
      return
    }

    pageOpenTime = System.currentTimeMillis()
    val phone = phoneNumber
    if (phone != null) {
      request?.phone = phone
      request?.operator = operatorType

      // request is asserted non-null; phone and operator are copied onto it before the UI
      // component starts authorization.
      UserCenter.instance.config.uiComponent.startAuthorization(context, request!!)
    } else {
      if (request?.isOnlyQuickLogin == false && !isTopPageSupported()) {
        super.relogin("normal")
      }
    }
  }

  /**
   * Moves the number into phoneMask and clears phone before the base relogin; the internal
   * fallbacks call super.relogin directly, so they skip these updates and the 22302 report.
   */
  override fun relogin(mode: String) {
    request?.phone = null
    request?.phoneMask = phoneNumber
    request?.operator = operatorType
    request?.isFromQuick = true

    super.relogin(mode)
    postState(22302)
    track(22302)
  }

  /**
   * Reports 22301 and then 10001, and resets; prefetch state stays, so a later login can reuse the
   * number.
   */
  private fun cancelLogin() {
    LogHelper.logInfo("jiguang login request cancel")
    track(22301)

    postState(22301)
    postState(10001)
    reset()
  }

  /**
   * Sends the SDK token to the server; the reply reaches the observer below through the callback
   * adapter and MainThreadHelper.
   */
  private fun requestUserInfo(
    token: String,
    operatorType: Int
  ) {
    track(22500)
    val observer = Observer<HttpResult<UserCenter.UserInfo>> { result ->
      LogHelper.logInfo("get user info result, code=${(result.code)}, msg=${(result.message)}")

      val interval = System.currentTimeMillis() - userInfoStartTime
      // Code 0 is success: the user info is stored and checked, and 10000 is posted with
      // login_type half_direct for dialog UI or full_direct otherwise.
      if (result.code == 0) {
        // 一键登录
        UserCenter.instance.updateUserInfo(result.data)
        UserCenter.instance.checkUserInfo(result.data)

        track(22501, "executionTime", interval)
        postState(22501)

        val errorInfo = LoginState.ErrorInfo(
          "0",
          ""
        )
        val map = HashMap<Any, Any>()
        map["login_type"] = if (request?.isDialogUi == true) {
          "half_direct"
        } else {
          "full_direct"
        }
        errorInfo.extra = map
        postStateDetail(10000, errorInfo)
        reset()
      } else {
        track(22502, "code", result.code, "msg", result.message, "executionTime", interval)
        postStateDetail(22502, LoginState.ErrorInfo("login${result.code}", result.message!!))

        // Failure is handled like a failed auth: after 50 ms, fall back to normal login when
        // allowed, then clear phoneNumber and reset.
        MainThreadHelper.postDelayed({
          if (request?.isOnlyQuickLogin == false && !isTopPageSupported()) {
            request?.phone = null
            super.relogin("normal")
          }
          phoneNumber = null
          reset()
        }, 50)
      }
    }

    // Arguments are positional; only source, loginType, appKey, operatorType and token are
    // supplied, and the rest are null.
    Network.instance
      .login(
        null,
        null,
        UserCenter.instance.config.source,
        loginType,
        appKey,
        operatorType,
        token,
        null,
        null,
        null
      )
      .enqueue(LoginImplJiguangCustomUserInfoCallback(observer))
  }

  companion object {
    /**
     * Maps the operator string from the prefetch to operatorType; it is filled once in the init
     * block.
     */
    private val carrierCodes: MutableMap<String?, Int?> = LinkedHashMap()

    init {
      carrierCodes["CM"] = 1
      carrierCodes["CU"] = 2
      carrierCodes["CT"] = 3
    }
  }
}
