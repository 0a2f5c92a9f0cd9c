/*
 * Keeps one process-wide pair of mutable header maps. Callers edit the returned maps directly.
 * SignHeaderInterceptor reads both maps for each request.
 */
package app.network.api;

import java.util.HashMap;

/**
 * @description: 用于保存网络请求的 headers，与 Interceptor 中的 Headers 的区别是，此处的 Headers
 * 可以方便我们动态增删
 */
public class HeaderStore {

    private HashMap<String, String> headers = new HashMap<>();
    /**
     * Each key is a host string, and its inner map applies to a request whose host the key
     * contains.
     */
    private HashMap<String, HashMap<String, String>> multiHeaders = new HashMap<>();

    private HeaderStore() {
    }

    public static HeaderStore getInstance() {
        return Holder.getInstance();
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public HashMap<String, HashMap<String, String>> getMultiHeaders() {
        return multiHeaders;
    }

    /**
     * Holder is initialized, and the instance built, on the first getInstance call.
     */
    private static class Holder {

        private final static HeaderStore instance = new HeaderStore();

        static HeaderStore getInstance() {
            return instance;
        }
    }
}
