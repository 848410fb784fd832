/*
 * Fetches the main menu through the genre repository and, instead of flattening it, gives the view
 * only the sub-genres of the entry whose slug is "generos". The base URL from the response extras
 * is passed along with them. Progress is shown before the request and hidden when it ends either
 * way. The subscription is held so that onDestroy can cancel a pending load.
 */
package com.ia.cinepolisklic.presenters.generos;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.repository.movies.MovieGenerosRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.movie.generos.GetMenuRequest;
import com.ia.cinepolisklic.model.movie.generos.ResponseMenu;
import com.ia.cinepolisklic.view.utils.CodeErros;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class GenerosPresenter implements GenerosContract.GeneroListener {
    private final Context mContext;
    private Subscription subscription = Subscriptions.empty();

    private GenerosContract.View mView;
    private MovieGenerosRepository mMovieGenerosRepository;

    public GenerosPresenter(Context context, GenerosContract.View view, MovieGenerosRepository movieGenerosRepository) {
        this.mContext = context;
        this.mView = view;
        this.mMovieGenerosRepository = movieGenerosRepository;
    }

    @Override
    public void getGeneros() {
        mView.showProgressIndicator(true);
        subscription = mMovieGenerosRepository.getMenus(getMenuRequest()).subscribe(response -> {
            mView.showProgressIndicator(false);
            // The view is called once for each matching entry. If no slug is "generos" it is never
            // called and only the progress indicator changes; if several entries match it is
            // called more than once.
            for(ResponseMenu itemMenu : response.getGeneros()){
                // Each entry must have a non-null slug, because equals is called on it.
                if(itemMenu.getSlug().equals("generos"))
                    mView.showSendGeneros(itemMenu.getSubGeneros(), response.getExtras().getBaseUrl().getUrl());
            }

        }, throwable -> {
            mView.showProgressIndicator(false);
            if (throwable instanceof CinepolisNetworkException) {
                mView.showMessageError(throwable.getMessage());
            } else
                mView.showMessageError(CodeErros.Code.Error115.getFormatStr(mContext.getString(R.string.error_generic)));

        });
    }

    @Override
    public void onDestroy() {
        if (subscription != null) subscription.unsubscribe();
    }

    private GetMenuRequest getMenuRequest() {
        GetMenuRequest getMenuRequest = new GetMenuRequest();
        GetMenuRequest.Params params = new GetMenuRequest.Params();
        params.setLogin(false);
        params.setType("main");
        getMenuRequest.setHeader(new Header());
        getMenuRequest.setParams(params);
        return getMenuRequest;
    }
}
