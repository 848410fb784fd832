/*
 * Wraps the recommendation-engine search calls of SearchApiService in the same way as the other
 * movie clients. Each method forwards its arguments unchanged to the inherited mApiService and
 * returns the Observable with the request subscribed on the IO scheduler and results delivered on
 * the Android main thread. The calls cover text search, filtered search with paging, filmography
 * lookup, wish and theme lists, similar titles and network search.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.data.services.ApiClient;
import com.ia.cinepolisklic.model.movie.SearchMovieStarsResponse;
import com.ia.cinepolisklic.model.movie.SearchResponse;
import com.ia.cinepolisklic.model.movie.ThemesResponse;
import com.ia.cinepolisklic.model.movie.WishesResponse;
import com.ia.cinepolisklic.model.movie.searchnetwork.SearchNetworkResponse;
import com.ia.cinepolisklic.model.movie.similar.SimilarDetailResponse;

import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchApiClient extends ApiClient<SearchApiService> implements SearchApiService {

    @Override
    protected Class<SearchApiService> getApiService() {
        return SearchApiService.class;
    }

    @Override
    protected String getUrl() {
        // Same base URL as the other movie clients; the external/recommendationengine/ paths in
        // SearchApiService are appended to it.
        return "https://backend.example/api/v1/prod/";
    }

    @Override
    public Observable<SearchResponse> search(@Path("params") String params, @Query("format") String format, @Query("details") boolean details) {
        return mApiService.search(params,format,details)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<SearchMovieStarsResponse>searchMovieStars(@Path("params") String params, @Query("details") boolean details) {
        return mApiService.searchMovieStars(params,details)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<WishesResponse> wishes(@Query("format") String format) {
        return mApiService.wishes(format)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ThemesResponse> themes(@Query("format") String format) {
        return mApiService.themes(format)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * skip and limit are primitive ints, so they are sent on every call, even as zero. A first
     * page of twenty is skip 0 with limit 20, and the next is skip 20 with limit 20. A null wishes
     * or themes value is dropped from the URL, so either filter can be left out.
     */
    @Override
    public Observable<SearchResponse> searchAdvanced(@Query("displaySize") boolean displaySize,
                                                     @Query("details") boolean details,
                                                     @Query("skip") int skip,
                                                     @Query("limit") int limit,
                                                     @Query("wishes") String wishes,
                                                     @Query("themes") String themes) {

        return mApiService.searchAdvanced(displaySize, details, skip, limit, wishes, themes)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * For example, idMovie 42 requests
     * external/recommendationengine/contents/42/similar/vod?details=true. details is fixed in the
     * interface path, not passed in.
     */
    @Override
    public Observable<SimilarDetailResponse> getContentsSimilar(@Path("id_movie") long idMovie) {
        return mApiService.getContentsSimilar(idMovie)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<SearchNetworkResponse> searchNetWork(String criteria) {
        return mApiService.searchNetWork(criteria)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
