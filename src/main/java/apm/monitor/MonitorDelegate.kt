/*
 * Forwards a monitoring event to CommonMonitorReporter. The app and user identity from ApmMonitor
 * go in alongside the caller's category, timestamp and extra map, and the reporter's result is
 * logged.
 */
package apm.monitor

import com.syvetec.android.apm_common_monitor.CommonMonitorReporter
import com.syvetec.android.apm_common_monitor.MonitorInputModel
import com.syvetec.android.apm_common_monitor.MonitorResultCallback

import app.apm.ApmMonitor

object MonitorDelegate {

    /**
     * appId and userId are read from ApmMonitor on every report. JvmStatic lets Java call
     * this as a static method.
     */
    @JvmStatic
    fun reportEvent(category: String, timestamp: Long?, extra: Map<String, Any>?) {
        CommonMonitorReporter.report(
            with(ApmMonitor) {
                MonitorInputModel(
                    appId,
                    getUserId(),
                    category,
                    timestamp,
                    extra
                )
            },
            object : MonitorResultCallback {
                // The outcome is only logged: code and model appear in the line, the message is
                // dropped, and nothing reaches the caller.
                override fun onResult(code: Int, message: String, monitorModel: String?) {
                    ApmMonitor.logInfo("CommonMonitorDelegate#onResult code:$code, model:$monitorModel")
                }
            }
        )
    }

}
