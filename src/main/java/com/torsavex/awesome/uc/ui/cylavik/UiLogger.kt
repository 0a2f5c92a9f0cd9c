/*
 * Writes info-level log messages under a fixed tag, but only while UserCenter.debug is set;
 * callers use the companion's log function.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.util.Log
import com.torsavex.awesome.usercenter.UserCenter

class UiLogger private constructor() {

    companion object LogHelper {
        private var tag = "UserCenterUi"
        private val instance = UiLogger()

        fun log(message: String) {
            if (!UserCenter.debug) {
                return
            }
            Log.i(tag, message)
        }
    }
}
