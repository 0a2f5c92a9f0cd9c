/*
 * Keeps the signed-in user's state for the app and routes login work to pluggable implementations
 * keyed by a login type string. init must run first: it stores the Config, restores the saved user
 * and registers activity lifecycle hooks. start then initialises each implementation and fetches
 * the server's quick-login type into default shared preferences. logout and logoff call Network,
 * report progress codes through a reused LoginState and, on success, clear storage, the user and
 * every implementation. Observers live in a weak list that activities and implementations join.
 */
package com.torsavex.awesome.usercenter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import androidx.collection.ArrayMap
import androidx.lifecycle.Observer
import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable
import java.lang.ref.WeakReference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A single instance reached through the companion's instance; the private constructor prevents
 * other copies.
 */
class UserCenter private constructor() {

    /**
     * One object for the whole process: restore, updates and reset change its fields in place, so
     * references handed out stay current.
     */
    val userInfo = UserInfo()
    val host = "user.usercenter.example"
    var isActive = false
        private set
    /**
     * Both are set only by init; any method that reads them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var config: Config
    lateinit var context: Context

    /**
     * Keyed by each implementation's getLoginType string; registering the same key again replaces
     * the earlier entry.
     */
    private val impls = ArrayMap<String, Provider<BaseLogin>>(8)
    /**
     * Held weakly so that joined activities and implementations can still be collected;
     * addObserver prunes cleared entries.
     */
    private val observers = arrayListOf<WeakReference<Observer<LoginState>>>()
    private var currentActivity: WeakReference<Activity>? = null
    /**
     * Built on first use by getStorage, which reads context, so it also depends on init.
     */
    private var storage: KeyValueStore? = null

    private val lifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Reads config.uiComponent, which must have been set through the builder; an accepted
            // activity is treated as an Observer<LoginState> and joins the weak list.
            if (config.uiComponent.isOneKeyAvailable(activity)) {
                addObserver(activity as Observer<LoginState>)
            }
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            LogHelper.logInfo("activity ${activity.javaClass.name}")
            // Only the most recently resumed activity is kept, weakly, so getCurrentActivity
            // returns null once it has been collected.
            currentActivity = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    private fun setup() {}

    /**
     * Config.loginType reads the type back from the same default preferences, falling back to 6.
     */
    private fun saveLoginTypeConfig(type: Int, expGroup: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        preferences.edit().putInt("key_quick_login_type", type).apply()
        preferences.edit().putString("key_login_type_expgroup", expGroup).apply()
    }

    /**
     * Returns the cached store, or on the first call builds a SharedPrefsStore over context and
     * keeps it.
     */
    private fun getStorage(): KeyValueStore {
        storage?.let {
            return it
        }

        val result = KeyValueStore.SharedPrefsStore(context)
        storage = result
        return result
    }

    /**
     * request.mode is written back, so the caller sees the chosen mode. If nothing is registered
     * under that mode, both the lookup and the call are null-safe and nothing happens.
     */
    fun login(activity: Activity, request: Request, observer: Observer<LoginState>?) {
        if (request.mode == null) {
            // without a requested mode, the last enabled login implementation is used
            impls.filter { it.value.get().isEnabled() }.forEach { request.mode = it.value.get().getLoginType() }
        }

        val impl = impls[request.mode]?.get()
        impl?.login(activity, request, observer)
    }

    /**
     * Reports 40000 before the request, then 40001 on success or 40002 on failure. The app ids of a
     * "weixin" implementation go along when one is registered.
     */
    fun logoff(observer: Observer<LoginState>?) {
        // This one LoginState is sent before the call and again with its final code, so the
        // observer receives the same instance twice.
        val result = LoginState()
        result.code = 40000
        observer?.onChanged(result)
        track(40000, "phone", userInfo.phoneEncrypt)
        val observable =
            Network.instance.invalidateAccount(userInfo.token, userInfo.phoneEncrypt, userInfo.userId, impls["weixin"]?.get()?.getErrorMessage())

        // Only code 0 counts as success: the saved user, the in-memory fields and every
        // implementation are cleared before 40001 is reported. Any other code, for example 7,
        // gives the error key logoff7 with the server message, or none when it is null.
        val resultObserver: Observer<HttpResult<String>> = Observer {
            if (it.code == 0) {
                result.code = 40001
                getStorage().clear()
                userInfo.reset()
                resetAll()
                track(40001)
            } else {
                result.code = 40002
                result.error = LoginState.ErrorInfo("logoff${it.code}", it.message ?: "none")
                track(40002, "code", it.code, "message", it.message)
            }
            observer?.onChanged(result)
        }

        // enqueue runs the call asynchronously, so logoff returns right after 40000 is reported.
        observable.enqueue(object : Callback<HttpResult<String>> {
            override fun onResponse(call: Call<HttpResult<String>>, response: Response<HttpResult<String>>) {
                MainThreadHelper.dispatchResult(response, null, resultObserver)
            }

            override fun onFailure(call: Call<HttpResult<String>>, t: Throwable) {
                MainThreadHelper.dispatchResult(null, t, resultObserver)
            }
        })
    }

