/*
 * Signs each outgoing request and attaches headers from HeaderStore. intercept collects
 * URL-decoded form fields and the query parameters into two separate maps. It passes them, with
 * the full URL and the download domain, to RequestSigner.signUrl. It then appends the result as a
 * sign query parameter and lets addHeaders copy the stored headers onto the rebuilt request before
 * proceeding. Header values go through encodeValue first, so they never carry raw control or
 * non-ASCII characters.
 */
package app.network.api;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.crypto.RequestSigner;

import download.DownloadManager;

/**
 * @description: sign the url and add the stored headers
 */
public class SignHeaderInterceptor implements Interceptor {

    // Escapes characters outside printable ASCII as \\uXXXX so they are valid in headers
    private String encodeValue(String value) {
        StringBuffer sb = new StringBuffer();
        int len = value.length();
        char ch;
        for (int i = 0; i < len; i++) {
            ch = value.charAt(i);
            if (ch > 31 && ch < 127) {
                sb.append(ch);
            } else {
                sb.append(String.format("\\u%04x", (int) ch));
            }
        }
        return sb.toString();
    }

    protected void addHeaders(Request.Builder builder, HttpUrl url) {
        HashMap<String, String> headers = HeaderStore.getInstance().getHeaders();
        HashMap<String, HashMap<String, String>> multiHostHeaders = HeaderStore.getInstance().getMultiHeaders();
        // Global headers go on every request. addHeader appends, so a name that also appears in a
        // matching host map is sent twice.
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                String headerValue = headers.get(key);
                builder.addHeader(key,
                        headerValue == null ? "" : encodeValue(headerValue));
            }
        }
        if (multiHostHeaders != null && !multiHostHeaders.isEmpty()) {
            for (String host : multiHostHeaders.keySet()) {
                if (!TextUtils.isEmpty(host) && host.contains(url.host())) {
                    Map<String, String> headerValueMap = multiHostHeaders.get(host);
                    for (Map.Entry<String, String> header : headerValueMap.entrySet()) {
                        builder.addHeader(header.getKey(),
                                header.getValue() == null ? "" : encodeValue(header.getValue()));
                    }
                }
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        RequestBody body = request.body();
        HashMap<String, String> formPart = new HashMap<>();
        HashMap<String, String> queryPart = new HashMap<>();

        // Only FormBody bodies feed the signature. Multipart, JSON or absent bodies leave formPart
        // empty.
        if (body instanceof FormBody) {
            for (int i = 0; i < ((FormBody) body).size(); i++) {
                String key = ((FormBody) body).encodedName(i);
                String value = ((FormBody) body).encodedValue(i);
                if (value != null) {
                    // encodedValue is percent-encoded, so it is decoded as UTF-8 to sign the raw
                    // value ('+' becomes a space). Names stay in encoded form.
                    formPart.put(key, URLDecoder.decode(value, "UTF-8"));
                }
            }
        }

        // queryParameterValue is already decoded. A repeated name keeps only its last value,
        // because put overwrites.
        for (int i = 0; i < url.querySize(); i++) {
            String key = url.queryParameterName(i);
            String value = url.queryParameterValue(i);
            if (value != null) {
                queryPart.put(key, value);
            }
        }
        // The signature is computed over the URL as received, before the sign parameter exists.
        String sign = RequestSigner.signUrl(url.toString(), queryPart, formPart, DownloadManager.getInstance().getDomain());

        HttpUrl.Builder urlBuilder = url.newBuilder();
        // The parameter is appended after signing, so its value does not cover itself.
        urlBuilder.addQueryParameter("sign", sign);
        HttpUrl signedUrl = urlBuilder.build();
        Request.Builder builder = request.newBuilder();
        builder.url(signedUrl);
        // Host matching uses signedUrl, whose host is the same as the original request's.
        addHeaders(builder, signedUrl);
        return chain.proceed(builder.build());
    }
}
