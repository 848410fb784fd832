/*
 * Declares the media mark, hit, purchase check, license link and stream URL operations.
 * ServerTvPapiRepository implements each of them by plain delegation, and each one returns an
 * Observable.
 */
package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.model.movie.GetUrlMovieRequest;
import com.ia.cinepolisklic.model.movie.GetUrlMovieResponse;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaLicenseLinkRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkResponse;
import com.ia.cinepolisklic.model.movie.tvpapi.IsItemPurchasedRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.MediaHitRequest;

import rx.Observable;

public interface TvPapiRepository {

    Observable<GetMediaMarkResponse> getMediaMark(GetMediaMarkRequest getMediaMarkRequest);

    Observable<String> mediaHit(MediaHitRequest mediaHitRequest);

    /**
     * Yields a Boolean instead of a response model. Implementers have to keep this exact
     * capitalised name for the override to match.
     */
    Observable<Boolean> IsItemPurchased(IsItemPurchasedRequest isItemPurchasedRequest);

    Observable<String> getMediaLicenseLink(GetMediaLicenseLinkRequest getMediaLicenseLinkRequest);

    Observable<String> mediaMark(MediaHitRequest mediaHitRequest);

    /**
     * slug and quality are separate String arguments placed beside the request body, so a lookup
     * needs all three.
     */
    Observable<GetUrlMovieResponse> getUrlMovie(String slug, String quality, GetUrlMovieRequest getUrlMovieRequest);


}
