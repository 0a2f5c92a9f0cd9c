package com.torsavex.awesome.usercenter

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.Observer
import retrofit2.Response

object MainThreadHelper {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun getMainHandler(): Handler {
        return mainHandler
    }

    @JvmStatic
    fun <T> dispatchResult(response: Response<HttpResult<T>>?, error: Throwable?,  o: Observer<HttpResult<T>>) {
        // Every outcome reaches the observer exactly once, on the main thread. A successful
        // body is passed through. An HTTP failure or empty body gives -2, for example "error:404".
        // No response gives -1 with the throwable's message, or "unknown".
        runOnMainThread(Runnable {
        if (response != null) {
            if (response.isSuccessful && response.body() != null) {
                o.onChanged(response.body())
            } else {
                o.onChanged(HttpResult(-2,"error:" + response.code(), null))
            }
        } else {
            if (error != null) {
               o.onChanged(HttpResult(-1, error.message, null))
            } else {
                o.onChanged(HttpResult(-1, "unknown", null))
            }
        }
        })
    }


    private fun isOnMainThread(): Boolean {
        return Looper.getMainLooper() === Looper.myLooper()
    }

    @JvmStatic
    fun postDelayed(runnable: Runnable?, delay: Long) {
        if (null != runnable) {
            mainHandler.postDelayed(runnable, delay)
        }
    }

    @JvmStatic
    fun putIfNotEmpty(map: MutableMap<String, Any?>, key: String?, value: Any?) {
        // Skips null or empty keys and null values. An empty-string value is still stored.
        if (!TextUtils.isEmpty(key) && null != value) {
            map[key!!] = value
        }
    }

    @JvmStatic
    fun runOnMainThread(r: Runnable) {
        // On the main thread the runnable runs immediately and synchronously. Otherwise it is
        // queued on the main handler.
        if (isOnMainThread()) {
            r.run()
        } else {
            mainHandler.post(r)
        }
    }


}
