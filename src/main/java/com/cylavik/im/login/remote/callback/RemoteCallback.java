/*
 * Unwraps the BaseResponse body of an HTTP-successful reply. A successful business result passes
 * its data to onSuccess. A business failure passes the body's code and message to onError. An
 * empty body reports code -1.
 */
package com.cylavik.im.login.remote.callback;

import model.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Desc:业务响应callback
 */

public class RemoteCallback<T> extends RemoteResponseCallback<BaseResponse<T>, T> {
    public RemoteCallback(ResultCallback<T> callback) {
        super(callback);
    }

    @Override
    protected void onBusinessResponse(ResultCallback<T> callback, Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
        if (response.body() != null) {
            if (response.body().isSuccess()) {
                callback.onSuccess(response.body().getData());
            } else {
                callback.onError(response.body().getCode(), response.body().getMsg());
            }
        } else {
            callback.onError(-1, "网络异常，请稍后再试!");
        }
    }
}
