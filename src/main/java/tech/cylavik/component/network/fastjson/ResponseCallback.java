package tech.cylavik.component.network.fastjson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A body of a successful HTTP answer goes to onSuccess; anything else to onFail.
 */
public abstract class ResponseCallback<T> implements Callback<T> {

    protected abstract void onFail(int errorCode, String errorMsg);

    protected abstract void onSuccess(T response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
        } else {
            onFail(response.code(), response.message());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFail(-1, t.getMessage());
    }
}
