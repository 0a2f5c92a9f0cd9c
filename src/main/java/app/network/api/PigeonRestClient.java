/*
 * Provides one lazily created Retrofit client for the FileHelpService endpoints. Callers reach it
 * through getInstance, which builds it on first use via the Lazy holder, and then through
 * getService. It supplies RetrofitBaseService with an online and a test base URL, a fastjson
 * converter and SignHeaderInterceptor. That interceptor signs each request and adds HeaderStore
 * headers. getService creates the service proxy once and returns the same object afterwards.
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
 * @description: Pigeon Rest API client
 */
public class PigeonRestClient extends RetrofitBaseService {

    private final static Lazy<PigeonRestClient> holder = new Lazy<PigeonRestClient>() {
        @Override
        protected PigeonRestClient create() {
            return new PigeonRestClient();
        }
    };
    private final String onlineBaseUrl = "https://api.example/pigeon-rest-web/";
    private final String testBaseUrl = "http://test-api.example/pigeon-rest-web/";
    private FileHelpService service;

    private PigeonRestClient() {
    }

    public static PigeonRestClient getInstance() {
        return holder.get();
    }

    public FileHelpService getService() {
        // The proxy is built on the first call and cached, so later calls reuse it.
        if (service == null) {
            service = createService(FileHelpService.class);
        }
        return service;
    }

    @Override
    protected List<Converter.Factory> getConverterFactory() {
        List<Converter.Factory> factories = new ArrayList<>();
        // InitStringFieldAsEmpty makes fastjson start String fields as empty strings instead of
        // null, so missing JSON fields read as empty.
        Feature[] features = {Feature.InitStringFieldAsEmpty};
        factories.add(FastJsonConverterFactory.create().setParserFeatures(features));
        return factories;
    }

    @Override
    protected List<Interceptor> getInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        // This is the only interceptor added here, so every call through this client gets a sign
        // parameter and the stored headers.
        interceptors.add(new SignHeaderInterceptor());
        return interceptors;
    }

    @Override
    protected String getOnlineBaseUrl() {
        return onlineBaseUrl;
    }

    @Override
    protected String getTestBaseUrl() {
        return testBaseUrl;
    }
}
