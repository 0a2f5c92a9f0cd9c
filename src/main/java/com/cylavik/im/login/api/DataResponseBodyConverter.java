/*
 * Turns a raw response body into T in two steps: it first rewrites the JSON into a code/msg/data
 * envelope, then decodes that envelope with the supplied Gson adapter.
 */
package com.cylavik.im.login.api;

import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class DataResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final TypeAdapter<T> adapter;

    DataResponseBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override public T convert(ResponseBody value) throws IOException {
        T returnVal = null;

        // 首先做一次服务端数据的reformat
        final String respStr = value.string();
        final String wrappedResp = JsonResponseWrapper.wrapResponse(respStr);
        returnVal = adapter.fromJson(wrappedResp);

        return returnVal;
    }
}
