/*
 * Base class for services of the wuxian backend. It parses responses with fastjson, signs every
 * request with device parameters through CommonParamsInterceptor, and resolves hosts through
 * MsdkHttpDns. Subclasses still supply the base URLs and the API interfaces.
 */
package com.torsavex.awesome.network;

import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;
import okhttp3.Interceptor;

import retrofit2.Converter;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public abstract class WuxianApiService extends RetrofitBaseService {

  private final String onlineBaseUrl = "https://wuxian.example";
  private final String testBaseUrl = "https://wuxiantest.example";

  public WuxianApiService() {
    super();
  }

  @Override
  protected List<Converter.Factory> getConverterFactory() {
      List<Converter.Factory> converterFactories = new ArrayList<>();
      // InitStringFieldAsEmpty makes fastjson initialise String fields to empty strings, so fields
      // absent from the JSON are empty rather than null.
      Feature[] feature = new Feature[]{Feature.InitStringFieldAsEmpty};
      converterFactories.add(FastJsonConverterFactory.create().setParserFeatures(feature));
      return converterFactories;
  }
  @Override
  protected List<Interceptor> getInterceptors() {
    List<Interceptor> interceptors = new ArrayList<>();
    // Runs ahead of the FingerprintInterceptor that RetrofitBaseService adds afterwards.
    interceptors.add(new CommonParamsInterceptor());
    return interceptors;
  }

    @Override
    protected Dns getDns() {
        // Returns a new resolver on each call; getCustomClient calls this twice.
        return new MsdkHttpDns();
    }

}
