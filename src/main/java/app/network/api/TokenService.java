/*
 * Retrofit interface with one form-encoded POST to /api/token/create that sends expired_at and
 * returns DownloadTokenResponse directly, unwrapped.
 */
package app.network.api;

import app.network.model.DownloadTokenResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @description: token api
 */
public interface TokenService {

    @FormUrlEncoded
    @POST("/api/token/create")
    Call<DownloadTokenResponse> createToken(
            @Field("expired_at") long expired_at
    );
}
