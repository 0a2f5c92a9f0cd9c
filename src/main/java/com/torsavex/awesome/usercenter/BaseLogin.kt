/*
 * Base class for one login method. login() stores the request, a weak reference to the activity
 * and the caller's observer, and registers that observer with UserCenter. Subclasses report
 * progress in one of two ways: notifyState/notifyStateDetail run at once on the calling thread,
 * while postState/postStateDetail queue the work on the main thread. Both write one shared
 * LoginState and pass it to every still-reachable observer that UserCenter holds. onChanged reacts
 * to incoming states by scheduling reset(), which drops the stored references. relogin() replays
 * the stored request in another mode, and track() appends common fields to tracking events.
 */
package com.torsavex.awesome.usercenter

import android.app.Activity
import android.app.Application
import androidx.lifecycle.Observer
import java.lang.ref.WeakReference

abstract class BaseLogin : Observer<LoginState> {

    companion object

    protected var account: String? = null
    protected var request: Request? = null
    protected var activityRef: WeakReference<Activity>? = null
    protected var callbackRef: WeakReference<Observer<LoginState>>? = null
    var uuid: String? = null
    /**
     * The same LoginState object is reused for every notification, so a later call overwrites the
     * fields that observers saw earlier.
     */
    private val state: LoginState = LoginState()
    private var tip: String = ""
    private var errorMessage: String = ""

    abstract fun getLoginType(): String
    abstract fun isEnabled(): Boolean
    open fun onDetach() {}

    open fun getErrorMessage(): String {
        return errorMessage
    }

    // 接到某登录态返回时，此处统一处理
    override fun onChanged(response: LoginState) {

        LogHelper.logInfo("Login ${getLoginType()} onChanged ${response.code}")

        // 单个登录完成（不管是否成功），默认执行一次重置，用于清理回调
        when (response.code) {
            // Only code 10000 triggers cleanup, and reset() is queued on the main handler 50 ms
            // later instead of running inside this callback.
            10000 -> MainThreadHelper.postDelayed(Runnable { reset() }, 50L)
        }
    }

    /**
     * Undoes what login() stored. Because both references are cleared, relogin() does nothing
     * until login() runs again.
     */
    protected open fun reset() {
        callbackRef?.clear()
        callbackRef = null
        activityRef?.clear()
        activityRef = null
        request = null
        state.request = null
        state.code = -1
        uuid = null
    }

    // 此处实现统一发起登录逻辑（与uuid无关）
    open fun login(activity: Activity, request: Request, callback: Observer<LoginState>?) {
        this.request = request

        activityRef = WeakReference(activity)

        // A null callback leaves callbackRef unset, which also makes relogin() a no-op.
        callback?.apply {
            callbackRef = WeakReference(callback)
            UserCenter.instance.addObserver(callback)
        }

        state.request = this.request
    }

    /**
     * 设置回调
     * @param code
     *
     */
    @Synchronized
    protected fun notifyState(code: Int) {
        notifyStateDetail(code, null)
    }

    /**
     * 设置回调
     * @param code
     *
     */
    @Synchronized
    protected fun notifyStateDetail(code: Int, errorInfo: LoginState.ErrorInfo?) {
        // Observers run on the caller's thread while this instance's lock is held.
        state.code = code
        state.error = errorInfo

        for (weakRef in UserCenter.instance.getObserversList()) {
            weakRef.get()?.onChanged(state)
        }
    }

    /**
     * 设置回调
     * @param code
     *
     */
    @Synchronized
    protected fun postState(code: Int) {
        postStateDetail(code, null)
    }

    /**
     * 设置回调
     * @param code
     *
     */
    @Synchronized
    protected fun postStateDetail(code: Int, errorInfo: LoginState.ErrorInfo?) {
        // The lock covers only the posting itself. The shared state is written when the main
        // looper runs the runnable, and each run overwrites the state just before its own delivery
        // loop.
        MainThreadHelper.postDelayed(Runnable {
            state.code = code
            state.error = errorInfo

            for (weakRef in UserCenter.instance.getObserversList()) {
                weakRef.get()?.onChanged(state)
            }
        }, 0L)
    }

    open fun init(application: Application) {}

    // 统一事件处理交给子类实现
    open fun <T> onEvent(name: String, value: T) {}

    // 再次登录
    open fun relogin(mode: String) {
        // The mode is set on a copy, so the stored request keeps its own mode. The new login
        // starts only if both the activity and the callback are still reachable.
        val request = this.request?.clone()
        request?.mode = mode
        if (activityRef != null && callbackRef != null) {
            val activity = activityRef!!.get()
            val callback = callbackRef!!.get()
            if (activity != null && callback != null) {
                UserCenter.instance.login(activity, request!!, callback)
            }
        }
    }

    // 此处实现统一追踪内容
    open fun track(type: Int, vararg args: Any?) {
        // A Collection argument is spread into its items, and any other argument, null included,
        // is added as it is. For example, ("a", listOf(1, 2)) becomes ["a", 1, 2].
        val eventParam: MutableList<Any?> = ArrayList()
        for (arg in args) {
            if (arg is Collection<*>) {
                for (item in arg!!) {
                    eventParam.add(item)
                }
            } else {
                eventParam.add(arg)
            }
        }

        // 附带追踪统一信息
        eventParam.add("ucVersion")
        eventParam.add("71")
        uuid?.apply {
            eventParam.add("uuid")
            eventParam.add(this)
        }
        request?.apply {
            eventParam.add("uiMode")
            eventParam.add(if (this.isDialogUi) 1 else 0)
        }
        // Each entry of the request's extra map is appended as a key followed by its value.
        request?.apply {
            extra?.apply {
                for (entry in this.entries) {
                    eventParam.add(entry.key)
                    eventParam.add(entry.value)
                }
            }
        }
        // Exceptions from UserCenter.track are caught here and do not propagate out of track().
        try {
            UserCenter.instance.track(type, *eventParam.toTypedArray())
        } catch (e: Exception) {

        }
    }
}
