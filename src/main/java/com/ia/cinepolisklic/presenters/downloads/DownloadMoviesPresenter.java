/*
 * Presenter for the downloaded-movies screen. It keeps the view, the context and a local user
 * repository, plus an Rx subscription that onDestroy unsubscribes.
 */
package com.ia.cinepolisklic.presenters.downloads;

import android.content.Context;

import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class DownloadMoviesPresenter implements DownloadMoviesContract.DownloadMoviesListener {

    private Subscription subscription = Subscriptions.empty();

    private DownloadMoviesContract.View mView;
    private Context mContext;
    private UserLocalRepository mUserLocalRepository;

    /**
     * The local user repository comes from UserInteractor's factory using the given context, so a
     * different repository cannot be supplied through this constructor.
     */
    public DownloadMoviesPresenter(Context context, DownloadMoviesContract.View view) {
        this.mContext = context;
        this.mView = view;
        this.mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
    }


    @Override
    public void getDownloadMoviesListener() {
    }

    @Override
    public void onDestroy() {
        // In RxJava, unsubscribing an empty or already-finished subscription has no effect, so
        // calling onDestroy more than once does nothing extra.
        if (subscription != null) subscription.unsubscribe();
    }

}
