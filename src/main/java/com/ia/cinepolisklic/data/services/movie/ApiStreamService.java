/*
 * Declares the concurrent-stream endpoints, both POSTs with JSON bodies resolved under the
 * client's base URL.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.model.apistream.GetMediaMark;
import com.ia.cinepolisklic.model.apistream.GetMediaMarkResponse;
import com.ia.cinepolisklic.model.apistream.MediaHitRequest;
import com.ia.cinepolisklic.model.apistream.MediaHitResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiStreamService {

    /**
     * The paths lack a leading slash, so they are appended to the base URL's path rather than
     * replacing it.
     */
    @POST("internal/api/concurrents/MediaHit")
    Observable<MediaHitResponse> mediaHit(@Body MediaHitRequest mediaHitRequest);

    @POST("internal/api/concurrents/GetMediaMark")
    Observable<GetMediaMarkResponse> getMediaMark(@Body GetMediaMark getMediaMark);
}
