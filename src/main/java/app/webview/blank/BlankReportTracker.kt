/*
 * Turns a blank-page detection result, passed in as a loosely typed map, into a WebBlankTrack and
 * reports it, gated by an APM task switch. BlankReportTracker implements BlankChecker.Reporter, so
 * the checker calls report with its message. The method returns early when the "webBlank" task is
 * off or the map is null or empty. Otherwise it copies each known key into the builder, builds the
 * track, reports it and logs it.
 */
package app.webview.blank

import app.apm.ApmMonitor
import app.track.WebBlankTrack
import tech.cylavik.component.webviewbridge.blank.BlankChecker

class BlankReportTracker : BlankChecker.Reporter {
    override fun report(message: Map<Any, Any>?) {
        // This is checked before the map is read, so nothing is built while the task is off.
        if (!ApmMonitor.isTaskEnabled("webBlank")) {
            return
        }
        if(message == null || message.isEmpty()) return
        // Any exception from building, reporting or logging is caught and dropped, so report never
        // throws back into the checker.
        try{
            // A field is used only if its key exists and its value has exactly the boxed type
            // tested; otherwise the default "", 0 or 0F is used. For example, "code" sent as a
            // Long 5 fails the Int test and becomes 0. Some keys feed differently named setters:
            // "resumeEndTime" goes to setBlankResumeTime2 and "totalMemoryFree" goes to
            // setMemoryFree2.
            val track = WebBlankTrack.WebBlankTrackBuilder()
                .setUrl(if (message.containsKey("url") && message["url"] is String) message["url"] as String else "")
                .setCode(if (message.containsKey("code") && message["code"] is Int) message["code"] as Int else 0)
                .setMessage(if (message.containsKey("message") && message["message"] is String) message["message"] as String else "")
                .setBlankDetectStartTime(if (message.containsKey("detectStartTime") && message["detectStartTime"] is Long) message["detectStartTime"] as Long else 0)
                .setBlankDetectMethod(if (message.containsKey("detectMethod") && message["detectMethod"] is String) message["detectMethod"] as String else "")
                .setBlankDetectResult(if (message.containsKey("detectResult") && message["detectResult"] is String) message["detectResult"] as String else "")
                .setBlankDetectEndTime(if (message.containsKey("detectEndTime") && message["detectEndTime"] is Long) message["detectEndTime"] as Long else 0)
                .setBlankResumeTime2(if (message.containsKey("resumeEndTime") && message["resumeEndTime"] is Long) message["resumeEndTime"] as Long else 0)
                .setBlankResumeResult2(if (message.containsKey("resumeResult") && message["resumeResult"] is Int) message["resumeResult"] as Int else 0)
                .setCpuAppUtilization2(if (message.containsKey("appCpuUtilization") && message["appCpuUtilization"] is Float) message["appCpuUtilization"] as Float else 0F)
                .setCpuTotalUtilization2(if (message.containsKey("totalCpuUtilization") && message["totalCpuUtilization"] is Float) message["totalCpuUtilization"] as Float else 0F)
                .setMemoryAppUse2(if (message.containsKey("appMemoryUse") && message["appMemoryUse"] is Long) message["appMemoryUse"] as Long else 0)
                .setMemoryTotal2(if (message.containsKey("totalMemory") && message["totalMemory"] is Long) message["totalMemory"] as Long else 0)
                .setMemoryFree2(if (message.containsKey("totalMemoryFree") && message["totalMemoryFree"] is Long) message["totalMemoryFree"] as Long else 0)
                .setActiveWebviewCount2(if (message.containsKey("activeWebviewCount") && message["activeWebviewCount"] is Int) message["activeWebviewCount"] as Int else 0)
                .setSessionId2(if (message.containsKey("sessionId") && message["sessionId"] is String) message["sessionId"] as String else "")
                .build3()
            track.report()
            // This runs after report, so the log line appears only when reporting returned without
            // throwing.
            ApmMonitor.logDebug(String.format("[WebBlank] BlankReporter track:%s", track))
        }catch (e: Exception){
        }

    }
}
