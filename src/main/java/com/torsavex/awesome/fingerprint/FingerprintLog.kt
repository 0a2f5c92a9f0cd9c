package com.torsavex.awesome.fingerprint

import com.syvetec.android.log.CspLog

/**
 * Log lines of the fingerprint reader, through CspLog.
 */
object FingerprintLog {
    private const val TAG = "Fingerprint"

    fun debug(format: String, vararg args: Any?) = CspLog.getTaggedPrinterByName(TAG).debug(format, *args)

    fun error(format: String, vararg args: Any?) = CspLog.getTaggedPrinterByName(TAG).error(format, *args)
}
