/*
 * A single Retrofit client that posts APM report bodies and decodes the answers as protobuf.
 * getInstance creates it once under double-checked locking, and the service is made when the
 * instance is constructed. reportEvent blocks the calling thread. A custom converter parses only
 * ResponseParams, and both timeouts read the static ApmConfig.timeout.
 */
package app.apmreport;

import com.torsavex.awesome.network.RetrofitBaseService;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import app.config.ApmConfig;
import appcommon.BaseParams;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Posts an APM report (a protobuf RequestParams) and reads the protobuf ResponseParams back.
 */
public class ApmReportClient extends RetrofitBaseService {
    /**
     * volatile is what makes the double-checked locking in getInstance hand out a fully built
     * client to other threads.
     */
    private static volatile ApmReportClient instance;
    private static int logLevel;
    /**
     * Built during construction, so the service exists as soon as getInstance returns.
     */
    private final ReportApi api = createService(ReportApi.class);

    /**
     * The body is an okhttp RequestBody, which Retrofit passes through by itself, so no request
     * converter is needed.
     */
    interface ReportApi {
        @POST("apm/report/event")
        Call<BaseParams.ResponseParams> report(@Body RequestBody body);
    }

    public static ApmReportClient getInstance() {
        if (instance == null) {
            synchronized (ApmReportClient.class) {
                if (instance == null) {
                    instance = new ApmReportClient();
                }
            }
        }
        return instance;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Runs on the calling thread; a request that fails without a response gives null.
     */
    public Response<BaseParams.ResponseParams> reportEvent(RequestBody body) {
        // execute waits for the answer, so call this off the main thread, because Android refuses
        // network work there. A non-2xx status still returns a Response with an error body, and
        // only an IOException gives null.
        try {
            return api.report(body).execute();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected String getOnlineBaseUrl() {
        return "https://apmreport.vendor.example/";
    }

    @Override
    protected String getTestBaseUrl() {
        return "https://dev-apmreport.vendor-cloud.example/";
    }

    @Override
    public long getConnectTimeout() {
        return ApmConfig.timeout;
    }

    @Override
    public long getReadTimeout() {
        return ApmConfig.timeout;
    }

    @Override
    protected List<Converter.Factory> getConverterFactory() {
        // A one-element list, so this factory is the only place a response body can be converted.
        return Collections.singletonList(new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                // Returning null tells Retrofit this factory can't handle the type, so a ReportApi
                // method returning any other type would fail when the service is created.
                if (type != BaseParams.ResponseParams.class) {
                    return null;
                }
                // bytes() reads the whole body into memory before parsing, and a malformed message
                // makes parseFrom throw an IOException that execute passes on.
                return body -> BaseParams.ResponseParams.parseFrom(body.bytes());
            }
        });
    }
}
