/*
 * Builds, once per instance, a Retrofit-generated implementation of the service interface named by
 * a subclass and exposes it in mApiService. The constructor first assembles an OkHttp client with
 * long timeouts and request interceptors. It then builds a Retrofit instance from the subclass's
 * base URL and converter, so getUrl, getApiService and getConverterFactory run during super
 * construction, before any subclass field is assigned. The static stubUrl helper and the STUB_URL
 * interceptor let a system property redirect all traffic to another host while keeping paths.
 */
package com.ia.cinepolisklic.data.services;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.view.utils.ConnectivityInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.schedulers.Schedulers;

public abstract class ApiClient<ApiService> {

    private Retrofit retrofit;

    public ApiService mApiService;

    public ApiClient() {

        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(180, TimeUnit.SECONDS)
                .connectTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(STUB_URL)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .addInterceptor(new ConnectivityInterceptor(KlicApplication.getInstance()))
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(getUrl())
                .addConverterFactory(getConverterFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(okHttpClient)
                .build();

        mApiService = retrofit.create(getApiService());
    }

    /**
     * Bodies are JSON unless a client reads another format.
     */
    protected Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create(getGson());
    }

    /**
     * With the system property stub.url set (e.g. http://127.0.0.1:8080), the scheme://host[:port]
     * of the URL is replaced by it and the path kept; unset, the URL is returned as given.
     */
    public static String stubUrl(String url) {
        String stub = System.getProperty("stub.url");
        return stub == null ? url : stub + url.replaceFirst("^[a-z]+://[^/]*", "");
    }

    /** Sends every request, absolute URLs included, through {@link #stubUrl(String)}. */
    public static final Interceptor STUB_URL = chain ->
            chain.proceed(chain.request().newBuilder().url(stubUrl(chain.request().url().toString())).build());

    @NonNull
    protected Gson getGson() {
        return new Gson();
    }

    protected abstract Class<ApiService> getApiService();

    protected abstract String getUrl();
}
