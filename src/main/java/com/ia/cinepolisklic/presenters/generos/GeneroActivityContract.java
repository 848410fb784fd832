/*
 * Pairs a view that shows a flat list of genre menu items, a progress state and errors with a
 * listener that loads the genres and cleans up.
 */
package com.ia.cinepolisklic.presenters.generos;

import com.ia.cinepolisklic.model.movie.generos.SubMenu;

import java.util.List;

public interface GeneroActivityContract {
    interface View {
        void showSendGeneros(List<SubMenu> generos);
        void showProgressIndicator(Boolean status);
        void showMessageError(String message);

    }

    interface GeneroListener {
        void getGeneros();
        void onDestroy();
    }
}
