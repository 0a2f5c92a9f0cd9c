/*
 * Retrofit interface with one form-encoded POST to fileHelp/getUrl that sends the originUrl field
 * and returns a wrapped PrivateUrlResponse.
 */
package app.network.api;

import com.torsavex.awesome.network.fastjson.BaseResponse;

import app.network.model.PrivateUrlResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FileHelpService {

    @FormUrlEncoded
    @POST("fileHelp/getUrl")
    Call<BaseResponse<PrivateUrlResponse>> fetchUrl(
            @Field("originUrl") String originUrl
    );

}
