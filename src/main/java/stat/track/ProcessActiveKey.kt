/*
 * Holds the fixed key name that callers get for process activity.
 */
package stat.track

object ProcessActiveKey {
    private val PROCESS_ACTIVE_KEY = "processActive"

    fun getProcessActiveKey(): String {
        return PROCESS_ACTIVE_KEY
    }
}
