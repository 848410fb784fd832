/*
 * Sends each search, star search, wish and theme list, advanced search, similar-content lookup and
 * network search to one SearchApiService and returns its Observable untouched. The repository
 * holds no state beyond that service and adds no filtering, paging logic or error handling.
 */
package com.ia.cinepolisklic.domain.repository.movies;

import com.ia.cinepolisklic.data.services.movie.SearchApiService;
import com.ia.cinepolisklic.model.movie.SearchMovieStarsResponse;
import com.ia.cinepolisklic.model.movie.SearchResponse;
import com.ia.cinepolisklic.model.movie.ThemesResponse;
import com.ia.cinepolisklic.model.movie.WishesResponse;
import com.ia.cinepolisklic.model.movie.searchnetwork.SearchNetworkResponse;
import com.ia.cinepolisklic.model.movie.similar.SimilarDetailResponse;

import rx.Observable;

public class ServerSearchRepository implements SearchRepository {

    private final SearchApiService mSearchApiService;

    public ServerSearchRepository(SearchApiService mSearchApiService) {
        this.mSearchApiService = mSearchApiService;
    }

    @Override
    public Observable<SearchResponse> search(String params, String format, boolean details) {
        return mSearchApiService.search(params, format, details);
    }

    @Override
    public Observable<SearchMovieStarsResponse> searchMovieStars(String params, boolean details) {
        return mSearchApiService.searchMovieStars(params, details);
    }

    @Override
    public Observable<WishesResponse> wishes(String format) {
        return mSearchApiService.wishes(format);
    }

    @Override
    public Observable<ThemesResponse> themes(String format) {
        return mSearchApiService.themes(format);
    }

    /**
     * skip and limit are not validated or clamped here. Zero or negative values reach the service
     * as given, so the caller must keep track of paging state.
     */
    @Override
    public Observable<SearchResponse> searchAdvanced(boolean displaySize, boolean details, int skip, int limit, String wishes, String themes) {
        return mSearchApiService.searchAdvanced(displaySize, details, skip, limit, wishes, themes);
    }

    /**
     * The id is a long and goes to the service without any range check, so an id of zero or a
     * negative value is still sent.
     */
    @Override
    public Observable<SimilarDetailResponse> getContentsSimilar(long id_movie) {
        return mSearchApiService.getContentsSimilar(id_movie);
    }

    @Override
    public Observable<SearchNetworkResponse> searchNetWork(String criteria) {
        return mSearchApiService.searchNetWork(criteria);
    }
}
