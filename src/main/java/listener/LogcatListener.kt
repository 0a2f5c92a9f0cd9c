package listener

import android.util.Log

/**
 * Writes lines at minLevel and above to logcat.
 */
class LogcatListener(private val minLevel: Int) : LogListener {
    override fun onLog(lv: Int, tag: String?, message: String?) {
        if (lv >= minLevel) {
            Log.println(lv, tag ?: "", message ?: "")
        }
    }
}
