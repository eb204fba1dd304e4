/*
 * Logs each request and response passing through an OkHttp chain without printing bodies. The
 * request line, connection and headers are logged with any Authorization value masked, then the
 * response URL, round-trip time and headers. The response body is read once in full to measure it,
 * so a rebuilt response carrying that text replaces the original.
 */
package com.fenvora.finnsys.api;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class RetroLoggingInterceptor implements Interceptor{

    /**
     * Writes a rebuilt copy of the request body into an in-memory buffer and decodes it as UTF-8;
     * an IOException yields a fixed message instead of throwing.
     */
    public static String bodyToString(final Request request){
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public Response intercept(Chain chain) throws IOException {
        Log.d("RetroLoggingInterceptor", "inside intercept callback");
        Request request = chain.request();

        long t1 = System.nanoTime();
        String requestLog = String.format("Sending %s request %s on %s%n%s",
                request.method(),
                request.url(),
                chain.connection(),
                request.header("Authorization") == null ? request.headers() : request.headers().newBuilder().set("Authorization", "***").build());

        // Only for POST, matched case-insensitively, is the body size added; contentLength reports
        // -1 when the size is unknown.
        if (request.method().compareToIgnoreCase("post")==0) {
            requestLog = "\n" + requestLog + "\n" + "(body of " + request.body().contentLength() + " bytes not logged)";
        }
        Log.d("RetroLoggingInterceptor", "request"+"\n" + requestLog);

        Response response = chain.proceed(request);
        long t2 = System.nanoTime();

        // Elapsed nanoseconds divided by 1e6 give milliseconds, so 12,345,678 ns prints as 12.3ms.
        String responseLog = String.format("Received response for %s in %.1fms%n%s",
                response.request().url(),
                (t2 - t1) / 1e6d,
                response.headers());

        String bodyString = response.body().string();

        Log.d("RetroLoggingInterceptor","response only"+"\n"+"(body of " + bodyString.length() + " characters not logged)");

        Log.d("RetroLoggingInterceptor", "response"+"\n" + responseLog);

        // The body was consumed above, so hand back a fresh copy
        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), bodyString))
                .build();
    }
}
