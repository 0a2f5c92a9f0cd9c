/*
 * A permission-server client whose URL is set through init: getInstance builds a Retrofit service
 * for the current URL on first use, and init swaps the URL and discards the instance so the next
 * getInstance rebuilds. The methods return unexecuted calls, letting the caller choose execute or
 * enqueue; enqueued callbacks run on the main thread.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import com.cylavik.tech.permission.runtime.ui.remote.PermissionDetailModel;
import com.cylavik.tech.permission.runtime.ui.remote.PermissionListModel;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.fastjson.FastJsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import com.torsavex.awesome.network.fastjson.BaseResponse;

/**
 * The permission server. Its base URL is the setting passed to init; answers are delivered on the
 * main thread.
 */
public class PermissionApi {

    /**
     * Both statics change only inside synchronized methods, so a rebuild always sees the URL of
     * the latest init.
     */
    private static String baseUrl;
    private static PermissionApi instance;

    private final Service service;

    private PermissionApi(String baseUrl) {
        final Handler main = new Handler(Looper.getMainLooper());
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(FastJsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build()
                .create(Service.class);
    }

    /**
     * Calls already taken from the old instance keep the old URL; only instances built after this
     * use the new one.
     */
    public static synchronized void init(String url) {
        baseUrl = url;
        instance = null;
    }

    /**
     * init must come first: with baseUrl still null, Retrofit's baseUrl throws a
     * NullPointerException here.
     */
    public static synchronized PermissionApi getInstance() {
        if (instance == null) {
            instance = new PermissionApi(baseUrl);
        }
        return instance;
    }

    /**
     * Nothing is sent until the returned call is executed or enqueued, and each call runs only
     * once.
     */
    public Call<BaseResponse<PermissionListModel>> getPermissionList(int appId, String appVersion) {
        return service.list(appId, appVersion);
    }

    public Call<BaseResponse<PermissionDetailModel>> getPermissionDetail(int appId, String appVersion, String code) {
        return service.detail(appId, appVersion, code);
    }

    interface Service {
        @GET("permission/list")
        Call<BaseResponse<PermissionListModel>> list(@Query("appId") int appId, @Query("appVersion") String appVersion);

        @GET("permission/detail")
        Call<BaseResponse<PermissionDetailModel>> detail(@Query("appId") int appId, @Query("appVersion") String appVersion, @Query("code") String code);
    }
}
