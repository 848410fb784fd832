/*
 * Declares the recommendation-engine endpoints that SearchApiClient forwards to. Every call is a
 * GET whose inputs travel only in path segments and query parameters, never in a request body.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.model.movie.SearchMovieStarsResponse;
import com.ia.cinepolisklic.model.movie.SearchResponse;
import com.ia.cinepolisklic.model.movie.ThemesResponse;
import com.ia.cinepolisklic.model.movie.WishesResponse;
import com.ia.cinepolisklic.model.movie.searchnetwork.SearchNetworkResponse;
import com.ia.cinepolisklic.model.movie.similar.SimilarDetailResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface SearchApiService {
    /**
     * params is URL-encoded before it fills {params}, so spaces and reserved characters in the
     * search text stay inside that one path segment.
     */
    @GET("external/recommendationengine/search/vod/text/{params}/")
    Observable<SearchResponse> search(@Path("params") String params, @Query("format") String format, @Query("details") boolean details);

    @GET("external/recommendationengine/search/vod/")
    Observable<SearchResponse> searchAdvanced(@Query("displaySize") boolean displaySize,
                                              @Query("details") boolean details,
                                              @Query("skip") int skip,
                                              @Query("limit") int limit,
                                              @Query("wishes") String wishes,
                                              @Query("themes") String themes);

    @GET("external/recommendationengine/stars/{params}/filmography/")
    Observable<SearchMovieStarsResponse>searchMovieStars(@Path("params") String params, @Query("details") boolean details);

    @GET("external/recommendationengine/wishes/vod/")
    Observable<WishesResponse> wishes(@Query("format") String format);

    @GET("external/recommendationengine/themes/vod/")
    Observable<ThemesResponse> themes(@Query("format") String format);

    /**
     * The details=true query is written into the template, so it is sent on every call without a
     * parameter.
     */
    @GET("external/recommendationengine/contents/{id_movie}/similar/vod?details=true")
    Observable<SimilarDetailResponse> getContentsSimilar(@Path("id_movie") long idMovie);

    /**
     * A null criteria omits the parameter and requests the bare searchnetwork path.
     */
    @GET("external/recommendationengine/searchnetwork")
    Observable<SearchNetworkResponse> searchNetWork(@Query("criteria") String criteria);
}
