/*
 * Supplies Retrofit converters that decode each response through a Gson adapter for the declared
 * return type, after DataResponseBodyConverter has reshaped the body. Request bodies are left to
 * the base factory.
 */
package com.cylavik.im.login.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * data类型返回使用
 */
public class DataConvertFactory extends Converter.Factory {
    private final Gson gson;

    /**
     * Uses a default Gson; ApiConverters passes a lenient one instead.
     */
    public static DataConvertFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static DataConvertFactory create(Gson gson) {
        return new DataConvertFactory(gson);
    }

    private DataConvertFactory(Gson gson) {
        // Rejects null up front, so responseBodyConverter never meets a missing Gson later.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,    Annotation[] methodAnnotations, Retrofit retrofit) {
        // The base Converter.Factory returns null here, so Retrofit turns to other registered
        // factories for request bodies.
        return super.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,    Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new DataResponseBodyConverter<>(adapter);
    }
}
