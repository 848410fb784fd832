/*
 * Contract for the simple search screen: one call sends the query text, and the view gets grouped
 * movie results or an error message.
 */
package com.ia.cinepolisklic.presenters.search;

import com.ia.cinepolisklic.model.movie.searchnetwork.SearchMovies;

import java.util.List;

public interface SearchContract {

    interface SearchListener{
        void searchListener(String parameters);
    }

    interface View{
        void showProgressIndicator(boolean isShowProgress);
        void showEndResponseSearchMovie(List<SearchMovies> searchMovies);
        void showMessageError(String message);
    }

}
