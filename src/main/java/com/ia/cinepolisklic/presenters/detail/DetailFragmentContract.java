/*
 * Defines the two halves of a model-view-presenter pairing for a media detail screen. The listener
 * side holds the requests the screen can make, such as loading episodes, seasons, related media,
 * prices, payment methods, play permission and download links. The view side holds callbacks that
 * put results, progress states and errors on screen. Neither interface holds state, so
 * implementing classes decide how each request turns into view calls.
 */
package com.ia.cinepolisklic.presenters.detail;

import com.ia.cinepolisklic.model.movie.GetPriceResponse;
import com.ia.cinepolisklic.model.movie.MediaMovie;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.movie.episodes.EpisodeInfo;
import com.ia.cinepolisklic.model.movie.episodes.GetInfoMovie;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodResponse;

import java.util.List;

public interface DetailFragmentContract {
    /**
     * Every request here returns void, so an implementation has to deliver its outcome later
     * through callbacks or other side effects.
     */
    interface DetailListener {
        void getUrlEpisodeDownload(String slug, String mediaId, String streamingType, String qualityType);

        void showPlayEpisode(GetInfoMovie getInfoMovie, Boolean isHbo);

        void canPlay(int mediadId, boolean isMovie);

        void getEpisodsInfo(int mediaId);

        void getSeasons(int mediaId);

        void getRelateMediasListener(String mediaId);

        void setRating(int rate, int mediaId);

        void getPrices(int mediaId, String priceType);

        void getPricesEfectivo(int mediaId, String efectivo, boolean canPlayResponse);

        void getPaymentMethodListener();

        void getMediaDownloadLicenseLink(String fileId, String baseLink, String mediaId);

        void onDestroy();
    }

    /**
     * The progress methods take a boxed Boolean, so an implementation that unboxes it throws if it
     * is passed null.
     */
    interface View {
        void showSendRelateMedias(List<ResponseChannel> list);

        void showProgressPriceIndicator(Boolean aBoolean);

        void showSendPrices(GetPriceResponse getPriceResponse, boolean freemurif);

        void showPaymentMethods(GetPaymentMethodResponse getPaymentMethodResponse);

        void showRating(boolean freemurif);

        void showProgressIndicator(Boolean aBoolean);

        void showSendEpisodsInfo(List<EpisodeInfo> seasonsEpisodes);

        void showProgressPlayIndicator(Boolean aBoolean);

        void showSendMediaMovie(MediaMovie mediaMovie, String catalogId, int idMedia, GetInfoMovie getInfoMovie);

        void showPlayButton(boolean play, GetPriceResponse getPriceResponse);

        void showPlayEpisode(String url, int idEpisodio, GetInfoMovie getInfoMovie);

        void showSendSec(int idSec);

        void showMessageError(String message);

        void showSendUrl(String url);

        void showMessageError2(String message);

    }
}
