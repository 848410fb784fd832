/*
 * Defines the two sides of the favorites-list screen. View receives lists, prices, payment
 * methods, play permission, errors and progress changes. MiListaListener holds the requests the
 * screen can start. MiListaPresenter implements the listener and answers through a View.
 */
package com.ia.cinepolisklic.presenters.milista;

import com.ia.cinepolisklic.model.movie.GetPriceResponse;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodResponse;

import java.util.List;

public interface MiListaContract {

    interface View {

        void showSendList(List<ResponseChannel> list, boolean isPromo);

        void showMessageError(String message);

        void showServerError(String message);

        void showNetworkError(String message);

        void showProgressIndicator(Boolean active);

        void showSendPrices(GetPriceResponse getPriceResponse, boolean clubCinepolisPrice);

        void showProgressPriceIndicator(Boolean active);

        void showPaymentMethods(GetPaymentMethodResponse getPaymentMethodResponse);

        /**
         * The presenter fills isW from the play-button flag of the canPlay response, or with false
         * when no user is logged in.
         */
        void showCanPlay(int mediaId, boolean isW);

    }

    interface MiListaListener {

        void getMiLista();

        void getPrices(int mediaId, String priceType);

        void canPlay(int mediaId);

    }

}
