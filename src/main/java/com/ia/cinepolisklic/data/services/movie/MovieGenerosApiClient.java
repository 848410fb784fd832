/*
 * Loads the genre list and the menu from the shared base URL through the ApiClient setup. Each
 * call is subscribed on the io scheduler and its response is delivered on the Android main thread.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.data.services.ApiClient;
import com.ia.cinepolisklic.model.movie.GenerosResponse;
import com.ia.cinepolisklic.model.movie.generos.GetMenuRequest;
import com.ia.cinepolisklic.model.movie.generos.GetMenuResponse;

import retrofit2.http.Body;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MovieGenerosApiClient extends ApiClient<MovieGenerosApiService> implements MovieGenerosApiService {

    private KlicApplication application;

    public MovieGenerosApiClient() {
        // Runs after the ApiClient constructor has finished, so mApiService already exists here,
        // while this field was still null when getUrl and getApiService ran.
        application = KlicApplication.getInstance();
    }

    @Override
    protected Class<MovieGenerosApiService> getApiService() {
        return MovieGenerosApiService.class;
    }

    @Override
    protected String getUrl() {
        return "https://klic3.cinepolisklic.com/api/v1/prod/";
    }

    @Override
    public Observable<GenerosResponse> getGeneros() {
        // The genre request is a POST that carries no body parameter.
        return mApiService.getGeneros()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<GetMenuResponse> getMenus(@Body GetMenuRequest getMenuRequest) {
        return mApiService.getMenus(getMenuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> {
                });
    }
}