    fun logout(observer: Observer<LoginState>?) {
        val result = LoginState()
        // With an empty token nobody is signed in, so 30001 is reported at once with no network
        // call and no clearing. Otherwise the steps follow logoff, using 30000, 30001 and 30002
        // and error keys such as logout7.
        if (TextUtils.isEmpty(userInfo.token)) {
            result.code = 30001
            observer?.onChanged(result)
            return
        }

        result.code = 30000
        observer?.onChanged(result)
        track(30000, "token", userInfo.token)
        val observable = Network.instance.logout(userInfo.token)

        val resultObserver: Observer<HttpResult<String>> = Observer {
            if (it.code == 0) {
                result.code = 30001
                getStorage().clear()
                userInfo.reset()
                resetAll()
                track(30001)
            } else {
                result.code = 30002
                result.error = LoginState.ErrorInfo("logout${it.code}", it.message ?: "none")
                track(30002, "code", it.code, "message", it.message)
            }
            observer?.onChanged(result)
        }

        observable.enqueue(object : Callback<HttpResult<String>> {
            override fun onResponse(call: Call<HttpResult<String>>, response: Response<HttpResult<String>>) {
                MainThreadHelper.dispatchResult(response, null, resultObserver)
            }

            override fun onFailure(call: Call<HttpResult<String>>, t: Throwable) {
                MainThreadHelper.dispatchResult(null, t, resultObserver)
            }
        })
    }

    /**
     * The Provider always returns this same object. A later registration with the same type
     * replaces the earlier one, including LoginImplNormal.
     */
    fun registerImpl(impl: BaseLogin) {
        impls.put(impl.getLoginType(), object : Provider<BaseLogin> {
            override fun get(): BaseLogin = impl
        })
    }

    fun saveDid(did: String) {
        // Empty ids are ignored, so a blank value never overwrites a did already saved under
        // key_did.
        if (TextUtils.isEmpty(did)) {
            return
        }

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        preferences.edit().putString("key_did", did).apply()
    }

    fun updateUserInfo(info: UserInfo?) {
        // from copies nothing unless info has a non-empty token, but the did is handled
        // separately. An info with did d1 and an empty token still saves d1 and sets extraTag,
        // while the user fields stay unchanged.
        userInfo.from(info)
        info?.let {
            if (!TextUtils.isEmpty(info.did)) {
                saveDid(info.did)
                config.extraTag = info.did
            }
        }
        // This overrides any createTime copied by from. The user is persisted under "u" only if a
        // token is held afterwards, which may be the earlier one.
        userInfo.createTime = System.currentTimeMillis()
        if (!TextUtils.isEmpty(userInfo.token)) {
            getStorage().put("u", userInfo)
        }
    }

    fun redirect(from: String, to: String) {
        // Asks the implementation registered under from to log in again toward to; an unknown key
        // does nothing.
        impls[from]?.get()?.relogin(to)
    }

    fun track(key: Int, vararg objects: Any?) {
        val tracker = config.tracker
        // Nothing is uploaded when no tracker is configured.
        if (tracker != null) {
            val map = ArrayMap<String, Any>()
            // objects are read as key/value pairs
            val iterator = objects.toList().iterator()
            while (iterator.hasNext()) {
                val first = iterator.next()
                val second = iterator.next()
                // Entries whose key is not a String or whose value is null are dropped. For
                // example, track(30002, "code", 5, "message", null) uploads key "30002" with
                // {code=5}.
                if (first is String && second != null) {
                    map[first] = second
                }
            }
            tracker.upload(key.toString(), map)
        }
    }

    fun addObserver(observer: Observer<LoginState>) {
        var contains = false
        (observers.size - 1 downTo 0).forEach {
            val ref = observers[it]
            if (ref.get() == null) {
                observers.remove(ref)
            } else if (ref.get() == observer) {
                LogHelper.logInfo("already has $${observer.javaClass.simpleName}")
                contains = true
            }
        }

        if (!contains) {
            LogHelper.logInfo("add observer ${observer.javaClass.simpleName}")
            observers.add(WeakReference(observer))
        }
    }

