/*
 * Runs a free-text search and turns the grouped reply into SearchMovies rows for the view.
 * searchListener shows progress, subscribes to the repository, and on success maps each results
 * group through mapearSearch. Failures show either the exception's own message or a generic text
 * coded Error143.
 */
package com.ia.cinepolisklic.presenters.search;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.repository.movies.SearchRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.movie.searchnetwork.ResultsItem;
import com.ia.cinepolisklic.model.movie.searchnetwork.SearchMovies;
import com.ia.cinepolisklic.model.movie.searchnetwork.SearchNetworkResponse;
import com.ia.cinepolisklic.view.utils.CodeErros;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenter implements SearchContract.SearchListener {

    private Context mContext;
    private SearchContract.View mView;
    private SearchRepository mSearchRepository;

    public SearchPresenter(Context context, SearchContract.View view, SearchRepository searchRepository) {
        mContext = context;
        mView = view;
        mSearchRepository = searchRepository;
    }

    @Override
    public void searchListener(String parameters) {
        mView.showProgressIndicator(true);
        mSearchRepository.searchNetWork(parameters).subscribe(searchResponse ->{
            mView.showProgressIndicator(false);
            mView.showEndResponseSearchMovie(mapearSearch(searchResponse));
        },throwable -> {
            mView.showProgressIndicator(false);
            // A network exception's message is shown as-is; every other failure falls back to the
            // generic Error143 text.
            if (throwable instanceof CinepolisNetworkException) {
                mView.showMessageError(throwable.getMessage());
            } else {
                mView.showMessageError(CodeErros.Code.Error143.getFormatStr(mContext.getString(R.string.error_generic)));
            }
        });
    }

    /**
     * Makes one SearchMovies per results group, in response order, using the group name as its
     * content type and passing the group's items list to setSearch; a reply with no groups gives
     * an empty list.
     */
    private List<SearchMovies> mapearSearch(SearchNetworkResponse searchNetworkResponse) {
        List<SearchMovies> searchMovies = new ArrayList<>();
        for (ResultsItem resultsItem : searchNetworkResponse.getResults()){
            SearchMovies search = new SearchMovies();
            search.setTypeContent(resultsItem.getName());
            search.setSearch(resultsItem.getItems());
            searchMovies.add(search);
        }
        return searchMovies;
    }
}
