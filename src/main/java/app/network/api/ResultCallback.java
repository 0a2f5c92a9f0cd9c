package app.network.api;

/**
 * The result of a request: its data, or an error code and message.
 */
public interface ResultCallback<T> {
    void onSuccess(T data);

    void onFail(int errorCode, String errorMsg);
}
