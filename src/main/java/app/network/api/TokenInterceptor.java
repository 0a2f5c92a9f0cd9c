/*
 * Adds an Authorization header to every request passing through the OkHttp chain. RequestSigner
 * computes it from the method, content type, encoded path, query parameters and any form fields,
 * and the rewritten request is then sent on.
 */
package app.network.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import download.util.RequestSigner;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Signs each token request with the download keys (Authorization: accessKey:signature over the
 * method, content type, path, query and form fields).
 */
public class TokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        RequestBody body = request.body();
        Map<String, String> query = new HashMap<>();
        // Only the first value of a repeated query name is signed.
        for (String name : url.queryParameterNames()) {
            query.put(name, url.queryParameter(name));
        }
        Map<String, String> form = new HashMap<>();
        // Form fields are signed only for a FormBody; any other body signs an empty map.
        if (body instanceof FormBody) {
            for (int i = 0; i < ((FormBody) body).size(); i++) {
                form.put(((FormBody) body).name(i), ((FormBody) body).value(i));
            }
        }
        String contentType = body == null || body.contentType() == null ? "" : body.contentType().toString();
        // Unlike DownloadClient, no extra headers are passed in for signing.
        String authorization = RequestSigner.buildAuthorization(request.method(), "", contentType,
                url.encodedPath(), null, query, form);
        // header() replaces any Authorization already on the request.
        return chain.proceed(request.newBuilder().header("Authorization", authorization).build());
    }
}
