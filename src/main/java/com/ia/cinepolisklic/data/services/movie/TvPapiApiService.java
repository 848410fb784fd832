/*
 * Declares the media-service calls as a Retrofit interface. Each method is a POST: its request
 * object becomes the serialized body, and its reply is delivered through an RxJava Observable. The
 * paths have no leading slash, so they resolve under the path of whatever base URL the building
 * Retrofit instance uses.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.model.movie.GetUrlMovieRequest;
import com.ia.cinepolisklic.model.movie.GetUrlMovieResponse;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaLicenseLinkRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.GetMediaMarkResponse;
import com.ia.cinepolisklic.model.movie.tvpapi.IsItemPurchasedRequest;
import com.ia.cinepolisklic.model.movie.tvpapi.MediaHitRequest;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface TvPapiApiService {

    @POST("external/ovp/GetMediaMark")
    Observable<GetMediaMarkResponse> getMediaMark(@Body GetMediaMarkRequest getMediaMarkRequest);

    @POST("external/ovp/MediaMark")
    Observable<String> mediaMark(@Body MediaHitRequest mediaHitRequest);

    @POST("external/ovp/MediaHit")
    Observable<String> mediaHit(@Body MediaHitRequest mediaHitRequest);

    @POST("external/ovp/IsItemPurchased")
    Observable<Boolean> IsItemPurchased(@Body IsItemPurchasedRequest isItemPurchasedRequest);

    /**
     * Retrofit substitutes slug and quality into the path and URL-encodes them, so a slug
     * containing a slash becomes %2F rather than starting a new path segment.
     */
    @POST("external/ovp/vodURL/{slug}/{quality}")
    Observable<GetUrlMovieResponse> getUrlMovie(@Path("slug") String slug,
                                                @Path("quality") String quality,
                                                @Body GetUrlMovieRequest getUrlMovieRequest);

    @POST("external/ovp/GetMediaLicenseLink")
    Observable<String> getMediaLicenceLink(@Body GetMediaLicenseLinkRequest mediaLicenseLinkRequest);
}
