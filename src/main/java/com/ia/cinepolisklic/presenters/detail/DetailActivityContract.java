/*
 * Declares the contract between the movie detail screen and its presenter: DetailListener holds
 * the requests the screen can make (playback and license URLs, favorites, download, HD,
 * playability and IP checks), and View holds the callbacks through which results, errors and
 * progress come back. Only method signatures are declared here, so which View callback answers
 * which request is left to the implementations.
 */
package com.ia.cinepolisklic.presenters.detail;

import com.ia.cinepolisklic.model.movie.GetMovieResponse;
import com.ia.cinepolisklic.model.movie.MediaMovie;

import java.util.Date;

public interface DetailActivityContract {

    interface DetailListener {

        void getUrlMovie(String slug, String mediaId, String typeStreaming, String quality);

        void getFavorites(int mediaIdFav);

        void getInfoMovie(String referencia, boolean isMediaId);

        void addToFavorites(int mediaId);

        void removeFromFavorites(int mediaId);

        void getTokenVerizonStreaming(String mediaID, String devType);

        void getDateLocal();

        void canDownload(String mediaId);

        void isHD(String fileId);

        /**
         * Carries both a file id and a media id, with two flags that select HBO and Chromecast
         * cases.
         */
        void getMediaLicenseLink(String fileId, String url, String mediaId, boolean isHBO, String contentURL, boolean isChromecast);

        void canPlay(int mediaId);

        void getMediaMark(String mediaId, String fileId);

        void onDestroy();

        void ipInfo(String ip, String mediaId);

    }

    interface View {

        void showSendUrl(String url, String url_token);

        void showFavorite(boolean isFavorite);

        void showSendDateLocal(Date date);

        void showSendIsHD(boolean isHD);

        void showCanDownload(boolean allowed);

        void showSendMediaMovie(MediaMovie mediaMovie);

        void showSendUrlVerizon(String url, String token_url, String drm_url, boolean isApps);

        /**
         * Takes a boxed Boolean, so implementations may receive null.
         */
        void showProgressIndicator(Boolean show);

        void showSendInfoMovie(GetMovieResponse getMovieResponse);

        /**
         * Three separate error callbacks for general, server and network errors.
         */
        void showMessageError(String error);

        void showMessageErrorServer(String error);

        void showMessageErrorNetWork(String error);

        void showSendSec(int sec);

        void showPlayButton(boolean allowed);

        void showIpInfo(boolean isAllowPlay);

        void showNoLogged();

        void showGetMediaMark(boolean isPlay);
    }
}
