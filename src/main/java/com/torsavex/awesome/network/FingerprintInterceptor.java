/*
 * Reads the fingerprint again on every request, so a value stored later is picked up without
 * rebuilding the client.
 */
package com.torsavex.awesome.network;

import android.text.TextUtils;

import java.io.IOException;

import app.util.AppContextHolder;
import device.fingerprint.FingerprintReader;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the stored device fingerprint, when there is one, as the "fingerprint" header.
 */
public class FingerprintInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String fingerprint = FingerprintReader.INSTANCE.readFingerprint(AppContextHolder.INSTANCE.getAppContext());
        // A null or empty fingerprint sends the request unchanged.
        if (TextUtils.isEmpty(fingerprint)) {
            return chain.proceed(request);
        }
        // header replaces any "fingerprint" header the request already has instead of adding a
        // second one.
        return chain.proceed(request.newBuilder().header("fingerprint", fingerprint).build());
    }
}
