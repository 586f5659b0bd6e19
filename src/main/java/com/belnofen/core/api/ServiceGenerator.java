/*
 * Builds Retrofit service proxies against a base URL that must be set first with setBaseUrl. Each
 * createService call builds a new OkHttp client with the short timeout for connect, read and
 * write, no retry on connection failure, and full body logging. It adds a Gson converter that
 * pretty-prints and writes nulls, and keeps the resulting Retrofit in a static field.
 */
package com.belnofen.core.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    /**
     * Retrofit rejects a null base URL, so this must run before createService. Only services
     * created after the call use the new value.
     */
    public static void setBaseUrl(String baseUrl) {
        ServiceGenerator.BASE_URL = baseUrl;
    }

    /**
     * Timeouts are in seconds, and createService applies TIME_OUT_SHORT to all three of its
     * timeouts.
     */
    public static final int TIME_OUT_LONG   = 120;
    public static final int TIME_OUT_MEDIUM = 30;
    public static final int TIME_OUT_SHORT  = 10;

    private static       Retrofit retrofit;
    private static final boolean  isRetry = false;
    private static       String BASE_URL;
    private static Retrofit.Builder builder;

    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

    public static <S> S createService(Class<S> serviceClass) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(isRetry)
                .connectTimeout(TIME_OUT_SHORT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT_SHORT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT_SHORT, TimeUnit.SECONDS);


        // 建立 Interceptor 類別，用來印出所有的請求與回傳
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

        // 設定要印出 log 的內容
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.interceptors().add(interceptor);

        // Because of serializeNulls, request bodies keep fields whose value is null instead of
        // leaving them out.
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .serializeNulls()
                .create();

        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient.build())
                .client(httpClient.build())
                .build();

        return retrofit.create(serviceClass);
    }
}
