/*
 * Sends a form POST with query parameters through an OkHttp client that carries
 * SignatureInterceptor, and checks what the local server recorded.
 */
package com.torsavex.awesome.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class SignatureInterceptorTest {

    @Test
    public void signsQueryAndFormFieldsIntoTheSignQueryParameter() throws Exception {
        LocalServer server = LocalServer.start();
        server.route("/signed", req -> LocalServer.Response.json(200, "{}"));
        // Cleared after routing so the loop below looks only at requests from this call.
        server.clear();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new SignatureInterceptor()).build();
        Request request = new Request.Builder()
                .url(server.baseUrl() + "/signed?b=2&a=1")
                .post(new FormBody.Builder().add("c", "3").build())
                .build();
        try (Response ignored = client.newCall(request).execute()) {
            LocalServer.Request got = null;
            for (LocalServer.Request r : server.received()) {
                got = r.path.equals("/signed") ? r : got;
            }
            // Query b=2&a=1 and form c=3 are merged and sorted by key into a=1&b=2&c=3, whose MD5
            // hex must arrive as the sign parameter, while the form still carries c.
            assertEquals(Md5Util.md5Hex("a=1&b=2&c=3"), got.query.get("sign"));
            assertEquals("3", got.form().get("c"));
        }
    }
}
