/*
 * Forwards media marks, hits, purchase checks, license links and stream URL lookups to one
 * TvPapiApiService and returns its Observables unchanged. Several calls yield a bare String or
 * Boolean instead of a response model, so none of those results is parsed here; the parsing
 * happens in the caller or the service.
 */
package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.data.services.movie.TvPapiApiService;
import com.ia.cinepolisklic.model.movie.GetUrlMovieRequest;
import com.ia.cinepolisklic.model.movie.GetUrlMovieResponse;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaLicenseLinkRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkResponse;
import com.ia.cinepolisklic.model.movie.tvpapi.IsItemPurchasedRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.MediaHitRequest;

import rx.Observable;

public class ServerTvPapiRepository implements TvPapiRepository {

    /**
     * The field is not declared final, but only the constructor assigns it. Every method reads it
     * without a null check.
     */
    private TvPapiApiService mTvPapiApiService;

    public ServerTvPapiRepository(TvPapiApiService mTvPapiApiService) {
        this.mTvPapiApiService = mTvPapiApiService;
    }

    @Override
    public Observable<GetMediaMarkResponse> getMediaMark(GetMediaMarkRequest getMediaMarkRequest) {
        return mTvPapiApiService.getMediaMark(getMediaMarkRequest);
    }

    @Override
    public Observable<String> mediaHit(MediaHitRequest mediaHitRequest) {
        return mTvPapiApiService.mediaHit(mediaHitRequest);
    }

    @Override
    public Observable<Boolean> IsItemPurchased(IsItemPurchasedRequest isItemPurchasedRequest) {
        return mTvPapiApiService.IsItemPurchased(isItemPurchasedRequest);
    }

    @Override
    public Observable<String> getMediaLicenseLink(GetMediaLicenseLinkRequest getMediaLicenseLinkRequest) {
        // Calls the service method spelled getMediaLicenceLink. A rename of either spelling has to
        // be matched on the other side or this call stops compiling.
        return mTvPapiApiService.getMediaLicenceLink(getMediaLicenseLinkRequest);
    }

    @Override
    public Observable<String> mediaMark(MediaHitRequest mediaHitRequest) {
        // Uses MediaHitRequest, the same request type as mediaHit, so one request object can drive
        // both the hit call and the mark call.
        return mTvPapiApiService.mediaMark(mediaHitRequest);
    }

    @Override
    public Observable<GetUrlMovieResponse> getUrlMovie(String slug, String quality, GetUrlMovieRequest getUrlMovieRequest) {
        return mTvPapiApiService.getUrlMovie(slug, quality, getUrlMovieRequest);
    }


}
