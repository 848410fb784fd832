/*
 * Drives the advanced search screen through three independent remote calls: the wish list, the
 * theme list and the filtered search. Each call shows the progress indicator, then hides it and
 * hands the view either the loaded list or an error message carrying its own error code. Every
 * subscription is also added to a shared CompositeSubscription, so onDestroy cancels each request
 * still running, not only the latest one.
 */
package com.ia.cinepolisklic.presenters.search;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.repository.movies.SearchRepository;
import com.ia.cinepolisklic.exception.CinepolisException;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.movie.SearchResponse;
import com.ia.cinepolisklic.model.movie.ThemesResponse;
import com.ia.cinepolisklic.model.movie.WishesResponse;
import com.ia.cinepolisklic.view.utils.CodeErros;

import java.io.IOException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class SearchAdvancedPresenter implements SearchAdvancedContract.SearchListener {

    /**
     * Holds only the latest request. Every request is also kept in mSubscriptions, so onDestroy
     * cancels all of them.
     */
    private Subscription subscription = Subscriptions.empty();
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private SearchAdvancedContract.View mView;
    private SearchRepository mSearchRepository;
    private Context mContext;

    public SearchAdvancedPresenter(Context context, SearchAdvancedContract.View view, SearchRepository searchRepository) {
        mContext = context;
        mView = view;
        mSearchRepository = searchRepository;
    }


    @Override
    public void wishes() {
        mView.showProgressIndicator(true);
        // Only this request switches delivery to the Android main thread; the other two deliver on
        // whatever thread the repository's observable uses.
        subscription = mSearchRepository.wishes("json")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wishesResponse -> {
                    mView.showProgressIndicator(false);
                    mView.showSendWishes(wishesResponse.getWishes());
                }, throwable -> {
                    mView.showProgressIndicator(false);
                    // Network exceptions show their own message; any other failure shows the
                    // generic text coded Error141.
                    if (throwable instanceof CinepolisNetworkException) {
                        mView.showSearchError(throwable.getMessage());
                    } else {
                        mView.showSearchError(CodeErros.Code.Error141.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public void themes() {
        mView.showProgressIndicator(true);
        // No observeOn here, so the view callbacks run on the thread the repository's observable
        // emits on.
        subscription = mSearchRepository.themes("json").subscribe(themesResponse -> {
            mView.showProgressIndicator(false);
            mView.showSendThemes(themesResponse.getThemes());
        }, throwable -> {
            mView.showProgressIndicator(false);
            // All three error branches show this same network text coded Error142, so the
            // exception type does not change what the user sees.
            final String msg = CodeErros.Code.Error142.getFormatStr(mContext.getString(R.string.error_network));
            if (throwable instanceof IOException) {
                mView.showSearchError(msg);
            } else if (throwable instanceof CinepolisException) {
                mView.showSearchError(msg);
            } else {
                mView.showSearchError(msg);
            }
        });
        mSubscriptions.add(subscription);
    }

    @Override
    public void searchAdvance(String wishes, String themes) {
        mView.showProgressIndicator(true);
        // Every search passes the same fixed arguments true, true, 0 and 100; only the wish and
        // theme strings change from call to call.
        subscription = mSearchRepository.searchAdvanced(true, true, 0, 100, wishes, themes)
                .subscribe(searchResponse -> {
                    mView.showProgressIndicator(false);
                    mView.showSendSearch(searchResponse.getContentsList());
                }, throwable -> {
                    mView.showProgressIndicator(false);
                    // Each failure shows the network text coded Error143, whatever the exception
                    // type.
                    final String msg = CodeErros.Code.Error143.getFormatStr(mContext.getString(R.string.error_network));
                    if (throwable instanceof IOException) {
                        mView.showSearchError(msg);
                    } else if (throwable instanceof CinepolisException) {
                        mView.showSearchError(msg);
                    } else {
                        mView.showSearchError(msg);
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public void onDestroy() {
        if (subscription != null) subscription.unsubscribe();
        // Once unsubscribed, a CompositeSubscription unsubscribes anything added later right away,
        // so requests started after onDestroy have their callbacks cut off as soon as they are
        // added.
        mSubscriptions.unsubscribe();
    }
}
