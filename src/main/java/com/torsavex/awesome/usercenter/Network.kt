/*
 * Builds the user-center Retrofit service on RetrofitBaseService and wraps its endpoints for guard
 * check, captcha check with SMS send, login, logout, account invalidation, phone binding and
 * login-type lookup. Wrapper methods fill in source, deviceId, versionId, platform and similar
 * values from UserCenter.instance.config, so callers pass only per-request data. Each wrapper
 * returns an unstarted Retrofit Call, and LoginImplNormal enqueues the guard, captcha and login
 * calls and routes their replies to its observers. The single instance is created lazily, and its
 * Api proxy is made once during construction.
 */
package com.torsavex.awesome.usercenter

import com.torsavex.awesome.network.RetrofitBaseService
import com.torsavex.awesome.usercenter.UserCenter.UserInfo
import okhttp3.Interceptor
import retrofit2.Call
import retrofit2.Converter
import retrofit2.converter.fastjson.FastJsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

internal class Network private constructor() : RetrofitBaseService() {
    /**
     * Base URLs are handed to RetrofitBaseService. The Api paths start with /, so Retrofit
     * resolves them from the host root.
     */
    override fun getTestBaseUrl(): String {
        return "https://sso-server-dev-a.example/"
    }

    override fun getOnlineBaseUrl(): String {
        return "https://user.example/"
    }

    override fun getInterceptors(): MutableList<Interceptor> {
        // DisasterRecoveryInterceptor is added before SignatureInterceptor, and the list is
        // returned in that order.
        val result = ArrayList<Interceptor>()
        result.add(DisasterRecoveryInterceptor())
        result.add(SignatureInterceptor())
        return result
    }

    override fun getConverterFactory(): MutableList<Converter.Factory> {
        // The FastJson factory goes after whatever the base list already holds.
        val result = super.getConverterFactory()
        result.add(FastJsonConverterFactory.create())
        return result
    }

    fun getLoginType(
        @Field("versionId") versionId: String,
        @Field("deviceId") deviceId: String,
        @Field("osv") osv: String,
        @Field("source") source: String,
    ): Call<HttpResult<LoginTypeConfig>> {
        return api.getLoginType(versionId, deviceId, osv, source)
    }

    /**
     * token and captchaType come from the guard reply, and source is read from config when the
     * call is made.
     */
    fun checkCaptcha(token: String?, phone: String?, captchaType: String?, captchaAppId: String?,
                     ticket: String?, randStr: String?): Call<HttpResult<String>> {
        return api.checkCaptcha(
            token, phone,
            UserCenter.instance.config.source, captchaType, captchaAppId,
            ticket, randStr
        )
    }

    /**
     * businessSource is fixed to android. deviceId is read through config.deviceId.get() on every
     * call.
     */
    fun guardCaptcha(phone: String?): Call<HttpResult<ModelGuard>> {
        val userCenter = UserCenter.instance
        return api.guardCaptcha(phone, "android", userCenter.config.source,
            userCenter.config.deviceId.get(), userCenter.config.versionId)
    }

    /**
     * 登陆
     */
    fun login(
        phone: String?, code: String?, source: Int, loginType: Int, appId: String?,
        operator: Int, accessToken: String?, sdkVersion: String?,
        reqId: String?, keystore: String? ): Call<HttpResult<UserInfo>> {
        // Fields are added through putIfNotEmpty, so which keys appear depends on that helper.
        // Retrofit rejects a null value in a @FieldMap with IllegalArgumentException.
        val fields: MutableMap<String, Any?> = HashMap()
        MainThreadHelper.putIfNotEmpty(fields, "phone", phone)
        MainThreadHelper.putIfNotEmpty(fields, "code", code)
        MainThreadHelper.putIfNotEmpty(fields, "source", source)
        MainThreadHelper.putIfNotEmpty(fields, "loginType", loginType)
        MainThreadHelper.putIfNotEmpty(fields, "thirdPartyToken", accessToken)
        MainThreadHelper.putIfNotEmpty(fields, "chinaMobileAppkey", appId)
        // operator is sent twice, as thirdPartyType and as thirdPartyVersion. From
        // LoginImplNormal, operator 0 gives 0 for both.
        MainThreadHelper.putIfNotEmpty(fields, "thirdPartyType", operator.toString())
        MainThreadHelper.putIfNotEmpty(fields, "thirdSdkVersion", sdkVersion)
        MainThreadHelper.putIfNotEmpty(fields, "thirdPartyReqId", reqId)
        MainThreadHelper.putIfNotEmpty(fields, "thirdPartyVersion", operator.toString())
        MainThreadHelper.putIfNotEmpty(fields, "thirdPartyReserved", keystore)
        // loginFromSdk is always 1, and platform below is always android.
        MainThreadHelper.putIfNotEmpty(fields, "loginFromSdk", 1)

        val userCenter = UserCenter.instance
        MainThreadHelper.putIfNotEmpty(fields, "device_id", userCenter.config.deviceId.get())
        MainThreadHelper.putIfNotEmpty(fields, "did", userCenter.config.extraTag)
        MainThreadHelper.putIfNotEmpty(fields, "platform", "android")
        return api.login(fields)
    }

