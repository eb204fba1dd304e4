/*
 * Builds Retrofit clients for the FinnsysApi interface, each on a new OkHttpClient derived from
 * one static base client. The XML flavour converts scalar bodies first, then XML, and supports
 * RxJava2 return types; the Gson flavour parses JSON and has no RxJava adapter. Passing a Context
 * turns off automatic redirects and sends any 301 to RedirectInterceptor. Call callbacks run on
 * the main thread.
 */
package com.fenvora.finnsys.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvora.finnsys.api.FinnsysApi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RetrofitUtil {

    /**
     * Built once when the class loads. Each per-call client starts from its builder, so all of
     * them share its connection pool and dispatcher.
     */
    private final static OkHttpClient client = okHttp();

    /**
     * With no Context, no redirect handling is added and OkHttp follows redirects itself.
     */
    public static FinnsysApi getClient(String baseURL, int timeout) {
        return retrofitBuilder(baseURL, timeout, null).create(FinnsysApi.class);
    }
    public static FinnsysApi getClient(String baseURL, int timeout, Context context) {
        return retrofitBuilder(baseURL, timeout, context).create(FinnsysApi.class);
    }




    public static FinnsysApi getGsonClient(String baseURL, int timeout) {
        return retrofitGsonBuilder(baseURL, timeout).create(FinnsysApi.class);
    }

    private static Gson gson() {
        // Date fields are read and written with this pattern; a date string in any other format
        // fails to parse.
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
    }

    /**
     * Public, unlike retrofitBuilder, so callers can create other interfaces from it. Its client
     * never gets redirect handling.
     */
    public static Retrofit retrofitGsonBuilder(String baseURL, int timeout) {
        return new Retrofit.Builder()
                .client(okHttp(timeout, null))
                .baseUrl(baseURL)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(gson()))
                .build();
    }


    /**
     * Scalars is registered before SimpleXml. Retrofit asks converter factories in order, so
     * String and primitive types are read as plain text and only other types reach the persister,
     * whose AnnotationStrategy honours converter annotations on the model classes.
     */
    private static Retrofit retrofitBuilder(String baseURL, int timeout, Context context) {
        AnnotationStrategy strategy = new AnnotationStrategy();
        Persister persister = new Persister(strategy);
        return new Retrofit.Builder()
                .client(okHttp(timeout, context))
                .baseUrl(baseURL)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.create(persister))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private static OkHttpClient okHttp(int timeout, Context context) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // At level NONE the interceptor logs nothing; raising it here changes logging for every
        // client this method builds.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder builder = client.newBuilder();
        builder.addInterceptor(logging);
        // The same timeout, in seconds, applies to connect, read and write; in OkHttp a value of 0
        // means no timeout.
        builder.connectTimeout(timeout, TimeUnit.SECONDS);
        builder.readTimeout(timeout, TimeUnit.SECONDS);
        builder.writeTimeout(timeout, TimeUnit.SECONDS);

        if (context != null) {
            // Start redirect interceptor.
            builder.followRedirects(false);
            builder.addInterceptor(new RedirectInterceptor(context));
        }

        return builder.build();
    }

    private static OkHttpClient okHttp() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.addInterceptor(logging).build();
    }

}