    /**
     * Reports only the first missing field, in the order userId, userIdShort, token, phoneEncrypt,
     * phone_x. An info with userId set but an empty userIdShort and token reports -10002 alone. A
     * complete info reports nothing.
     */
    fun checkUserInfo(info: UserInfo?) {
        if (info == null) {
            track(-1)
        } else if (TextUtils.isEmpty(info.userId)) {
            track(-10001)
        } else if (TextUtils.isEmpty(info.userIdShort)) {
            track(-10002)
        } else if (TextUtils.isEmpty(info.token)) {
            track(-10003)
        } else if (TextUtils.isEmpty(info.phoneEncrypt)) {
            track(-10004)
        } else if (TextUtils.isEmpty(info.phone_x)) {
            track(-10005)
        }
    }

    fun init(config: Config) {
        // The order matters here. config and context must be set before getDid and getStorage read
        // them. The saved user is restored before isLoggedIn is checked, so config.userInfo is
        // only a fallback when storage held no user with a token.
        this.config = config
        context = config.application.applicationContext
        config.extraTag = getDid(context)
        debug = config.debug
        config.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        userInfo.from(getStorage().get<UserInfo>("u", UserInfo::class.java))
        if (!isLoggedIn() && config.userInfo != null) {
            userInfo.from(config.userInfo)
        }
    }

    fun resetAll() {
        // logout and logoff call this after clearing the user, so each implementation can drop its
        // own state.
        impls.values.forEach { it.get().onDetach() }
    }

    fun getCurrentActivity(): Activity? = currentActivity?.get()

    fun getDid(context: Context): String {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Returns an empty string when no did was ever saved.
        return preferences.getString("key_did", "") ?: ""
    }

