/*
 * Base class for Retrofit API services. The constructor chooses a base URL from
 * EnvironmentConfig.currentEnvironment and builds an OkHttpClient from the shared OkHttpHolder
 * client plus subclass hook overrides. It then adds the converter and call-adapter factories and
 * stores the result in retrofit, which createService uses. The hook defaults (null, empty lists,
 * zero timeouts, proxy on) leave the shared client's settings in place.
 */
package com.torsavex.awesome.network;

import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.network.NetworkClientConfig;

import okhttp3.CertificatePinner;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public abstract class RetrofitBaseService {

    /**
     * Takes the first X509TrustManager from the platform default TrustManagerFactory, initialised
     * with the default key store. OkHttp needs it alongside a custom SSLSocketFactory. A security
     * failure, or no X509 manager, throws IllegalStateException.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * Assigned only by the constructor; createService relies on it being set.
     */
    protected Retrofit retrofit;

    /**
     * Runs before subclass field initializers, so hooks called here must not depend on subclass
     * instance fields that are not compile-time constants. If any step throws, construction fails
     * with an IllegalStateException wrapping the cause.
     */
    protected RetrofitBaseService() {
        try {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .client(getCustomClient());
            for (Converter.Factory factory : getConverterFactory()) {
                builder.addConverterFactory(factory);
            }
            for (CallAdapter.Factory factory : getCallAdapterFactory()) {
                builder.addCallAdapterFactory(factory);
            }
            retrofit = builder.build();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * ONLINE, a null environment and any value not listed here all resolve to the online URL.
     */
    private String getBaseUrl() {
        EnvironmentConfig.Environment environment = EnvironmentConfig.currentEnvironment;
        if (EnvironmentConfig.Environment.ONLINE == environment) {
            return getOnlineBaseUrl();
        } else if (EnvironmentConfig.Environment.TEST == environment) {
            return getTestBaseUrl();
        } else if (EnvironmentConfig.Environment.SIM == environment) {
            return getSimBaseUrl();
        } else if (EnvironmentConfig.Environment.STUB == environment) {
            return getStubBaseUrl();
        } else {
            return getOnlineBaseUrl();
        }
    }

    /**
     * 线上环境
     */
    abstract protected String getOnlineBaseUrl();

    /**
     * 测试环境
     */
    abstract protected String getTestBaseUrl();

    /**
     * 模拟环境
     */
    protected String getSimBaseUrl() {
        // By default the simulation environment uses the online URL.
        return getOnlineBaseUrl();
    }

    /**
     * stub环境: the stub server named by the system property stub.baseUrl, else the online URL
     */
    protected String getStubBaseUrl() {
        return System.getProperty("stub.baseUrl", getOnlineBaseUrl());
    }

    /**
     * Each call asks the shared retrofit instance for an implementation of the API interface
     * tClass.
     */
    protected <T> T createService(Class<T> tClass) {
        return retrofit.create(tClass);
    }

    /**
     * 是否读取真实代理
     */
    protected boolean needProxy() {
        // true keeps the proxy settings of the shared client; false forces a direct connection
        // with Proxy.NO_PROXY.
        return true;
    }

    /**
     * 拦截器
     */
    protected List<Interceptor> getInterceptors() {
        return new ArrayList<>();
    }

    /**
     * CallAdapter.Factory 数组
     */
    public List<CallAdapter.Factory> getCallAdapterFactory() {
        return new ArrayList<>();
    }

    /**
     * Converter.Factory 数组
     */
    protected List<Converter.Factory> getConverterFactory() {
        return new ArrayList<>();
    }

    /**
     * EventListener.Factory
     */
    protected EventListener.Factory getEventListenerFactory() {
        return null;
    }

    /**
     * dns 解析
     */
    protected Dns getDns() {
        return null;
    }

    /**
     * 主动证书校验针对https
     */
    protected HashMap<String, String> pinCertificate() {
        return null;
    }

    /**
     * SSLSocketFactory
     */
    public SSLSocketFactory getSSLSocketFactory() {
        return null;
    }

    /**
     * 主机名验证
     */
    public HostnameVerifier getHostnameVerifier() {
        return null;
    }

    /**
     * connect timeout
     */
    public long getConnectTimeout() {
        return 0;
    }

    /**
     * read timeout
     */
    public long getReadTimeout() {
        return 0;
    }

    /**
     * write timeout
     */
    public long getWriteTimeout() {
        return 0;
    }

    public void hookOkHttpClientPoint(OkHttpClient.Builder builder) {
    }

    /**
     * 返回自定义的 OkHttpClient
     */
    OkHttpClient getCustomClient() {
        // newBuilder shares the holder client's connection pool and dispatcher, so per-service
        // changes here leave the shared client untouched.
        OkHttpClient.Builder builder = OkHttpHolder.client.newBuilder();

        // proxy
        if (!needProxy()) {
            builder.proxy(Proxy.NO_PROXY);
        }

        // Interceptor
        for (Interceptor interceptor : getInterceptors()) {
            builder.addInterceptor(interceptor);
        }

        builder.addInterceptor(new FingerprintInterceptor());

        // dns
        if (getDns() != null) {
            builder.dns(getDns());
        }

        // eventListenerFactory
        if (getEventListenerFactory() != null) {
            builder.eventListenerFactory(getEventListenerFactory());
        }

        // 主动证书校验
        if (pinCertificateInternal() != null) {
            builder.certificatePinner(pinCertificateInternal());
        }

        // ssl
        if (getSSLSocketFactory() != null) {
            // The trust manager is the platform default and is not taken from the subclass socket
            // factory.
            builder.sslSocketFactory(getSSLSocketFactory(), defaultTrustManager());
        }

        // hostnameVerifier
        if (getHostnameVerifier() != null) {
            builder.hostnameVerifier(getHostnameVerifier());
        }

        // connectTimeout
        if (getConnectTimeout() > 0) {
            builder.connectTimeout(getConnectTimeout(), TimeUnit.SECONDS);
        }

        // readTimeout
        if (getReadTimeout() > 0) {
            builder.readTimeout(getReadTimeout(), TimeUnit.SECONDS);
        }

        // writeTimeout
        if (getWriteTimeout() > 0) {
            builder.writeTimeout(getWriteTimeout(), TimeUnit.SECONDS);
        }
        // Runs after every hook, on the same builder, just before the client is built.
        NetworkClientConfig.configure(builder);

        return builder.build();
    }

    /**
     * Each map entry is read as key = pin and value = host pattern, since builder.add takes the
     * pattern first. For example, the entry "sha256/<hash>" → "api.example" pins that host.
     * Because pins are the keys, one host can carry several pins. A null or empty map yields null,
     * so no pinner is set.
     */
    private CertificatePinner pinCertificateInternal() {
        HashMap<String, String> rtns = pinCertificate();
        if (rtns == null || rtns.size() <= 0) {
            return null;
        }

        CertificatePinner.Builder builder = new CertificatePinner.Builder();
        for (Map.Entry<String, String> entry : rtns.entrySet()) {
            builder.add(entry.getValue(), entry.getKey());
        }
        return builder.build();
    }

}
