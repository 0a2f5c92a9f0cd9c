/*
 * Holds the input for one monitor event, with equality, hashing and a readable form over all five
 * fields.
 */
package com.syvetec.android.apm_common_monitor

class MonitorInputModel(
    val appId: Int?,
    val userid: String?,
    val category: String,
    val timestamp: Long?,
    val extra: Map<String, Any>?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MonitorInputModel) return false

        // Every field takes part, and extra is compared as a map by content, so two inputs built
        // separately with the same values are equal.
        return (this.appId == other.appId) &&
                (this.userid == other.userid) &&
                (this.category == other.category) &&
                (this.timestamp == other.timestamp) &&
                (this.extra == other.extra)
    }

    override fun hashCode(): Int {
        // Null fields contribute 0, and the 31 multiplier runs over the same fields as equals,
        // which keeps the two consistent.
        var result = appId?.hashCode() ?: 0
        result = 31 * result + (userid?.hashCode() ?: 0)
        result = 31 * result + category.hashCode()
        result = 31 * result + (timestamp?.hashCode() ?: 0)
        result = 31 * result + (extra?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The reporter uses this text as the detail when an exception occurs.
        return "InputModel(appId=$appId, userid=$userid, category=$category, timestamp=$timestamp, extra=$extra)"
    }
}
