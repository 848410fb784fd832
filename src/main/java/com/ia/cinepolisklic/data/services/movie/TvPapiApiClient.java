/*
 * Exposes the TvPapiApiService calls for media marks and hits, purchase checks, license links and
 * movie URLs as Observables subscribed on the IO scheduler and observed on the Android main
 * thread. Each method forwards its arguments unchanged to mApiService, inherited from ApiClient.
 * Several calls emit a raw String or Boolean instead of a response model.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.data.services.ApiClient;
import com.ia.cinepolisklic.model.movie.GetUrlMovieRequest;
import com.ia.cinepolisklic.model.movie.GetUrlMovieResponse;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaLicenseLinkRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkResponse;
import com.ia.cinepolisklic.model.movie.tvpapi.IsItemPurchasedRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.MediaHitRequest;

import retrofit2.http.Body;
import retrofit2.http.Path;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TvPapiApiClient extends ApiClient<TvPapiApiService> implements TvPapiApiService {

    @Override
    protected Class<TvPapiApiService> getApiService() {
        return TvPapiApiService.class;
    }

    @Override
    protected String getUrl() {
        // Same base URL as the other movie clients; the relative paths of TvPapiApiService resolve
        // against it.
        return "https://backend.example/api/v1/prod/";
    }

    @Override
    public Observable<GetMediaMarkResponse> getMediaMark(@Body GetMediaMarkRequest getMediaMarkRequest) {
        return mApiService.getMediaMark(getMediaMarkRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * mediaHit and mediaMark take the same MediaHitRequest type, and both emit the response as a
     * String rather than a parsed model.
     */
    @Override
    public Observable<String> mediaHit(@Body MediaHitRequest mediaHitRequest) {
        return mApiService.mediaHit(mediaHitRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<String> mediaMark(@Body MediaHitRequest mediaHitRequest) {
        return mApiService.mediaMark(mediaHitRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits a Boolean for each request. The capitalized name has to match the interface method it
     * overrides.
     */
    @Override
    public Observable<Boolean> IsItemPurchased(@Body IsItemPurchasedRequest isItemPurchasedRequest) {
        return mApiService.IsItemPurchased(isItemPurchasedRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<String> getMediaLicenceLink(@Body GetMediaLicenseLinkRequest getMediaLicenseLinkRequest) {
        return mApiService.getMediaLicenceLink(getMediaLicenseLinkRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * slug and quality are passed on as path values alongside the request body, in the same order
     * they are received.
     */
    @Override
    public Observable<GetUrlMovieResponse> getUrlMovie(@Path("slug") String slug, @Path("quality") String quality, @Body GetUrlMovieRequest getUrlMovieRequest) {
        return mApiService.getUrlMovie(slug, quality, getUrlMovieRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
