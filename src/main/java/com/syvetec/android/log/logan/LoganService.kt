package com.syvetec.android.log.logan

import android.content.Context
import android.util.Log
import com.torsavex.awesome.network.fastjson.BaseResponse
import com.syvetec.android.log.CspLog
import com.dianping.logan.a_2
import com.dianping.logan.b_2
import app.device.DeviceInfoManager
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * @Description : Logan服务封装，写日志、上报
 */

object LoganService {
    const val TAG = "LoganService"

    /**
     * 初始化logan操作
     */
    fun init(context: Context) {
        // If getExternalFilesDir returns null, the second path is built as the text "null"
        // followed by "/logan_v1".
        val config = b_2.b_3()
            .b(context.filesDir.absolutePath)
            .f(context.getExternalFilesDir(null)?.absolutePath + File.separator + "logan_v1")
            .c(5)
            .e("LOGAN_KEY_16BYTE".toByteArray())
            .d("LOGAN_IV_16BYTES".toByteArray())
            .a()
        a_2.c(config)
        // This passes the value of CspLog.isDebug at init time. A later change is not passed on
        // here.
        a_2.g(CspLog.isDebug)
        a_2.h { cmd, code -> logD("cmd:" + cmd + ", code:" + code) }
    }

    /**
     * Formatting runs only in debug. A literal % in the format must be written %% or String.format
     * fails.
     */
    fun logD(format: String, vararg args: Any?) {
        if (CspLog.isDebug) {
            val msg = String.format(format, *args)
            Log.d(TAG, msg)
        }
    }

    /**
     * 读取Logan本地日志信息，key为日志日期
     */
    fun getLocalInfo(): Map<String, Long>? = a_2.b()

    /**
     * 查询检索
     */
    fun queryRetrievalTask() {
        // An upload follows only an HTTP success whose body code is 200. Transport failures are
        // only logged.
        LoganRequest.queryRetrievalTask(CspLog.appId.toString(),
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

                    if (response.isSuccessful) {
                        val wrap = response.body()
                        // A missing body maps to -1, so it fails the 200 check and nothing is
                        // uploaded.
                        val code = wrap?.code ?: -1
                        if (code == 200) {
                            // A null list is still passed on; upload then reports
                            // listIsNullOrEmpty.
                            val list = wrap?.data?.list
                            LoganRequest.upload(
                                CspLog.appId.toString(),
                                list,
                                object : LoganCallback {
                                    override fun onUploadResult(
                                        bizMsg: String,
                                        sdkCode: Int?,
                                        sdkData: ByteArray?
                                    ) {
                                        // The bytes are decoded with the platform default charset,
                                        // which is UTF-8 on Android.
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
        // Every write is followed by a_2.a(). Exceptions from either call are logged and never
        // rethrown.
        try {
            a_2.i(data, code)
            a_2.a()
        } catch (e: Exception) {
            Log.e(TAG, "onReceiveMessage error:" + Log.getStackTraceString(e))
        }
    }
}
