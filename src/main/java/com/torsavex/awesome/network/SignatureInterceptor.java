/*
 * OkHttp interceptor that signs each request. It collects the URL query parameters, any subclass
 * extras and FormBody fields, passes them to SignatureUtil.sign, and rebuilds the URL with a sign
 * parameter plus the extras appended. Subclasses add parameters through getExtraParams and other
 * request changes through customizeRequest.
 */
package com.torsavex.awesome.network;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给请求增加signature参数，用于对请求做校验
 */
public class SignatureInterceptor implements Interceptor {

    /**
     * 生成新的请求URL
     *
     * @param request   原有请求
     * @param sign      签名
     * @param addParams 增加的参数
     */
    private HttpUrl buildSignedUrl(Request request, String sign, Map<String, String> addParams) {
        // Starts from the original URL; addQueryParameter appends and never replaces, so a name
        // already present ends up repeated.
        HttpUrl.Builder builder = request.url().newBuilder();
        // With an empty or null sign, no sign parameter is added, but the extras are still
        // appended.
        if (!TextUtils.isEmpty(sign)) {
            builder.addQueryParameter("sign", sign);
        }
        if (addParams != null) {
            for (String o : addParams.keySet()) {
                builder.addQueryParameter(o, addParams.get(o));
            }
        }
        return builder.build();
    }

    /**
     * 计算参数生成Signature。
     *
     * @param request  原有请求
     * @param addParam 新增加的参数，签名也会把此参数纳入计算
     */
    private String computeSign(Request request, Map<String, String> addParam) {
        HttpUrl url = request.url();
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < url.querySize(); i++) {
            // Repeated query names keep only their last value here, so the signature sees one
            // value per name.
            params.put(url.queryParameterName(i), url.queryParameterValue(i));
        }

        if (addParam != null && !addParam.isEmpty()) {
            // Extras override URL parameters of the same name in the signature input, while the
            // final URL carries both.
            params.putAll(addParam);
        }

        Map<String, String> formParams = new HashMap<>();
        // Only form-encoded bodies take part in signing; JSON, multipart and other bodies are left
        // out.
        if (request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            for (int i = 0; i < body.size(); i++) {
                formParams.put(body.name(i), body.value(i));
            }
        }

        return SignatureUtil.sign(params, formParams);
    }

    /**
     * 需要给URL追加新的Query参数，通过此方法返回。
     */
    protected Map<String, String> getExtraParams() {
        return null;
    }

    /**
     * 其它定制化请求，比如 Header 定制的方法
     */
    protected void customizeRequest(Request.Builder builder) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // The signature is computed from the original request, not this builder. The URL set below
        // also replaces any URL that customizeRequest set.
        customizeRequest(builder);
        Map<String, String> addParam = getExtraParams();
        String sign = computeSign(request, addParam);
        builder.url(buildSignedUrl(request, sign, addParam));
        return chain.proceed(builder.build());
    }
}
