/*
 * Builds the Retrofit converter factory by pairing DataConvertFactory with a lenient Gson that
 * tolerates slightly malformed JSON.
 */
package com.cylavik.im.login.api;

import com.google.gson.GsonBuilder;

import retrofit2.Converter;

public class ApiConverters {
    /**
     * 根据返回数据创建Converter
     */
    public static Converter.Factory createConverterFactory() {
        return DataConvertFactory.create(
                new GsonBuilder().setLenient().create());
    }
}
