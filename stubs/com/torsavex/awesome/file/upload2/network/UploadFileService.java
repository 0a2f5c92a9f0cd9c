/*
 * Stand-in for the maker's upload SDK, which no registry serves: sends a file to the storage host a
 * sign names, as a PUT of its bytes or as a multipart form, on the upload server's client.
 */
package com.torsavex.awesome.file.upload2.network;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Url;

public final class UploadFileService {

    interface Api {
        @PUT
        Call<ResponseBody> put(@Url String url, @HeaderMap Map<String, String> headers, @Body RequestBody body);

        @Multipart
        @POST
        Call<ResponseBody> post(@Url String url, @Part List<MultipartBody.Part> parts);
    }

    private static final UploadFileService INSTANCE = new UploadFileService();
    private final Api api = UploadRequestV2.getInstance().create(Api.class);

    public static UploadFileService getInstance() {
        return INSTANCE;
    }

    /** PUTs the body to host + key. */
    public Call<ResponseBody> putFile(String host, Map<String, String> headers, String key, RequestBody body) {
        return api.put(host + key, headers == null ? Collections.emptyMap() : headers, body);
    }

    public Call<ResponseBody> postFile(String host, List<MultipartBody.Part> parts) {
        return api.post(host, parts);
    }
}
