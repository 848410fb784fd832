/*
 * Loads the main menu through the genre repository and flattens it into one list for the view.
 * Each top-level menu entry is copied into a new SubMenu and followed right away by its own
 * sub-genres, if it has any. Progress is shown before the request and hidden on both outcomes, and
 * errors are mapped to messages. The subscription is kept so that onDestroy can cancel a pending
 * load.
 */
package com.ia.cinepolisklic.presenters.generos;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.repository.movies.MovieGenerosRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.movie.generos.GetMenuRequest;
import com.ia.cinepolisklic.model.movie.generos.ResponseMenu;
import com.ia.cinepolisklic.model.movie.generos.SubMenu;
import com.ia.cinepolisklic.view.utils.CodeErros;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class GeneroActivityPresenter implements GeneroActivityContract.GeneroListener {
    private final Context mContext;
    private Subscription subscription = Subscriptions.empty();

    private GeneroActivityContract.View mView;
    private MovieGenerosRepository mMovieGenerosRepository;

    public GeneroActivityPresenter(Context context, GeneroActivityContract.View view, MovieGenerosRepository movieGenerosRepository) {
        this.mContext = context;
        this.mView = view;
        this.mMovieGenerosRepository = movieGenerosRepository;
    }

    @Override
    public void getGeneros() {
        mView.showProgressIndicator(true);
        // Reassigning the field drops the reference to any earlier subscription without
        // unsubscribing it, so onDestroy cancels only the latest load.
        subscription = mMovieGenerosRepository.getMenus(getMenuRequest()).subscribe(listResponseEntityResponse -> {
            mView.showProgressIndicator(false);
            // For example, two entries, A with sub-genres a1 and a2 and B with none, produce the
            // list [A, a1, a2, B].
            List<SubMenu> generos = new ArrayList<>();
            for(ResponseMenu itemMenu : listResponseEntityResponse.getGeneros()){
                // Only the name, reference, link and slug are copied from the menu entry, so its
                // sub-genre list is not carried onto the new item.
                SubMenu subMenu = new SubMenu();
                subMenu.setName(itemMenu.getName());
                subMenu.setReference(itemMenu.getReference());
                subMenu.setLink(itemMenu.getLink());
                subMenu.setSlug(itemMenu.getSlug());
                generos.add(subMenu);

                if(itemMenu.getSubGeneros()!=null) {
                    for (SubMenu itemSubMenu : itemMenu.getSubGeneros()) {
                        // Sub-genre objects from the response are added as they are, not rebuilt
                        // like the parent entries.
                        generos.add(itemSubMenu);
                    }
                }
            }
            mView.showSendGeneros(generos);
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
