/*
 * Wraps the MovieMultimediaApiService calls for movies, channels, banners, prices, favorites,
 * rentals, ratings, episodes and playback authorization, returning each as an RxJava Observable
 * that is already scheduled: the request is subscribed on the IO scheduler and results are
 * observed on the Android main thread. The class extends ApiClient, from which it inherits
 * mApiService, and also implements the same interface, so it can be used wherever that interface
 * is expected. Each call forwards its arguments unchanged to mApiService. Only getFavorites
 * changes data on the way through, setting an idPrimary on each returned favorite before
 * subscribers see it.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.data.services.ApiClient;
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
import com.ia.cinepolisklic.model.movie.favorites.FavoritesModel;
import com.ia.cinepolisklic.model.paymentmethod.GetMoviesRequest;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Body;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Every public method follows one pattern: call the same-named method on mApiService, then add
 * subscribeOn(Schedulers.io()) so the HTTP call leaves the subscribing thread, and
 * observeOn(AndroidSchedulers.mainThread()) so onNext and onError arrive where views may be
 * touched. Without subscribeOn, the request would run on whichever thread subscribes, and on
 * Android's main thread that fails with a network-on-main-thread error.
 */
public class MovieMultimediaApiClient extends ApiClient<MovieMultimediaApiService>
        implements MovieMultimediaApiService {

    /**
     * Hook that ApiClient calls to learn the service interface. It must return the same interface
     * this class implements, or the forwarding methods below would not line up with mApiService.
     */
    @Override
    protected Class<MovieMultimediaApiService> getApiService() {
        return MovieMultimediaApiService.class;
    }

    @Override
    protected String getUrl() {
        // Relative paths such as internal/api/getMovie are joined to this base URL. Keep the
        // trailing slash, because Retrofit rejects a base URL without one. authorization and
        // getHboKeyId do not use this base URL, since the interface gives them absolute addresses.
        return "https://backend.example/api/v1/prod/";
    }

    @Override
    public Observable<GetBannersResponse> getBanners(@Body GetBannersRequest getBannersRequest) {
        return mApiService.getBanners(getBannersRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<GetChannelResponse> getChannel(@Body GetChannelRequest getChannelRequest) {
        return mApiService.getChannel(getChannelRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<GetMovieResponse> getMovie(@Body GetMovie getMovie) {
        return mApiService.getMovie(getMovie)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<GetMoviesResponse> getMovies(@Body GetMoviesRequest getMoviesRequest) {
        return mApiService.getMovies(getMoviesRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Typed to GetChannelResponse, the same type getChannel yields, so related media arrive in the
     * channel response shape.
     */
    @Override
    public Observable<GetChannelResponse> getRelateMedias(@Body GetRelateMedias getRelateMedias) {
        return mApiService.getRelateMedias(getRelateMedias)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<GetPriceResponse> getPrice(@Body GetPriceRequest getPriceRequest) {
        return mApiService.getPrice(getPriceRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<CanPlayResponse> canPlay(@Body CanPlayRequest canPlayRequest) {
        return mApiService.canPlay(canPlayRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<AddToFavoritesResponse> addToFavorites(@Body AddToFavoritesRequest addToFavoritesRequest) {
        return mApiService.addToFavorites(addToFavoritesRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reuses AddToFavoritesRequest and AddToFavoritesResponse. Only the endpoint called decides
     * whether the favorite is added or removed.
     */
    @Override
    public Observable<AddToFavoritesResponse> removeFromFavorites(@Body AddToFavoritesRequest addToFavoritesRequest) {
        return mApiService.removeFromFavorites(addToFavoritesRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<GetFavoritesResponse> getFavorites(@Body GetFavoritesRequest getFavoritesRequest) {
        // doOnNext comes after observeOn, so the key assignment runs on the main thread, once for
        // each emitted response, before downstream subscribers receive it. Items are changed in
        // place inside the response's own list.
        return mApiService.getFavorites(getFavoritesRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(getFavoritesResponse ->{

                    // A null response passes through untouched. For a non-null response, the loop
                    // walks getResponseList().
                    if (getFavoritesResponse != null) {
                        List<FavoritesModel> tmpList = new ArrayList<>();
                        for (FavoritesModel item : getFavoritesResponse.getResponseList()) {
                            // Overwrites any idPrimary the server sent with the value from
                            // Utils.generatePrimaryKey, called with "favorite", 1 and 999.
                            item.setIdPrimary(Utils.generatePrimaryKey("favorite",1,
                                    999));
                            tmpList.add(item);
                        }
                    }
                });
    }

    @Override
    public Observable<GetRentalsResponse> getRentals(@Body GetRentalsRequest rentalsRequest) {
        return mApiService.getRentals(rentalsRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<RateMovieResponse> rateMovie(@Body RateMovieRequest rateMovieRequest) {
        return mApiService.rateMovie(rateMovieRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ChannelBySelectionResponse> getChannelBySelection(@Body ChannelBySelectionRequest channelBySelectionRequest) {
        return mApiService.getChannelBySelection(channelBySelectionRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<GetEpisodesInfoResponse> getEpisodesIfo(GetEpisodesInfoRequest getEpisodesInfoRequest) {
        return mApiService.getEpisodesIfo(getEpisodesInfoRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<CanPlayEpisodesResponse> canPlayEpisods(CanPlayEpisodesRequest canPlayEpisodesRequest) {
        return mApiService.canPlayEpisods(canPlayEpisodesRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<EpisodesViewsResponse> getEpisodesViews(EpisodesViewsRequest episodesViewsRequest) {
        return mApiService.getEpisodesViews(episodesViewsRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<GetSeasonsInfoResponse> getSeasonsInfo(GetSeasonsInfoRequest getSeasonsInfoRequest) {
        return mApiService.getSeasonsInfo(getSeasonsInfoRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The eight strings go unchanged, in this order, to the interface, where each becomes a query
     * parameter on a fixed absolute GET URL.
     */
    @Override
    public Observable<AuthorizeResponse> authorization(String operatorID, String userID, String countryID, String deviceID, String deviceInformation, String channelCode, String ipAddress, String contentURL) {
        return mApiService.authorization( operatorID,  userID,  countryID,  deviceID,  deviceInformation,  channelCode,  ipAddress,  contentURL)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<MPD> getHboKeyId(String dashUrl) {
        return mApiService.getHboKeyId(dashUrl)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
