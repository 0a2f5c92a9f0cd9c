/*
 * Receives the final outcome of a request: the data on success, or an error code with a message.
 */
package com.cylavik.im.login.remote.callback;

public abstract class ResultCallback<T> {
    public abstract void onSuccess(T t);

    public abstract void onError(int code, String msg);
}
