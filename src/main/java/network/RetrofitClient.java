/*
 * Builds one Retrofit service against the server url held by WVCacheProxyImpl and hands out its
 * two calls without running them. queryPackageList sends the poll's values as query parameters and
 * parses the answer with fastjson into a BaseResponse of PackageListEntity. download fetches any
 * absolute url as a streamed body. The client is built lazily, so the proxy must already hold its
 * server url when getInstance is first called.
 */
package network;

import com.torsavex.awesome.network.fastjson.BaseResponse;
import com.torsavex.awesome.wvcache.WVCacheProxyImpl;
import com.torsavex.awesome.wvcache.remote.model.PackageListEntity;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.fastjson.FastJsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The package server: the package list for a poll, and package and patch downloads.
 */
public final class RetrofitClient {

    interface PackageApi {
        @GET("wvcache/package/list")
        Call<BaseResponse<PackageListEntity>> queryPackageList(@Query("sdkVersion") String sdkVersion, @Query("local") String local,
                                                               @Query("appId") String appId, @Query("versionId") String versionId,
                                                               @Query("os") String os);

        @Streaming
        @GET
        Call<ResponseBody> download(@Url String url);
    }

    /**
     * volatile, so that the double-checked locking in getInstance gives other threads a fully
     * built client.
     */
    private static volatile RetrofitClient instance;
    private final PackageApi api;

    private RetrofitClient(String serverUrl) {
        api = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .client(new OkHttpClient())
                .addConverterFactory(FastJsonConverterFactory.create())
                .build()
                .create(PackageApi.class);
    }

    /**
     * Built on first use with the server url the proxy was initialised with.
     */
    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                // Checked again under the lock because two threads may both have seen null above,
                // and only the first to enter should build the client.
                if (instance == null) {
                    instance = new RetrofitClient(WVCacheProxyImpl.getInstance().getServerUrl());
                }
            }
        }
        return instance;
    }

    public Call<BaseResponse<PackageListEntity>> queryPackageList(String sdkVersion, String local, String appId, String versionId, String os) {
        return api.queryPackageList(sdkVersion, local, appId, versionId, os);
    }

    public Call<ResponseBody> download(String url) {
        return api.download(url);
    }
}
