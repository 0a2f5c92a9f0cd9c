/*
 * Stand-in for the maker's upload SDK, which no registry serves: the upload server's address, paths
 * and HTTP client. Built on RetrofitBaseService, so the address follows the app's environment
 * (stub.baseUrl in the STUB environment).
 */
package com.torsavex.awesome.file.upload2.network;

import com.torsavex.awesome.network.RetrofitBaseService;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class UploadRequestV2 extends RetrofitBaseService {

    public enum URL_PATH {
        UPLOAD_BOS_Status("upload/gray"),
        SIGN_V2("upload/sign"),
        UPLOAD_CALLBACK("upload/callback"),
        SHOW_V2("upload/show");

        public final String path;

        URL_PATH(String path) {
            this.path = path;
        }
    }

    private static volatile UploadRequestV2 instance;

    public static UploadRequestV2 getInstance() {
        if (instance == null) {
            synchronized (UploadRequestV2.class) {
                if (instance == null) {
                    instance = new UploadRequestV2();
                }
            }
        }
        return instance;
    }

    /** Ends with a slash, so a path of URL_PATH goes right after it. */
    public String getBaseUrl() {
        return retrofit.baseUrl().toString();
    }

    public OkHttpClient getClient() {
        return (OkHttpClient) retrofit.callFactory();
    }

    /** A Retrofit service on this client; its calls name their full URLs. */
    public <T> T create(Class<T> service) {
        return createService(service);
    }

    /** The url with every non-null value of the maps as a query parameter, encoded. */
    @SafeVarargs
    public static String buildUrl(String url, Map<String, String>... params) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map<String, String> map : params) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (e.getValue() != null) {
                    builder.addQueryParameter(e.getKey(), e.getValue());
                }
            }
        }
        return builder.build().toString();
    }

    @Override
    protected String getOnlineBaseUrl() {
        return "https://upload.example/";
    }

    @Override
    protected String getTestBaseUrl() {
        return "https://upload-test.example/";
    }
}
