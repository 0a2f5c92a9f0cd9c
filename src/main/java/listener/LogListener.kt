package listener

/**
 * Receives every line that CspLog's printer formats, with its android.util.Log level.
 */
interface LogListener {
    fun onLog(lv: Int, tag: String?, message: String?)
}
