/*
 * Helpers for the user-center UI, backed by two pieces of shared state: a Handler on the main
 * looper for queued work, and a per-id table of last click times for debouncing. Pixel sizes and
 * screen width come from the application context's display metrics, not from any one activity.
 * There are also length-only checks for codes and phone numbers.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.SparseArray
import android.view.View

object UiUtils {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The table is keyed by button id, and nothing here ever removes an entry.
     */
    private val lastClickTimes = SparseArray<Long>()

    private var noId = -1

    private fun displayMetrics2(paramContext: Context): DisplayMetrics {
        return paramContext.applicationContext.resources.displayMetrics
    }

    private val isMainThread: Boolean
        get() = Looper.getMainLooper() == Looper.myLooper()

    /**
     * Returns false if the same id was allowed within the last 1000 ms, inclusive. Taps at 0, 600
     * and 1200 ms give true, false, true, because a refused tap does not restart the window.
     */
    fun allowClick(btnID: Int): Boolean {
        val lastClickTime = lastClickTimes.get(btnID)
        if (lastClickTime != null) {
            val now = System.currentTimeMillis()
            if (now - lastClickTime <= 1000) {
                return false
            } else {
                lastClickTimes.put(btnID, System.currentTimeMillis())
                return true
            }
        } else {
            lastClickTimes.put(btnID, System.currentTimeMillis())
            return true
        }
    }

    fun dpToPx(paramContext: Context, paramFloat: Float): Int {
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values; for
        // example, 12dp at density 2.625 is 31.5, plus 0.5 gives 32.
        return (paramFloat * displayMetrics2(paramContext).density + 0.5f).toInt()
    }

    fun getScreenWidth(paramContext: Context): Int {
        return displayMetrics2(paramContext).widthPixels
    }

    fun setFullScreen(activity: Activity) {
        var systemUIVisibility = activity.window.decorView.systemUiVisibility
        // Only layout flags are OR-ed into the existing ones, so content is drawn behind the
        // status bar while the bars stay visible.
        systemUIVisibility = systemUIVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        systemUIVisibility = systemUIVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        activity.window.decorView.systemUiVisibility = systemUIVisibility
    }

    fun isValidCode(code: String): Boolean {
        // Only the length is checked: any six characters pass, digits or not.
        return !TextUtils.isEmpty(code) && code.length == 6
    }

    fun isValidPhone(phone: String?): Boolean {
        // Exactly 11 characters of any kind pass, and null fails.
        return !TextUtils.isEmpty(phone) && phone != null && phone.length == 11
    }

    fun runOnMainThread(runnable: Runnable) {
        // On the main thread the runnable runs before this returns; on any other thread it is
        // queued and runs later.
        if (isMainThread) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    fun post(runnable: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(runnable, delayMillis)
    }

}
