/*
 * A single Retrofit client for the staff login endpoints: captcha id and image, whether codes are
 * needed, SMS code sending and account login. The constructor derives its own service from the
 * base class's retrofit with a callback executor that posts to the main looper. Each public method
 * builds one call, enqueues it and wraps the caller's ResultCallback in a RemoteCallback, which
 * receives the answer or the failure. The base URL comes from ServerUrls, one for test and one for
 * online.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import app.net.sign.ServerUrls;

import com.cylavik.im.login.api.ApiConverters;
import com.cylavik.im.login.remote.callback.RemoteCallback;
import com.cylavik.im.login.remote.callback.ResultCallback;
import com.torsavex.awesome.network.RetrofitBaseService;

import java.util.ArrayList;
import java.util.List;

import model.BaseResponse;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The staff login server: captcha, SMS code and account login. Each answer reaches its
 * ResultCallback on the main thread, with the server's whole answer as data.
 */
public class LoginApi extends RetrofitBaseService {

    private static LoginApi instance;

    private final Service service;

    private LoginApi() {
        final Handler main = new Handler(Looper.getMainLooper());
        // newBuilder keeps the base Retrofit's URL, client and converters and only swaps the
        // callback executor; main::post fits Executor, so each callback is queued on the main
        // thread.
        service = retrofit.newBuilder().callbackExecutor(main::post).build().create(Service.class);
    }

    /**
     * Synchronized so that callers racing for the first instance still share one LoginApi and one
     * service.
     */
    public static synchronized LoginApi getInstance() {
        if (instance == null) {
            instance = new LoginApi();
        }
        return instance;
    }

    @Override
    protected String getOnlineBaseUrl() {
        return ServerUrls.getBaseUrl(false);
    }

    @Override
    protected String getTestBaseUrl() {
        return ServerUrls.getBaseUrl(true);
    }

    /**
     * ApiConverters supplies the only converter, so it decides how every BaseResponse<Object>
     * answer below is read.
     */
    @Override
    protected List<Converter.Factory> getConverterFactory() {
        List<Converter.Factory> factories = new ArrayList<>();
        factories.add(ApiConverters.createConverterFactory());
        return factories;
    }

    /** A new captcha id, and the captcha state of userName. */
    public void getCaptchaId(ResultCallback<Object> callback, String userName, String hidToken) {
        // enqueue returns at once; the answer comes later through the RemoteCallback on the main
        // thread, never on the calling thread.
        service.captchaId(userName, hidToken).enqueue(new RemoteCallback<>(callback));
    }

    /** The captcha image of captchaId, Base64 in data. */
    public void getCaptchaImage(ResultCallback<Object> callback, String captchaId) {
        service.captchaImage(captchaId).enqueue(new RemoteCallback<>(callback));
    }

    /** Sends an SMS code to the account's phone once the image code is right. */
    public void sendLoginCode(ResultCallback<Object> callback, String captchaId, String username, String password, String loginvcode) {
        // A POST form, so the password travels in the request body rather than in the URL.
        service.sendCode(captchaId, username, password, loginvcode).enqueue(new RemoteCallback<>(callback));
    }

    /** Which codes the account needs: state 0, 100001 or 100002. */
    public void needCaptcha(ResultCallback<Object> callback, String captchaId, String username, String deviceId) {
        service.needCaptcha(captchaId, username, deviceId).enqueue(new RemoteCallback<>(callback));
    }

    /**
     * Sends every argument as one form field of the login POST; the caller must compute appkey,
     * expires, nonce and signature before this call, as nothing here derives them.
     */
    public void accountLogin(ResultCallback<Object> callback, String captchaId, String username, String password,
                             String loginvcode, String phoneCode, int loginType, String deviceId, String deviceExt,
                             String extParam, String appkey, String expires, String nonce, String signature) {
        // Retrofit leaves out @Field values that are null, so any optional argument passed as null
        // is simply absent from the form.
        service.login(captchaId, username, password, loginvcode, phoneCode, loginType, deviceId, deviceExt,
                extParam, appkey, expires, nonce, signature).enqueue(new RemoteCallback<>(callback));
    }

    /**
     * GET endpoints send their arguments as query parameters; the two POST endpoints send
     * URL-encoded form fields.
     */
    interface Service {
        @GET("sso/captcha/id")
        Call<BaseResponse<Object>> captchaId(@Query("userName") String userName, @Query("hidToken") String hidToken);

        @GET("sso/captcha/image")
        Call<BaseResponse<Object>> captchaImage(@Query("captchaId") String captchaId);

        @GET("sso/captcha/need")
        Call<BaseResponse<Object>> needCaptcha(@Query("captchaId") String captchaId, @Query("username") String username,
                                               @Query("deviceId") String deviceId);

        @FormUrlEncoded
        @POST("sso/sms/send")
        Call<BaseResponse<Object>> sendCode(@Field("captchaId") String captchaId, @Field("username") String username,
                                            @Field("password") String password, @Field("loginvcode") String loginvcode);

        @FormUrlEncoded
        @POST("sso/account/login")
        Call<BaseResponse<Object>> login(@Field("captchaId") String captchaId, @Field("username") String username,
                                         @Field("password") String password, @Field("loginvcode") String loginvcode,
                                         @Field("phoneCode") String phoneCode, @Field("loginType") int loginType,
                                         @Field("deviceId") String deviceId, @Field("deviceExt") String deviceExt,
                                         @Field("extParam") String extParam, @Field("appkey") String appkey,
                                         @Field("expires") String expires, @Field("nonce") String nonce,
                                         @Field("signature") String signature);
    }
}
