package com.syvetec.android.log.logan

/**
 * The log retrieval tasks that the log server has for this device.
 */
class RetrievalModel {
    var list: List<RetrievalTask>? = null
}

class RetrievalTask {
    var logDate: String? = null
    var retrievalId: String? = null

    override fun toString(): String = "RetrievalTask(logDate=$logDate, retrievalId=$retrievalId)"
}
