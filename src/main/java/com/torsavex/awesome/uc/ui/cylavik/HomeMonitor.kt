/*
 * Watches the close-system-dialogs broadcast and tells the callback whether the home key, the
 * recent-apps key or the assist gesture was used. register and unregister must be paired on the
 * same context, and a flag keeps one press from being reported twice.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class HomeMonitor(private val mContext: Context, val mKeyFunCallback: KeyFunCallback) {

    private var homeKeyHandled = false

    private val intentFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
    private val receiver = HomeBtnReceiver()

    fun register() {
        mContext.registerReceiver(receiver, intentFilter)
    }

    fun unregister() {
        mContext.unregisterReceiver(receiver)
    }

    interface KeyFunCallback {
        fun home()

        fun recent()

        fun longHome()
    }

    inner class HomeBtnReceiver : BroadcastReceiver() {

        /**
         * Only the first broadcast is handled until a reset, posted with a 300 delay, clears the
         * flag; of two broadcasts 100 apart, only the first reaches the callback. The reason extra
         * is matched by substring, and unknown or absent reasons are ignored.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (!homeKeyHandled && intent.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                homeKeyHandled = true
                val reason = intent.getStringExtra("reason")
                UiLogger.log("reason:$reason")
                if (reason != null) {
                    if (reason.contains("homekey")) {
                        mKeyFunCallback.home()
                    } else if (reason.contains("recentapps")) {
                        mKeyFunCallback.recent()
                    } else if (reason.contains("assist")) {
                        mKeyFunCallback.longHome()
                    }
                }
            }
            UiUtils.post({
                resetKeyHandled()
            }, 300)
        }
        private fun resetKeyHandled() {
            homeKeyHandled = false
        }
    }
}
