/*
 * Sorts every outcome into exactly one callback.
 */
package com.torsavex.awesome.network.fastjson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a Retrofit answer into onSuccess (HTTP success with body code 200) and onFail.
 */
public abstract class ResponseCallback<T extends BaseResponse> implements Callback<T> {

    public static final int SUCCESS = 200;

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        // An HTTP error or an empty body reports the HTTP status code and reason, so the body's
        // own code is never read in that case.
        if (!response.isSuccessful() || body == null) {
            onFail(response.code(), response.message());
        } else if (body.code != SUCCESS) {
            // The body arrived but its code is not 200, so the body's code and message are passed
            // on.
            onFail(body.code, body.message);
        } else {
            onSuccess(body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // No answer at all reports -1. String.valueOf turns a null message into the text "null".
        onFail(-1, String.valueOf(t.getMessage()));
    }

    protected abstract void onSuccess(T response);

    /**
     * The default does nothing, so failures are ignored unless a subclass overrides it.
     */
    protected void onFail(int code, String message) {
    }
}
