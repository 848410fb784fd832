package com.ia.cinepolisklic.presenters.generos;

import com.ia.cinepolisklic.model.movie.generos.SubMenu;

import java.util.List;

public interface GenerosContract {
    interface View {
        /**
         * baseUrl is passed alongside the genres so the view can resolve their links.
         */
        void showSendGeneros(List<SubMenu> generos, String baseUrl);
        void showProgressIndicator(Boolean status);
        void showMessageError(String message);

    }

    interface GeneroListener {
        void getGeneros();
        void onDestroy();
    }
}
