/*
 * Adapts Retrofit's Callback to a ResultCallback by sorting outcomes by source. Transport failures
 * report -3, a null response reports -2, and non-2xx HTTP replies report their status code and
 * message. 2xx replies go to the subclass's onBusinessResponse.
 */
package com.cylavik.im.login.remote.callback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RemoteResponseCallback<K, V> implements Callback<K> {
    protected ResultCallback<V> mCallback;

    public RemoteResponseCallback(ResultCallback<V> callback) {
        mCallback = callback;
    }

    @Override
    public void onFailure(Call<K> call, Throwable t) {
        t.printStackTrace();
        // Both entry points throw if no callback was given, since every outcome has to be
        // delivered to it.
        if (mCallback == null) throw new NullPointerException("mCallback == null");
        mCallback.onError(-3, "网络异常，请稍后再试!");
    }

    @Override
    public void onResponse(Call<K> call, Response<K> response) {
        if (mCallback == null) throw new NullPointerException("mCallback == null");

        // response并不代表一定是一个200
        // 所以当response可能为errorbody的时候，应该交给调用处去处理
        if(response != null) {
            if(response.isSuccessful()) {
                onBusinessResponse(mCallback, call, response);
            } else {
                mCallback.onError(response.code(), response.message());
            }
        } else {
            mCallback.onError(-2, "网络异常，请稍后再试!");
        }
    }

    /**
     * Called only for responses whose status is in the 200–299 range, and receives the same
     * callback that was passed to the constructor.
     */
    protected abstract void onBusinessResponse(ResultCallback<V> callback, Call<K> call, Response<K> response);
}
