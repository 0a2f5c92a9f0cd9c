/*
 * OkHttp interceptor that, for JSON responses, reads the whole body without consuming it. It
 * records the body's top-level code and message in CallResultStore against the current call. The
 * response is always returned as received. Any failure during inspection, including a null body,
 * is stored instead as a separate fixed error code with the exception message.
 */
package app.network

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.promisesBody

import org.json.JSONObject

class ResponseCodeInterceptor : Interceptor {
    companion object {
        private const val CONTENT_TYPE = "Content-Type"
        private const val JSON_CONTENT_TYPE = "application/json"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        try {
            if (response.header(CONTENT_TYPE, "")
                    ?.startsWith(JSON_CONTENT_TYPE, true) == true
            ) {
                val responseBody = response.body!!
                val contentLength = responseBody.contentLength()
                // Responses that carry no body, such as HEAD or 204 replies, are skipped and
                // nothing is stored for the call.
                if (response.promisesBody()) {
                    val source = responseBody.source()
                    // Buffers the entire body in memory so the clone below sees all of it; an
                    // unknown length of -1 still passes the zero check.
                    source.request(Long.MAX_VALUE)
                    val buffer = source.buffer
                    var charset: Charset = StandardCharsets.UTF_8
                    val contentType = responseBody.contentType()
                    if (contentType != null) {
                        charset = contentType.charset(charset) ?: StandardCharsets.UTF_8
                    }
                    if (contentLength != 0L) {
                        // Read a copy so the body stays readable for the caller
                        val body = buffer.clone().readString(charset)
                        CallResultStore.put(
                            chain.call(),
                            body.isNotBlank().let {
                                // Missing fields and blank bodies fall back to the same fixed
                                // default code and message; a body that is not a JSON object
                                // throws and ends in the catch.
                                if (it) {
                                    val json = JSONObject(body)
                                    val code =
                                        json.optInt("code", 102030405)
                                    val msg =
                                        json.optString("message",
                                            "native_default_message")
                                    code to msg
                                } else {
                                    102030405 to "native_default_message"
                                }
                            }
                        )
                    }
                }
            }
        } catch (e: Exception) {
            try {
                CallResultStore.put(chain.call(),
                    102030406 to (e.message
                        ?: "-"))
            } catch (ignored: Exception) {
            }
        }
        return response
    }
}