    fun requestLoginTypeConfig() {
        // Only code 0 saves anything; missing data falls back to type 6 and an empty group. Any
        // other code or a failure keeps the values saved before. The request reads deviceId, which
        // must have been set through the builder.
        val resultObserver: Observer<HttpResult<LoginTypeConfig>> = Observer {
            if (it.code == 0) {
                val data = it.data
                val type = data?.loginType ?: 6
                val expGroup = data?.expGroup ?: ""
                saveLoginTypeConfig(type, expGroup)
            }
        }
        val observable = Network.instance.getLoginType(config.versionId ?: "", config.deviceId.get(), "Android", config.source.toString())
        observable.enqueue(object : Callback<HttpResult<LoginTypeConfig>> {
            override fun onResponse(call: Call<HttpResult<LoginTypeConfig>>, response: Response<HttpResult<LoginTypeConfig>>) {
                MainThreadHelper.dispatchResult(response, null, resultObserver)
            }

            override fun onFailure(call: Call<HttpResult<LoginTypeConfig>>, t: Throwable) {
                MainThreadHelper.dispatchResult(null, t, resultObserver)
            }
        })
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect addObserver's
     * bookkeeping.
     */
    fun getObserversList(): ArrayList<WeakReference<Observer<LoginState>>> = observers

    fun <T> sendMultiEvent(event: String, data: T) {
        // Goes to the implementation registered under "bind_multi"; nothing happens if none is
        // registered.
        sendEvent("bind_multi", event, data)
    }

    fun <T> sendEvent(mode: String, event: String, data: T) {
        impls[mode]?.get()?.onEvent(event, data)
    }

    fun attachImpls() {
        impls.forEach {
            val impl = it.value.get()
            impl.init(config.application)
            // addObserver accepts only Observer<LoginState>, so every BaseLogin must also act as
            // one.
            addObserver(impl)
        }
    }

    /**
     * Needs init to have run first, because both steps read config.
     */
    fun start() {
        attachImpls()
        requestLoginTypeConfig()
    }

    fun isLoggedIn(): Boolean {
        // Being signed in means only that a non-empty token is held; no expiry is checked.
        return !TextUtils.isEmpty(userInfo.token)
    }

    init {
        // Runs when the lazy instance is created, so LoginImplNormal is registered before any
        // registerImpl call can replace it.
        impls.put(LoginImplNormal.instance.getLoginType(), object : Provider<BaseLogin> {
            override fun get(): BaseLogin = LoginImplNormal.instance
        })
        setup()
    }

    /**
     * Stored through KeyValueStore under "u". The JSONField names give fastjson's keys; userName
     * and phone use its default naming.
     */
    class UserInfo : Serializable {

        fun from(info: UserInfo?) {
            info?.let {
                // A null source, or one without a token, leaves this object unchanged, so a record
                // without a token never replaces a signed-in user.
                if (!TextUtils.isEmpty(info.token)) {
                    this.userName = info.userName
                    this.avatars = info.avatars
                    this.nickname = info.nickname
                    this.userId = info.userId
                    this.userIdShort = info.userIdShort
                    this.phone = info.phone
                    this.phone_x = info.phone_x
                    this.phoneEncrypt = info.phoneEncrypt
                    this.token = info.token
                    this.expiresInterval = info.expiresInterval
                    this.isRegistered = info.isRegistered
                    this.createTime = info.createTime
                    this.did = info.did
                }
            }
        }

        /**
         * Clears the identity and session fields; avatars and nickname are not touched.
         */
        fun reset() {
            userName = ""
            userId = ""
            userIdShort = ""
            phone = ""
            phone_x = ""
            phoneEncrypt = ""
            token = ""
            expiresInterval = 0
            createTime = 0
            isRegistered = false
            did = ""
        }

        @JvmField
        var userName: String? = null

        @JvmField
        @field:JSONField(name = "avatars")
        var avatars = ""

        @JvmField
        @field:JSONField(name = "nickname")
        var nickname = ""

        @JvmField
        @field:JSONField(name = "chd_user_id")
        var userId = ""

        @JvmField
        @field:JSONField(name = "user_id")
        var userIdShort: String? = null

        @JvmField
        var phone = ""

        @JvmField
        @field:JSONField(name = "phone_with_mask")
        var phone_x: String? = null

        @JvmField
        @field:JSONField(name = "phone_encrypt")
        var phoneEncrypt: String? = null

        @JvmField
        @field:JSONField(name = "access_token")
        var token = ""

        @JvmField
        @field:JSONField(name = "expires_in")
        var expiresInterval: Long = 0

        @JvmField
        @field:JSONField(name = "is_registered")
        var isRegistered = false

        /**
         * updateUserInfo sets this to the current time in milliseconds.
         */
        @JvmField
        @field:JSONField(name = "create-time")
        var createTime: Long = 0

        @JvmField
        @field:JSONField(name = "did")
        var did = ""

        override fun toString(): String {
            return "UserInfo{userName='$userName', userId='$userId', userIdShort='$userIdShort', phone='$phone', phone_x='$phone_x', phoneEncrypt='$phoneEncrypt', token='$token', expires=$expiresInterval, createTime=$createTime, did=$did, isRegistered=$isRegistered}"
        }
    }

    /**
     * build does no checks, so uiComponent and deviceId stay unset unless their with methods were
     * called, and reading them then throws.
     */
    class Config(val application: Application) {
        lateinit var appKey: String
        lateinit var appSecret: String
        lateinit var uiComponent: OneKeyLogin
        lateinit var deviceId: Provider<String>
        var source = 0
        var tracker: EventUploader? = null
        var versionId: String? = null
        var useWxLogin = false
        var userInfo: UserInfo? = null
        var debug = false
        var szlmId: Provider<String>? = null
        /**
         * init fills this from the saved did, and updateUserInfo replaces it when a new one
         * arrives.
         */
        var extraTag: String? = null
        var trackEnabled = true
        var loginEnabled = true
        /** The one-key login SDK's secure transport and risk control switches (Jiguang). */
        var isSecureLoginEnabled = false
        var isSecureRiskEnabled = false
        /** The quick-login type the server last configured, 6 until it answers. */
        val loginType: Int
            get() = PreferenceManager.getDefaultSharedPreferences(application).getInt("key_quick_login_type", 6)

        class Builder(application: Application) {
            // Every with method changes this one Config and build returns it, so builder calls
            // made after build still change the built object.
            private val config = Config(application)

            fun withUiComponent(oneKeyComponent: OneKeyLogin): Builder {
                config.uiComponent = oneKeyComponent
                return this
            }

            fun withDeviceId(deviceId: Provider<String>): Builder {
                config.deviceId = deviceId
                return this
            }

            fun withTracker(uploader: EventUploader): Builder {
                config.tracker = uploader
                return this
            }

            fun withSource(source: Int): Builder {
                config.source = source
                return this
            }

            fun withVersionId(version: String): Builder {
                config.versionId = version
                return this
            }

            fun withUseWxLogin(useWxLogin: Boolean): Builder {
                config.useWxLogin = useWxLogin
                return this
            }

            fun withUserInfo(userInfo: UserInfo): Builder {
                config.userInfo = userInfo
                return this
            }

            fun withDebug(debug: Boolean): Builder {
                config.debug = debug
                return this
            }

            fun withAppKey(appKey: String): Builder {
                config.appKey = appKey
                return this
            }

            fun withAppSecret(appSecret: String): Builder {
                config.appSecret = appSecret
                return this
            }

            fun withSzlmId(szlmId: Provider<String>): Builder {
                config.szlmId = szlmId
                return this
            }

            fun withTrackEnabled(enable: Boolean): Builder {
                config.trackEnabled = enable
                return this
            }

            fun withLoginEnabled(enable: Boolean): Builder {
                config.loginEnabled = enable
                return this
            }

            fun build(): Config = config
        }
    }

    companion object {
        @JvmStatic
        val instance: UserCenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UserCenter() }

        @JvmField
        var debug = true

        private var cachedText: String = ""
    }
}
