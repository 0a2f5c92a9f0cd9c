/*
 * Loads a gray-release model per app id through one shared client, reusing a copy held in memory
 * when present. Callers build a GrayRequest, usually with its Builder, and pass it to loadGray. On
 * a cache miss, loadGray calls requestGray, which sends an asynchronous GET through the OkHttp
 * client held by UploadRequestV2. A reply whose JSON code is 200 is parsed, cached under the app
 * id and passed to the callback. Every other outcome reaches onError as a formatted message.
 */
package app.gray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.torsavex.awesome.file.upload2.model.GrayModel;
import com.torsavex.awesome.file.upload2.network.UploadRequestV2;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import aldatro.TechLogger;
import aldatro.TechLoggerFactory;
import aldatro.UploadApi;
import upload.callback.GrayModelCallback;

/**
 * 灰度业务
 */
public class GrayClient implements UploadApi {

    /**
     * Written on OkHttp's callback thread and read by loadGray callers, hence the synchronized
     * wrapper; entries keyed by app id are never removed.
     */
    private final Map<String, GrayModel> grayCache = Collections.synchronizedMap(new HashMap<>());


    public static class GrayRequest {
        private final String appId;
        private final String token;
        private final int loginType;
        private final GrayModelCallback callback;
        private final String appKey;
        private final String signature;

        public GrayRequest(String appId, String token,String appKey, String signature, int loginType, GrayModelCallback callback) {
            this.appId = appId;
            this.token = token;
            this.appKey = appKey;
            this.signature = signature;
            this.loginType = loginType;
            this.callback = callback;
        }

        /**
         * loginType 1 and 2 prefix the token with a fixed cookie name, and any other value sends
         * the token unchanged; for example, loginType 2 with token abc gives CHDSSO=abc.
         */
        public String buildCookie() {
            if (loginType == 1) {
                return "GUAZISSO=" + token;
            } else if (loginType == 2) {
                return "CHDSSO=" + token;
            }
            return token;
        }

        public static class Builder {
            private String appId;
            private String token;
            private String appKey;
            private String signature;
            private int loginType;
            private GrayModelCallback callback;

            public Builder(String appId, String token, int loginType) {
                this.appId = appId;
                this.token = token;
                this.loginType = loginType;
            }


            public Builder withCallback(GrayModelCallback callback) {
                this.callback = callback;
                return this;
            }

            /**
             * A missing callback becomes NoopCallback, so loadGray can call request.callback
             * without a null check.
             */
            public GrayRequest build() {
                return new GrayRequest(appId, token,appKey, signature,loginType,
                        callback == null ? new NoopCallback() : callback);
            }
        }

    }

    private static class NoopCallback implements GrayModelCallback {

        @Override
        public void onGrayModel(GrayModel grayModel) {
            // do nothing
        }

        @Override
        public void onError(String error) {
            // do nothing
        }
    }

    /**
     * The instance is created when getInstance first touches this class, and JVM class
     * initialization makes that happen once across threads.
     */
    private static final class SingletonHolder {
        private static final GrayClient instance = new GrayClient();

        static GrayClient get() {
            return instance;
        }
    }

    public static GrayClient getInstance() {
        return SingletonHolder.get();
    }

    public TechLogger getLogger() {
        return TechLoggerFactory.getLogger(this);
    }

    private GrayClient() {

    }

    /**
     * Login type and app id go into the body map, and appKey and signature go into the headers
     * map, both passed to buildUrl; only the cookie is sent as a real HTTP header. Because the
     * call is enqueued, the callback runs later on OkHttp's thread.
     */
    private void requestGray(GrayRequest request, GrayModelCallback callback) {
        Map<String, String> body = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        body.put("login_type", String.valueOf(request.loginType));
        body.put("app_id", request.appId);
        headers.put("appKey", request.appKey);
        headers.put("signature", request.signature);

        String url = UploadRequestV2.buildUrl(UploadRequestV2.getInstance().getBaseUrl() +
                UploadRequestV2.URL_PATH.UPLOAD_BOS_Status.path, body, headers);
        Request req = new Request.Builder().url(url).header("cookie", request.buildCookie()).get().build();
        UploadRequestV2.getInstance().getClient().newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(String.format("[getGray-onFailure] error:%s", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // isSuccessful accepts any 2xx, but the code check narrows this to exactly
                    // 200, so a 204 or a null body goes to the error branch.
                    if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                        String originData = response.body().string();
                        Map<String, Object> data = JSON.parseObject(originData, new TypeReference<Map<String, Object>>() {
                        });
                        getLogger().info(String.format("[getGray()] originData:%s", originData));
                        // A missing code field becomes the text null, and Integer.valueOf then
                        // throws NumberFormatException, which ends in the catch block's onError.
                        if (Objects.equals(Integer.valueOf(String.valueOf(data.get("code"))), 200)) {
                            // The model is cached before the callback, so a load started from
                            // inside the callback finds it.
                            GrayModel grayModel = JSON.parseObject(String.valueOf(data.get("data")), GrayModel.class);
                            grayCache.put(request.appId, grayModel);
                            callback.onGrayModel(grayModel);
                        } else {
                            callback.onError(String.format("[getGray] 调用uploadBosStatus接口失败, originData:%s", originData));
                        }
                    } else {
                        response.close();
                        callback.onError(String.format("[getGray] 调用uploadBosStatus接口失败, httpCode(%s)", response.code()));
                    }
                } catch (Exception e) {
                    callback.onError(String.format("[getGray-catch] 调用uploadBosStatus接口失败. error:%s", e.getMessage()));

                }
            }
        });
    }

    public void loadGray(GrayRequest request) {
        // A hit calls back at once on the caller's thread, while a miss calls back later on the
        // network thread. Two loads that overlap before the first reply both send requests.
        GrayModel model = grayCache.get(request.appId);
        if (model != null) {
            request.callback.onGrayModel(model);

        } else {
            requestGray(request, new GrayModelCallback() {
                @Override
                public void onGrayModel(GrayModel model) {
                    request.callback.onGrayModel(model);
                }

                @Override
                public void onError(String error) {
                    request.callback.onError(error);
                }
            });
        }
    }
}
