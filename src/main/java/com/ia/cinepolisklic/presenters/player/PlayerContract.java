/*
 * Defines the two sides of the player screen: View receives stream URLs, authorization and
 * purchase data, progress state and error text, while PlayerListener is the set of requests the
 * screen makes. PlayerPresenter implements PlayerListener and answers each request through View
 * methods.
 */
package com.ia.cinepolisklic.presenters.player;

import com.ia.cinepolisklic.model.movie.AuthorizeResponse;
import com.ia.cinepolisklic.model.movie.MediaMovie;
import com.ia.cinepolisklic.model.movie.episodes.SeasonBuy;

/**
 * Clase para manejo de presenter y view.
 */

public interface PlayerContract {

    /**
     * Callbacks the presenter uses to deliver fetched results or a ready-to-show error message.
     */
    interface View {

        void showProgressIndicator(Boolean showProgress);

        void showMessageError(String text);

        void showSendUrl(String url);

        /**
         * Receives the next episode's stream URL together with its saved playback location.
         */
        void showSendUrlNextEpisode(PlayerPresenter.EpisodeInfo url);

        void showSendUrlQuality(String url);

        void showAuthorize(AuthorizeResponse authorizeResponse);

        void showSendMediaMovie(MediaMovie mediaMovie, String vodId);

        void showSendSeasonBuy(SeasonBuy seasonBuy);
    }

    /**
     * Requests from the screen; onDestroy should be the last call, because the presenter cancels
     * anything requested after it.
     */
    interface PlayerListener {

        void onDestroy();

        void MediaMark(String sec, String mediaID, String fileId, String action);

        void getUrlMovie(String deviceId, String mediaID, String streaming, String quality, boolean isHBO);

        void getUrlMovieQuality(String deviceId, String mediaID, String streaming, String quality, boolean isHD);

        void getSeasonBuy(String mediaId);

        void getUrlNextEpisode(String deviceId, String mediaID, String streaming, String quality);

        void mediaMarkApiStream(String mediaID, String fileId);

        void authorization(String url);
    }
}
