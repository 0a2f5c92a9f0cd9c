/*
 * Receives each upload outcome: a message, plus an optional SDK code and bytes.
 */
package com.syvetec.android.log.logan

interface LoganCallback {
    fun onUploadResult(bizMsg: String, sdkCode: Int?, sdkData: ByteArray?)
}
