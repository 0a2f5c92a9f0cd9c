/*
 * Holds one shared OkHttpClient with 30-second read and connect timeouts, built once at class
 * load. RetrofitBaseService derives each service's client from it via newBuilder.
 */
package com.torsavex.awesome.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

class OkHttpHolder {
    static OkHttpClient client = null;

    static {
        OkHttpClient.Builder builder = new OkHttpClient
                .Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);
        client = builder.build();
    }
}
