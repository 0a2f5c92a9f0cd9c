package listener

import com.syvetec.android.log.logan.LoganService

/**
 * Writes lines at minLevel and above into the Logan file, with the level as the log type.
 */
class LoganListener(private val minLevel: Int) : LogListener {
    override fun onLog(lv: Int, tag: String?, message: String?) {
        if (lv >= minLevel) {
            LoganService.write(lv, "[$tag] $message")
        }
    }
}
