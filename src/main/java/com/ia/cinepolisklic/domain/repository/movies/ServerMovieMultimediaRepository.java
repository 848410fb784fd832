/*
 * Serves every movie, channel, favorites, rentals, rating, episode and playback-authorization
 * query by passing the caller's argument unchanged to one MovieMultimediaApiService and returning
 * that service's Observable as is. No method transforms, caches, retries or schedules anything, so
 * threading, error delivery and when a request runs all come from the Observable the service
 * builds. The only state is the injected service, which all calls share, and the calls need no
 * particular order.
 */
package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.data.services.movie.MovieMultimediaApiService;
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

import rx.Observable;

/**
 * Implementation of the repository that pulls movies from the server WS.
 *
 */
public class ServerMovieMultimediaRepository implements MovieMultimediaRepository {

    /**
     * Set once in the constructor and read by each method. It is the only collaborator, so
     * replacing it replaces the whole backend that this repository reaches.
     */
    private final MovieMultimediaApiService mMovieMultimediaApiService;

    /**
     * There is no null check, so a null service is accepted here and fails with a
     * NullPointerException only when the first method dereferences it.
     */
    public ServerMovieMultimediaRepository(MovieMultimediaApiService mMovieMultimediaApiService) {
        this.mMovieMultimediaApiService = mMovieMultimediaApiService;
    }

    @Override
    public Observable<GetBannersResponse> getBanners(GetBannersRequest getBannersRequest) {
        return mMovieMultimediaApiService.getBanners(getBannersRequest);
    }

    @Override
    public Observable<GetChannelResponse> getChannel(GetChannelRequest getChannelRequest) {
        return mMovieMultimediaApiService.getChannel(getChannelRequest);
    }

    /**
     * Returns the same GetChannelResponse type as getChannel, so callers can handle related media
     * with the parsing and display code they use for a channel.
     */
    @Override
    public Observable<GetChannelResponse> getRelateMedias(GetRelateMedias getRelateMedias) {
        return mMovieMultimediaApiService.getRelateMedias(getRelateMedias);
    }

    @Override
    public Observable<GetPriceResponse> getPrice(GetPriceRequest getPriceRequest) {
        return mMovieMultimediaApiService.getPrice(getPriceRequest);
    }

    @Override
    public Observable<CanPlayResponse> canPlay(CanPlayRequest canPlayRequest) {
        return mMovieMultimediaApiService.canPlay(canPlayRequest);
    }

    @Override
    public Observable<AddToFavoritesResponse> addToFavorites(AddToFavoritesRequest addToFavoritesRequest) {
        return mMovieMultimediaApiService.addToFavorites(addToFavoritesRequest);
    }

    /**
     * Shares both its request and response types with addToFavorites. Only the service method
     * called decides whether the item is added or removed, so the same request object can be sent
     * to either method.
     */
    @Override
    public Observable<AddToFavoritesResponse> removeFromFavorites(AddToFavoritesRequest addToFavoritesRequest) {
        return mMovieMultimediaApiService.removeFromFavorites(addToFavoritesRequest);
    }

    @Override
    public Observable<GetFavoritesResponse> getFavorites(GetFavoritesRequest getFavoritesRequest) {
        return mMovieMultimediaApiService.getFavorites(getFavoritesRequest);
    }

    @Override
    public Observable<GetRentalsResponse> getRentals(GetRentalsRequest rentalsRequest) {
        return mMovieMultimediaApiService.getRentals(rentalsRequest);
    }

    @Override
    public Observable<RateMovieResponse> rateMovie(RateMovieRequest rateMovieRequest) {
        return mMovieMultimediaApiService.rateMovie(rateMovieRequest);
    }

    @Override
    public Observable<ChannelBySelectionResponse> getChannelBySelection(ChannelBySelectionRequest channelBySelectionRequest) {
        return mMovieMultimediaApiService.getChannelBySelection(channelBySelectionRequest);
    }

    /**
     * The episode and season methods on these lines use the same one-line delegation. The
     * spellings getEpisodesIfo and canPlayEpisods must match the interface and the service
     * exactly, or the override and the call no longer compile.
     */
    @Override
    public Observable<GetEpisodesInfoResponse> getEpisodesIfo(GetEpisodesInfoRequest getEpisodesInfoRequest) { return mMovieMultimediaApiService.getEpisodesIfo(getEpisodesInfoRequest); }

    @Override
    public Observable<CanPlayEpisodesResponse> canPlayEpisods(CanPlayEpisodesRequest canPlayEpisodesRequest) { return mMovieMultimediaApiService.canPlayEpisods(canPlayEpisodesRequest); }

    @Override
    public Observable<EpisodesViewsResponse> getEpisodesViews(EpisodesViewsRequest episodesViewsRequest) { return mMovieMultimediaApiService.getEpisodesViews(episodesViewsRequest);}
    @Override
    public Observable<GetSeasonsInfoResponse> getSeasonsInfo(GetSeasonsInfoRequest getSeasonsInfoRequest) { return mMovieMultimediaApiService.getSeasonsInfo(getSeasonsInfoRequest); }


    /**
     * All eight arguments are Strings passed by position in the same order to the service, so the
     * compiler cannot catch two swapped values. For example, passing deviceID where userID belongs
     * still compiles and sends the wrong field.
     */
    @Override
    public Observable<AuthorizeResponse> authorization(String operatorID, String userID, String countryID, String deviceID, String deviceInformation, String channelCode, String ipAddress, String contentURL) {
        return mMovieMultimediaApiService.authorization(operatorID, userID, countryID, deviceID, deviceInformation, channelCode, ipAddress, contentURL);
    }

    /**
     * Takes the dash URL as a plain string and yields the MPD object that the service produces. No
     * checking happens here, so an empty or malformed string reaches the service unchanged.
     */
    @Override
    public Observable<MPD> getHboKeyId(String dashUrl) {
        return mMovieMultimediaApiService.getHboKeyId(dashUrl);
    }

    @Override
    public Observable<GetMovieResponse> getMovie(GetMovie getMovie) {
        return mMovieMultimediaApiService.getMovie(getMovie);
    }

    /**
     * The GetMoviesRequest parameter comes from the paymentmethod model package rather than the
     * movie package, so changes to that class affect this call as well.
     */
    @Override
    public Observable<GetMoviesResponse> getMovies(GetMoviesRequest getMoviesRequest) {
        return mMovieMultimediaApiService.getMovies(getMoviesRequest);
    }
}
