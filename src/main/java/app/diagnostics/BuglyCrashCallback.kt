/*
 * Hooks Bugly's crash handling to forward each crash's type, message and stack, plus device
 * identifiers from ChannelStore, as a "bugly_crash" event to MonitorDelegate before handing
 * control back to the base callback.
 */
package app.diagnostics

import app.channel.ChannelStore
import apm.monitor.MonitorDelegate
import com.syvetec.android.log.CspLog
import com.tencent.bugly.crashreport.CrashReport
import java.util.HashMap

class BuglyCrashCallback(sdkInitTS: Long) : CrashReport.CrashHandleCallback() {

    private val startTime = sdkInitTS

    override fun onCrashHandleStart(crashType: Int, errorType: String?, errorMessage: String?, errorStack: String?): MutableMap<String, String>? {
        // Taken before logging and map building, so the reported event time is as close to the
        // crash as this callback gets.
        val currentTime = System.currentTimeMillis()
        CspLog.getTaggedPrinterByName("CrashMonitor").debug("onCrashHandleStart crashType:$crashType, errorType:$errorType, message:$errorMessage, stack:$errorStack")

        try {
            val map = HashMap<String, String>()
            map["crashType"] = crashType.toString()
            // Null strings become "" so every key is present in the map.
            map["errorType"] = errorType ?: ""
            map["errorMessage"] = errorMessage ?: ""
            map["errorStack"] = errorStack ?: ""
            val channelStore = ChannelStore
            map["guid"] = channelStore.channel.guid
            map["smId"] = channelStore.channel.smId
            map["oaid"] = channelStore.channel.oaId
            MonitorDelegate.reportEvent("bugly_crash", currentTime, map)
        } catch (e: Exception) {
            // reporting failures must not disturb crash handling
        }
        // The map built above goes only to MonitorDelegate; Bugly receives whatever the base class
        // returns.
        return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack)
    }
}