    fun invalidateAccount(token: String?, phone: String?, userId: String?,
                          appIds: String?): Call<HttpResult<String>> {
        val userCenter = UserCenter.instance
        // The session token goes in the CHDSSO header, not in a field, and type is fixed to 0.
        return api.invalidateAccount(token, phone, userId, appIds,
            userCenter.config.deviceId.get(), 0,
            userCenter.config.source)
    }

    fun logout(token: String?): Call<HttpResult<String>> {
        return api.logout(token)
    }

    /**
     * Binds phone, checked with the SMS code sent to it, to the account of the session token.
     */
    fun bindPhone(phone: String?, code: String?, userId: String?, token: String?,
                  appKey: String?): Call<HttpResult<ModelBindPhone>> {
        // Reorders the arguments to match Api.bindPhone: token goes first as the header, followed
        // by phone, code, userId, appKey and the config source.
        return api.bindPhone(token, phone, code, userId, appKey, UserCenter.instance.config.source)
    }

    interface Api {
        @POST("/account/checkCaptchaAndSendLoginCode")
        @FormUrlEncoded
        fun checkCaptcha(
            @Field("token") token: String?,
            @Field("phone") phone: String?,
            @Field("source") source: Int,
            @Field("captchaType") captchaType: String?,
            @Field("captchaAppId") captchaAppId: String?,
            @Field("ticket") ticket: String?,
            @Field("randstr") randStr: String?
        ): Call<HttpResult<String>>

        @POST("/account/guardCaptcha")
        @FormUrlEncoded
        fun guardCaptcha(
            @Field("phone") phone: String?,
            @Field("businessSource") appName: String?,
            @Field("source") source: Int,
            @Field("deviceId") deviceId: String?,
            @Field("versionId") version: String?
        ): Call<HttpResult<ModelGuard>>

        @POST("/account/login")
        @FormUrlEncoded
        fun login(@FieldMap fields: Map<String, @JvmSuppressWildcards Any?>): Call<HttpResult<UserInfo>>

        @POST("/black/accountInValid")
        @FormUrlEncoded
        fun invalidateAccount(
            @Header("CHDSSO") token: String?,
            @Field("phone") phone: String?,
            @Field("userId") userId: String?,
            @Field("third.appIds") appIds: String?,
            @Field("deviceId") deviceId: String?,
            @Field("type") type: Int,
            @Field("source") source: Int
        ): Call<HttpResult<String>>

        @POST("/account/logout")
        @FormUrlEncoded
        fun logout(@Field("token") token: String?): Call<HttpResult<String>>

        @POST("/account/bindPhone")
        @FormUrlEncoded
        fun bindPhone(
            @Header("CHDSSO") token: String?,
            @Field("phone") phone: String?,
            @Field("code") code: String?,
            @Field("userId") userId: String?,
            @Field("appKey") appKey: String?,
            @Field("source") source: Int
        ): Call<HttpResult<ModelBindPhone>>

        @POST("/account/loginType")
        @FormUrlEncoded
        fun getLoginType(
            @Field("versionId") versionId: String,
            @Field("deviceId") deviceId: String,
            @Field("osv") osv: String,
            @Field("source") source: String
        ): Call<HttpResult<LoginTypeConfig>>
    }

    /**
     * Initialized when the constructor runs, after RetrofitBaseService's own initialization, so
     * every wrapper shares one Api proxy.
     */
    private val api: Api = createService(Api::class.java)

    companion object {
        // The synchronized lazy makes concurrent first reads build only one Network.
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Network() }
        val instance: Network by instanceLazy
    }
}
