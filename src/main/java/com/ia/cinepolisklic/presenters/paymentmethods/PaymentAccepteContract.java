/*
 * Pairs a playback View with DetailListener. The View shows errors, progress, and either a
 * prepared media movie or an episode URL with a resume position. DetailListener holds the calls
 * PaymentAcceptePresenter implements to start playback and to release its subscription.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import com.ia.cinepolisklic.model.movie.MediaMovie;
import com.ia.cinepolisklic.model.movie.episodes.GetInfoMovie;

public interface PaymentAccepteContract {

    interface View {

        void showMessageError(String message);

        void showSendMediaMovie(MediaMovie mediaMovie, String url, int position, GetInfoMovie getInfoMovie);

        void showProgressIndicator(Boolean active);

        void showPlayEpisode(String url, int nLocationSec, GetInfoMovie episode);
    }

    interface DetailListener {
        void showPlayEpisode(GetInfoMovie getInfoMovie, Boolean isHbo);
        void onDestroy();
    }

}
