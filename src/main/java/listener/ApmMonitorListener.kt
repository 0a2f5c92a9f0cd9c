package listener

import android.util.Log
import com.tencent.bugly.crashreport.CrashReport

/**
 * Hands error lines to the crash monitor as caught exceptions.
 */
class ApmMonitorListener : LogListener {
    override fun onLog(lv: Int, tag: String?, message: String?) {
        if (lv >= Log.ERROR) {
            CrashReport.postCatchedException(RuntimeException("[$tag] $message"))
        }
    }
}
