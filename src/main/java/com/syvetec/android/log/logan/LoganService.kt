/*
 * Wraps Logan for this app: it sets up storage and encryption, writes entries and runs the
 * retrieval-and-upload flow. init builds the LoganConfig and hooks protocol status into logD, and
 * write, getLocalInfo and the upload all use that configured Logan. queryRetrievalTask asks the
 * server for tasks for this app id and device id. A response with code 200 passes its task list to
 * LoganRequest.upload. Each per-task upload result then comes back through a LoganCallback that
 * only logs it in debug mode.
 */
package com.syvetec.android.log.logan

import android.content.Context
import android.util.Log
import com.torsavex.awesome.network.fastjson.BaseResponse
import com.syvetec.android.log.CspLog
import com.dianping.logan.Logan
import com.dianping.logan.LoganConfig
import app.device.DeviceInfoManager
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * @Description : Logan服务封装，写日志、上报
 */

object LoganService {
    /**
     * Log tag used by logD and by the error logs in queryRetrievalTask and write.
     */
    const val TAG = "LoganService"

    /**
     * 初始化logan操作
     */
    fun init(context: Context) {
        // If getExternalFilesDir returns null, the second path falls back to the internal files
        // dir.
        val config = LoganConfig.Builder()
            .setCachePath(context.filesDir.absolutePath)
            .setPath((context.getExternalFilesDir(null) ?: context.filesDir).absolutePath + File.separator + "logan_v1")
            .setDay(5)
            .setEncryptKey16("LOGAN_KEY_16BYTE".toByteArray())
            .setEncryptIV16("LOGAN_IV_16BYTES".toByteArray())
            .build()
        // Logan is initialised with five days set through setDay, a cache path in internal
        // storage, and a logan_v1 directory for the log files.
        Logan.init(config)
        Logan.setDebug(CspLog.isDebug())
        // Protocol status goes through logD, so it is only printed when CspLog.isDebug() is true.
        Logan.setOnLoganProtocolStatus { cmd, code -> logD("cmd:" + cmd + ", code:" + code) }
    }

    /**
     * Formatting is skipped entirely outside debug mode. In debug mode even a message with no args
     * goes through String.format.
     */
    fun logD(format: String, vararg args: Any?) {
        if (CspLog.isDebug()) {
            val msg = String.format(format, *args)
            Log.d(TAG, msg)
        }
    }

    /**
     * 读取Logan本地日志信息，key为日志日期
     */
    fun getLocalInfo(): Map<String, Long>? = Logan.getAllFilesInfo()

    /**
     * 查询检索
     */
    fun queryRetrievalTask() {
        // The app id is turned into text with toString and sent together with this device's id.
        LoganRequest.queryRetrievalTask(CspLog.getAppId().toString(),
            DeviceInfoManager.getInstance().deviceId,
            object : Callback<BaseResponse<RetrievalModel>> {
                override fun onFailure(
                    call: Call<BaseResponse<RetrievalModel>>,
                    t: Throwable
                ) {
                    Log.e(TAG, "queryRetrievalTask error:" + Log.getStackTraceString(t))
                }

                override fun onResponse(
                    call: Call<BaseResponse<RetrievalModel>>,
                    response: Response<BaseResponse<RetrievalModel>>
                ) {
                    logD("queryRetrievalTask onResponse:$response")

                    // A non-2xx response, a null body or a null code all stop here without
                    // uploading. For example, a null body gives code -1, which fails the 200
                    // check.
                    if (response.isSuccessful) {
                        val wrap = response.body()
                        val code = wrap?.code ?: -1
                        if (code == 200) {
                            // The list can be null here; LoganRequest.upload then reports
                            // "listIsNullOrEmpty".
                            val list = wrap?.data?.list
                            LoganRequest.upload(
                                CspLog.getAppId().toString(),
                                list,
                                object : LoganCallback {
                                    override fun onUploadResult(
                                        bizMsg: String,
                                        sdkCode: Int?,
                                        sdkData: ByteArray?
                                    ) {
                                        // Kotlin's String(ByteArray) decodes as UTF-8; null bytes
                                        // log as an empty string, and a null sdkCode likewise logs
                                        // as "".
                                        val sdkDataStr = if (sdkData != null) String(sdkData) else ""
                                        logD(
                                            "upload bizMsg:%s,sdkCode:%s,sdkData:%s",
                                            bizMsg,
                                            sdkCode ?: "",
                                            sdkDataStr
                                        )
                                    }
                                })
                        }
                    }
                }

            })
    }

    /**
     * 写入文件
     */
    fun write(code: Int, data: String) {
        // Every write is followed by Logan.f(). Exceptions from either call are logged and never
        // rethrown.
        try {
            // data is the log text and code is passed as Logan's log type.
            Logan.w(data, code)
            Logan.f()
        } catch (e: Exception) {
            Log.e(TAG, "onReceiveMessage error:" + Log.getStackTraceString(e))
        }
    }
}
