/*
 * Declares a single POST endpoint that sends a CanDownloadRequest as a JSON body and emits a
 * CanDownloadResponse, plus a Factory that builds a standalone implementation of it. The factory
 * repeats the client setup of ApiClient, including its stub-URL interceptor, but registers only
 * the Gson converter and a fixed base URL.
 */
package com.ia.cinepolisklic.data.services;

import com.google.gson.Gson;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.model.CanDownloadResponse;
import com.ia.cinepolisklic.model.movie.CanDownloadRequest;
import com.ia.cinepolisklic.view.utils.ConnectivityInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;
import rx.schedulers.Schedulers;

public interface ApiKlic3 {

    @POST("internal/api/canDownload")
    Observable<CanDownloadResponse> canDownload(@Body CanDownloadRequest request);

    class Factory {

        /**
         * Each call allocates a new OkHttpClient, with its own connection pool, and a new Retrofit
         * proxy.
         */
        public static ApiKlic3 create() {

            final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(180, TimeUnit.SECONDS)
                    .connectTimeout(180, TimeUnit.SECONDS)
                    .addInterceptor(ApiClient.STUB_URL)
                    .addInterceptor(new HttpLoggingInterceptor()
                            .setLevel(HttpLoggingInterceptor.Level.BODY))
                    .addInterceptor(new ConnectivityInterceptor(KlicApplication.getInstance()))
                    .build();

            final Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://klic3.cinepolisklic.com/api/v1/prod/")
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .client(okHttpClient)
                    .build();

            return retrofit.create(ApiKlic3.class);
        }
    }
}
