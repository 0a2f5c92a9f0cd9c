/*
 * Provides one lazily created Retrofit client for TokenService, built the same way as
 * PigeonRestClient. The differences are its base URLs and TokenInterceptor. getService builds the
 * TokenService proxy on first use and then returns the cached one. The overridden hooks give
 * RetrofitBaseService the converter list, the interceptor list and the two base URLs.
 */
package app.network.api;

import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

import retrofit2.Converter;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

import com.torsavex.awesome.network.RetrofitBaseService;

import common.Lazy;

/**
 * @description: token api client
 */
public class SpectreApiClient extends RetrofitBaseService {
    private final static Lazy<SpectreApiClient> holder = new Lazy<SpectreApiClient>() {
        @Override
        protected SpectreApiClient create() {
            return new SpectreApiClient();
        }
    };
    private TokenService service;

    private SpectreApiClient() {
    }

    public static SpectreApiClient getInstance() {
        return holder.get();
    }

    public TokenService getService() {
        // The proxy is built once on the first call and reused after that.
        if (service == null) {
            service = createService(TokenService.class);
        }
        return service;
    }

    @Override
    protected List<Converter.Factory> getConverterFactory() {
        List<Converter.Factory> factories = new ArrayList<>();
        Feature[] features = {Feature.InitStringFieldAsEmpty};
        // Missing string fields in token responses parse as empty strings rather than null.
        factories.add(FastJsonConverterFactory.create().setParserFeatures(features));
        return factories;
    }

    @Override
    protected List<Interceptor> getInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        // This uses TokenInterceptor where PigeonRestClient uses SignHeaderInterceptor.
        interceptors.add(new TokenInterceptor());
        return interceptors;
    }

    @Override
    protected String getOnlineBaseUrl() {
        // These URLs have no path. TokenService's path starts with '/', which Retrofit resolves
        // against the host root anyway.
        return "https://storage.example";
    }

    @Override
    protected String getTestBaseUrl() {
        return "https://storage-test.example";
    }

}
