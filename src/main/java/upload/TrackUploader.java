/*
 * Sends statistic batches as a JSON POST through a Retrofit service created by
 * RetrofitBaseService. One shared instance is handed out by getInstance(), and upload() serialises
 * the batch and sends it asynchronously.
 */
package upload;

import com.torsavex.awesome.network.RetrofitBaseService;
import com.torsavex.awesome.network.fastjson.BaseResponse;
import com.torsavex.awesome.network.fastjson.ResponseCallback;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.converter.fastjson.FastJsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Posts a batch of statistic events, {"common": {...}, "trackings": [...]}, as JSON.
 */
public class TrackUploader extends RetrofitBaseService {
    /**
     * The field is volatile so the double-checked locking in getInstance() publishes a fully built
     * instance to other threads.
     */
    private static volatile TrackUploader instance;
    /**
     * The Retrofit proxy is created once per instance, when the field is initialised during
     * construction.
     */
    private final TrackApi api = createService(TrackApi.class);

    interface TrackApi {
        @POST("statistic/track/batch")
        Call<BaseResponse> upload(@Body RequestBody body);
    }

    public static TrackUploader getInstance() {
        // The first check skips the lock once an instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (TrackUploader.class) {
                if (instance == null) {
                    instance = new TrackUploader();
                }
            }
        }
        return instance;
    }

    public void upload(JSONObject batch, ResponseCallback<BaseResponse> callback) {
        // The batch is sent as its JSON text, with the application/json media type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), batch.toString());
        // enqueue runs the call off the calling thread, and the result reaches the caller only
        // through the callback.
        api.upload(body).enqueue(callback);
    }

    @Override
    protected String getOnlineBaseUrl() {
        return "https://statistic.example/";
    }

    @Override
    protected String getTestBaseUrl() {
        return "https://statistic-test.example/";
    }

    @Override
    protected List<Converter.Factory> getConverterFactory() {
        return Collections.singletonList(FastJsonConverterFactory.create());
    }
}
