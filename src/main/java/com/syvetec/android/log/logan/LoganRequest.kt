/*
 * Talks to the log server through Retrofit and pushes local Logan files up for retrieval tasks.
 * The RetrofitBaseService overrides supply the online and test hosts and a FastJson converter, and
 * loganApi is built from LoganApi. queryRetrievalTask only enqueues the server query, so its
 * result arrives later on the given callback. upload takes the returned tasks and compares each
 * task's logDate with the dates of local Logan files. A matched task's file is sent through
 * Logan.s; an unmatched task gets a remove request. Every outcome is reported to the optional
 * LoganCallback with a text bizMsg.
 */
package com.syvetec.android.log.logan

import android.os.Build
import com.torsavex.awesome.network.EnvironmentConfig
import com.torsavex.awesome.network.RetrofitBaseService
import com.torsavex.awesome.network.fastjson.BaseResponse
import com.dianping.logan.Logan
import app.device.DeviceInfoManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.converter.fastjson.FastJsonConverterFactory
import app.statusbar.AppUtils

private const val HOST_ONLINE = "https://log.example" // 线上地址
private const val HOST_TEST = "https://log-test.example" // 测试地址
private const val PATH_UPLOAD = "/wxlog/logan2/upload.json"

object LoganRequest : RetrofitBaseService() {

    override fun getOnlineBaseUrl(): String {
        return HOST_ONLINE
    }

    override fun getTestBaseUrl(): String {
        return HOST_TEST
    }

    /**
     * FastJson is the only converter, so every BaseResponse from LoganApi is decoded from JSON by
     * it.
     */
    override fun getConverterFactory(): ArrayList<Converter.Factory> {
        val factories = ArrayList<Converter.Factory>()
        factories.add(FastJsonConverterFactory.create())
        return factories
    }

    /**
     * Built once, when the object is first accessed, and shared by queryRetrievalTask and the
     * remove requests in upload.
     */
    private val loganApi = createService(LoganApi::class.java)

    /**
     * 查询检索任务
     */
    fun queryRetrievalTask(
        appId: String, deviceId: String,
        callback: Callback<BaseResponse<RetrievalModel>>
    ) {
        // Enqueued asynchronously, so the caller gets no result here; success and failure both
        // arrive on callback.
        loganApi.queryRetrievalTask(appId, deviceId).enqueue(callback)
    }

    /**
     * 上报Logan 文件 TODO 是否可优化，如果列表多个，会上报多次
     */
    fun upload(
        appId: String, list: List<RetrievalTask>? = null,
        callback: LoganCallback? = null
    ) {
        // Both a null list and an empty list give exactly one callback with "listIsNullOrEmpty"
        // and no network or Logan work. After this check, list is smart-cast to non-null for the
        // loop.
        if (list.isNullOrEmpty()) {
            callback?.onUploadResult("listIsNullOrEmpty", null, null)
            return
        }

        val localInfo = Logan.getAllFilesInfo()
        // A null result from Logan.getAllFilesInfo() ends the whole batch before any task is checked.
        if (localInfo == null) {
            callback?.onUploadResult("localFileNull", null, null)
            return
        }

        // The full URL is built here because the upload goes through Logan.s, not loganApi, so the
        // Retrofit base URL does not apply.
        val host = if (EnvironmentConfig.currentEnvironment == EnvironmentConfig.Environment.TEST) {
            // Only the TEST environment picks the test host; any other environment uploads to the
            // online host.
            HOST_TEST
        } else {
            HOST_ONLINE
        }

        // The %s is filled per task by String.format. A null retrievalId becomes an empty string,
        // so the URL ends in "?retrievalId=" with no value.
        val url = "${host}${PATH_UPLOAD}?retrievalId=%s" // 拼接url

        // Each task whose logDate is a key of localInfo starts its own Logan.s call, so three
        // matching tasks mean three calls.
        list.forEach { task ->
            if (!task.logDate.isNullOrBlank() && localInfo.containsKey(task.logDate)) {
                // The lambda runs when Logan reports the send result. It tags the result "findLog"
                // plus the task's toString, with Logan's code and data passed through unchanged.
                Logan.s(
                    String.format(url, task.retrievalId ?: ""), // 拼接url
                    task.logDate,
                    appId,
                    "",
                    DeviceInfoManager.getInstance().deviceId,
                    Build.VERSION.CODENAME,
                    AppUtils.getAppVersion()
                ) { code, data ->
                    callback?.onUploadResult("findLog $task", code, data)
                }
            } else {
                // This branch covers a blank or null logDate as well as a date with no local file.
                // The task is reported as "noLog", and a remove request is sent only if
                // retrievalId is non-null.
                callback?.onUploadResult("noLog $task", null, null)
                task.retrievalId?.let {
                    loganApi.removeRetrievalTask(it).enqueue(object : Callback<BaseResponse<String>> {
                        // Both callbacks are empty, so the outcome of the remove request is never
                        // seen by upload's caller.
                        override fun onFailure(call: Call<BaseResponse<String>>, t: Throwable) {
                        }

                        override fun onResponse(
                            call: Call<BaseResponse<String>>,
                            response: Response<BaseResponse<String>>
                        ) {
                        }
                    })
                }
            }
        }
    }

}
