/*
 * Declares the Retrofit endpoints that MovieMultimediaApiClient forwards to, each returning an
 * RxJava Observable of the deserialized response. All but the last two are POST calls that send a
 * request object as the body to a path under internal/api/, relative to the client's base URL.
 * authorization is a GET to a fixed absolute URL that carries its inputs as query parameters, and
 * getHboKeyId is a GET to whatever URL the caller passes. Retrofit builds the implementation at
 * runtime from these annotations, so each method's verb, path and parameter annotations form its
 * whole wire contract.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.model.MPD;
import com.ia.cinepolisklic.model.movie.AddToFavoritesRequest;
import com.ia.cinepolisklic.model.movie.AddToFavoritesResponse;
import com.ia.cinepolisklic.model.movie.AuthorizeResponse;
import com.ia.cinepolisklic.model.movie.CanPlayRequest;
import com.ia.cinepolisklic.model.movie.CanPlayResponse;
import com.ia.cinepolisklic.model.movie.GetBannersRequest;
import com.ia.cinepolisklic.model.movie.GetBannersResponse;
import com.ia.cinepolisklic.model.movie.GetChannelRequest;
import com.ia.cinepolisklic.model.movie.GetChannelResponse;
import com.ia.cinepolisklic.model.movie.GetFavoritesRequest;
import com.ia.cinepolisklic.model.movie.GetFavoritesResponse;
import com.ia.cinepolisklic.model.movie.GetMovie;
import com.ia.cinepolisklic.model.movie.GetMovieResponse;
import com.ia.cinepolisklic.model.movie.GetMoviesResponse;
import com.ia.cinepolisklic.model.movie.GetPriceRequest;
import com.ia.cinepolisklic.model.movie.GetPriceResponse;
import com.ia.cinepolisklic.model.movie.GetRelateMedias;
import com.ia.cinepolisklic.model.movie.GetRentalsRequest;
import com.ia.cinepolisklic.model.movie.GetRentalsResponse;
import com.ia.cinepolisklic.model.movie.RateMovieRequest;
import com.ia.cinepolisklic.model.movie.RateMovieResponse;
import com.ia.cinepolisklic.model.movie.channelbyselection.ChannelBySelectionRequest;
import com.ia.cinepolisklic.model.movie.channelbyselection.ChannelBySelectionResponse;
import com.ia.cinepolisklic.model.movie.episodes.CanPlayEpisodesRequest;
import com.ia.cinepolisklic.model.movie.episodes.CanPlayEpisodesResponse;
import com.ia.cinepolisklic.model.movie.episodes.EpisodesViewsRequest;
import com.ia.cinepolisklic.model.movie.episodes.EpisodesViewsResponse;
import com.ia.cinepolisklic.model.movie.episodes.GetEpisodesInfoRequest;
import com.ia.cinepolisklic.model.movie.episodes.GetEpisodesInfoResponse;
import com.ia.cinepolisklic.model.movie.episodes.GetSeasonsInfoRequest;
import com.ia.cinepolisklic.model.movie.episodes.GetSeasonsInfoResponse;
import com.ia.cinepolisklic.model.paymentmethod.GetMoviesRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface MovieMultimediaApiService {

    /**
     * These paths have no leading slash, so Retrofit appends them to the base URL's path. A
     * leading slash would resolve against the host root and drop the base path segments.
     */
    @POST("internal/api/getBanners")
    Observable<GetBannersResponse> getBanners(@Body GetBannersRequest getBannersRequest);

    @POST("internal/api/getChannel")
    Observable<GetChannelResponse> getChannel(@Body GetChannelRequest getChannelRequest);

    @POST("internal/api/getMovie")
    Observable<GetMovieResponse> getMovie(@Body GetMovie getMovie);

    @POST("internal/api/getMovies")
    Observable<GetMoviesResponse> getMovies(@Body GetMoviesRequest getMoviesRequest);

    /**
     * The method name and the path differ: getRelateMedias posts to getRelatedMedias and reuses
     * GetChannelResponse.
     */
    @POST("internal/api/getRelatedMedias")
    Observable<GetChannelResponse> getRelateMedias(@Body GetRelateMedias getRelateMedias);

    @POST("internal/api/getPrice")
    Observable<GetPriceResponse> getPrice(@Body GetPriceRequest getPriceRequest);

    @POST("internal/api/canPlay")
    Observable<CanPlayResponse> canPlay(@Body CanPlayRequest canPlayRequest);

    @POST("internal/api/addToFavorites")
    Observable<AddToFavoritesResponse> addToFavorites(@Body AddToFavoritesRequest addToFavoritesRequest);

    /**
     * Uses the same request and response types as addToFavorites; only the path differs.
     */
    @POST("internal/api/removeFromFavorites")
    Observable<AddToFavoritesResponse> removeFromFavorites(@Body AddToFavoritesRequest canPlayRequest);

    @POST("internal/api/getFavorites")
    Observable<GetFavoritesResponse> getFavorites(@Body GetFavoritesRequest getFavoritesRequest);

    @POST("internal/api/getRentals")
    Observable<GetRentalsResponse> getRentals(@Body GetRentalsRequest rentalsRequest);

    @POST("internal/api/rateMovie")
    Observable<RateMovieResponse> rateMovie(@Body RateMovieRequest rateMovieRequest);

    /**
     * Posts to channelListBySection, even though the Java method is named getChannelBySelection.
     */
    @POST("internal/api/channelListBySection")
    Observable<ChannelBySelectionResponse> getChannelBySelection(@Body ChannelBySelectionRequest channelBySelectionRequest);

    /**
     * The path strings getEpisodsInfo and canPlayEpisods are spelled as shown. Renaming the Java
     * methods leaves the URL alone, but editing these strings changes the endpoint called.
     */
    @POST("internal/api/getEpisodsInfo")
    Observable<GetEpisodesInfoResponse> getEpisodesIfo(@Body GetEpisodesInfoRequest getEpisodesInfoRequest);

    @POST("internal/api/canPlayEpisods")
    Observable<CanPlayEpisodesResponse> canPlayEpisods(@Body CanPlayEpisodesRequest canPlayEpisodesRequest);

    @POST("internal/api/episodesViews")
    Observable<EpisodesViewsResponse> getEpisodesViews(@Body EpisodesViewsRequest episodesViewsRequest);

    @POST("internal/api/getSeasonsInfo")
    Observable<GetSeasonsInfoResponse> getSeasonsInfo(@Body GetSeasonsInfoRequest getSeasonsInfoRequest);

    @GET("https://vode.hbopaseo.com/drmhub/Authorization/Authorize")
    Observable<AuthorizeResponse> authorization(@Query("operatorID") String operatorID, @Query("userID") String userID,@Query("countryID") String countryID, @Query("deviceID") String deviceID, @Query("deviceInformation") String deviceInformation, @Query("channelCode") String channelCode, @Query("ipAddress") String ipAddress, @Query("contentURL") String contentURL);

    @GET
    Observable<MPD> getHboKeyId(@Url String dashUrl);
}
