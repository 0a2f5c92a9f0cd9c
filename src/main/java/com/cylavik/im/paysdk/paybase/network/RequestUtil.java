/*
 * Wraps RxJava network calls. request moves upstream work off the main thread, delivers on the
 * Android main thread, and unwraps each RemoteResponse, turning a nonzero code into an
 * HttpRuntimeException. CommonObserver routes values to success and every failure through
 * errorInfo, so callers see a single exception type with a code and message. IgnoreObserver drops
 * all events.
 */
package com.cylavik.im.paysdk.paybase.network;

import com.alibaba.fastjson.JSONException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

import tech.cylavik.component.network.JGZMonitorRequest;

public class RequestUtil {
    /**
     * 静默处理观察者
     */
    public static class IgnoreObserver<T> implements Observer<T> {
        /**
         * Every callback is empty, so the Disposable is not kept and errors are discarded along
         * with values.
         */
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(T t) {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * 基础观察者
     *
     * @param <T> RemoteResponse<T> 尖括号中的T
     */
    public static abstract class CommonObserver<T> implements Observer<T> {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(T t) {
            success(t);
        }

        /**
         * Errors thrown by CommonFilter pass through errorInfo unchanged; transport and parsing
         * errors are logged and mapped to codes first.
         */
        @Override
        public void onError(Throwable e) {
            error(RequestUtil.errorInfo(e));
        }

        @Override
        public void onComplete() {

        }

        /**
         * 请求成功
         *
         * @param response 服务器返回的数据
         */
        public abstract void success(T response);

        /**
         * 请求失败，包括网络异常和响应码不为0
         */
        public abstract void error(HttpRuntimeException e);
    }

    /**
     * Turns a response envelope into its payload: code 0 yields data, and any other code throws
     * with the server's code and message. RxJava 2 rejects a null result from map, so code 0 with
     * null data reaches onError as a NullPointerException, which errorInfo maps to -999.
     */
    public static class CommonFilter<T> implements Function<RemoteResponse<T>, T> {
        @Override
        public T apply(RemoteResponse<T> response) throws HttpRuntimeException {
            if (response.code != 0) {
                throw new HttpRuntimeException(response.code, response.getMessage());
            } else {
                return response.data;
            }
        }
    }

    public static class HttpRuntimeException extends RuntimeException {
        private int code;

        /**
         * The constructor is package-private; in the shown code only CommonFilter and errorInfo
         * create instances.
         */
        HttpRuntimeException(int code, String message) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The thread switch is composed before map, so the CommonFilter check runs on the main thread
     * after delivery.
     */
    public static <T> Observable<T> request(Observable<RemoteResponse<T>> observable) {
        return observable
                .compose(threadTransformer())
                .map(new CommonFilter<T>());
    }

    public static <T> ObservableTransformer<T, T> threadTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream
                        .subscribeOn(uc.a_2.b())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };

    }

    /**
     * An HttpRuntimeException is returned as is, without logging. Anything else is first reported
     * to the monitor log and then mapped by type. Example: an HttpException with status 404
     * becomes code 404 with a message ending "(404)". Unknown-host, timeout, SSL and connect
     * failures all get code -1, JSON errors -2 and anything else -999, so only the message tells
     * the -1 cases apart.
     */
    private static HttpRuntimeException errorInfo(Throwable e) {
        if (e instanceof HttpRuntimeException) {
            return (HttpRuntimeException) e;
        }

        JGZMonitorRequest.getInstance().postErrorLog("zc_request", "RequestUtil errorInfo", e.getMessage());

        if (e instanceof HttpException) {
            //  HTTP 错误
            HttpException exception = (HttpException) e;
            return new HttpRuntimeException(exception.code(), "网络请求Http错误(" + exception.code() + ")");
        } else if (e instanceof UnknownHostException) {
            return new HttpRuntimeException(-1, "网络请求域名解析异常(-1)");
        } else if (e instanceof JSONException) {
            return new HttpRuntimeException(-2, "网络请求数据解析异常(-2)");
        } else if (e instanceof SocketTimeoutException) {
            return new HttpRuntimeException(-1, "网络请求超时(-3)");
        } else if (e instanceof SSLException) {
            return new HttpRuntimeException(-1, "网络请求安全校验异常(-5)");
        } else if (e instanceof ConnectException) {
            return new HttpRuntimeException(-1, "网络请求连接异常(-6)");
        }
        return new HttpRuntimeException(-999, "网络请求未知错误(-9)");
    }
}
