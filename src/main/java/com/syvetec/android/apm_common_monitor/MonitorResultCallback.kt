/*
 * Receives a report's outcome; the reporter passes code -2 on local exceptions.
 */
package com.syvetec.android.apm_common_monitor

interface MonitorResultCallback {
    fun onResult(code: Int, message: String, detail: String?)
}
