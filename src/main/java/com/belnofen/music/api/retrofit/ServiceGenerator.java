/*
 * Supplies Retrofit service implementations backed by OkHttp and Gson, reading the base URL from
 * static state that setBaseURL writes. The single-argument createService caches one Retrofit
 * instance with short timeouts and no retry. The timeout overloads instead build a fresh client on
 * every call. setBaseURL must run before a service is created, because the base URL is read only
 * while a Retrofit instance is being built.
 */
package com.belnofen.music.api.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services with Gson conversion and body-level logging through HttpLoggingInterceptor.
 */
public class ServiceGenerator {

    /**
     * These fixed settings apply to the cached client: no automatic retry on connection failure
     * and a 15-second connect, read and write timeout.
     */
    private final static boolean isRetry = false;
    private static final int TIME_OUT_SHORT = 15;
    public static final int TIME_OUT_MEDIUM = 30;
    public static final int TIME_OUT_LONG = 120;
    private static Retrofit retrofit;
    private static String BASE_URL;

    /**
     * Only Retrofit instances built afterwards see the new value, and the cached instance keeps
     * the URL it was built with.
     */
    public static void setBaseURL(String baseURL){
        BASE_URL = baseURL;
    }

    // The Retrofit instance is built once and reused for later calls
    public static <S> S createService(Class<S> serviceClass) {
        // The first call builds the instance, so its BASE_URL is the one every later service from
        // this method uses.
        if(null == retrofit){
            final OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(isRetry).connectTimeout(TIME_OUT_SHORT, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT_SHORT, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT_SHORT, TimeUnit.SECONDS);

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // BODY level logs the request and response lines, headers and bodies.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.interceptors().add(interceptor);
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
        }
        return retrofit.create(serviceClass);
    }

    /**
     * Builds an uncached client with the given timeout in seconds and retry setting, passing false
     * for useHeaders.
     */
    public static <S> S createService(Class<S> serviceClass, int timeout, boolean isRetry) {
        return createService(serviceClass,timeout,isRetry,false);
    }

    public static <S> S createService(Class<S> serviceClass, int timeout, boolean isRetry, boolean useHeaders) {
        // Unlike the cached client, this builder adds NetInterceptor as a network interceptor, so
        // every request it sends carries the Connection header.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(isRetry)
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addNetworkInterceptor(new NetInterceptor());

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.interceptors().add(interceptor);
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .serializeNulls()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient.build())
                .client(httpClient.build())
                .build();
        return retrofit.create(serviceClass);
    }

    // Asks the server to close the connection after each request
    private static class NetInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(chain.request().newBuilder()
                    .addHeader("Connection", "close")
                    .build());
        }
    }

}
