/*
 * Writes info and error logs through android.util.Log, but only while UserCenter.debug is true.
 * Error logs add the exception's message, or a no-exception note when the exception is null.
 */
package com.torsavex.awesome.usercenter

import android.util.Log

/**
 * 日志辅助类
 */
object LogHelper {
    private var tag = "UserCenter"

    @JvmStatic
    fun logInfo(message: String) {
        if (!UserCenter.debug) {
            return
        }
        Log.i(tag, message)
    }

    @JvmStatic
    fun logError(message: String, exception: Exception?) {
        if (!UserCenter.debug) {
            return
        }
        Log.e(
            "$tag" + "71",
            message + if ((exception != null)) ",Exception:" + exception.message else ",no exception"
        )
    }
}
