package com.syvetec.android.log.logan

import com.torsavex.awesome.network.fastjson.BaseResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 云端日志
 */
internal interface LoganApi {
    /**
     * 获取日志检索任务
     */
    @GET("/wxlog/logan2/queryRetrieval")
    fun queryRetrievalTask(
        @Query("appId") appId: String,
        @Query("deviceId") deviceId: String
    ): Call<BaseResponse<RetrievalModel>>

    /**
     * 移除检索任务
     */
    @GET("/wxlog/logan2/removeRetrieval")
    fun removeRetrievalTask(@Query("retrievalId") retrievalId: String): Call<BaseResponse<String>>
}
