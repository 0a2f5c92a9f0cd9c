/*
 * A single version-check client: getInstance hands out one shared ApiClient, and getApi turns the
 * Api interface into a Retrofit service on first use and reuses it after. Each answer is read by
 * FastJson as a BaseResponse holding a VersionInfo. Which of the online or test base URLs below is
 * used is decided by RetrofitBaseService.
 */
package api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.torsavex.awesome.network.RetrofitBaseService;
import com.torsavex.awesome.network.fastjson.BaseResponse;

import common.Lazy;
import model.VersionInfo;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.converter.fastjson.FastJsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The version server's client: asks whether a newer version of the app is out.
 */
public class ApiClient extends RetrofitBaseService {

    public interface Api {
        @GET("upgrade/version/check")
        Call<BaseResponse<VersionInfo>> checkVersion(@QueryMap Map<String, String> params);

        /** The same question to a check URL the app was given instead of the default one. */
        @GET
        Call<BaseResponse<VersionInfo>> checkVersion(@Url String url, @QueryMap Map<String, String> params);
    }

    private static final Lazy<ApiClient> holder = new Lazy<ApiClient>() {
        @Override
        protected ApiClient create() {
            return new ApiClient();
        }
    };

    private Api api;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return holder.get();
    }

    /**
     * The service is built lazily and then cached in api, so every later call returns the same
     * object.
     */
    public Api getApi() {
        if (api == null) {
            api = createService(Api.class);
        }
        return api;
    }

    @Override
    protected List<Converter.Factory> getConverterFactory() {
        List<Converter.Factory> factories = new ArrayList<>();
        factories.add(FastJsonConverterFactory.create());
        return factories;
    }

    @Override
    protected String getOnlineBaseUrl() {
        return "https://api.example/";
    }

    @Override
    protected String getTestBaseUrl() {
        return "http://test-api.example/";
    }
}
