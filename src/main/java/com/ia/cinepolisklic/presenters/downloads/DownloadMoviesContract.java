/*
 * Pairs a view that shows a list of downloaded movies or an error message with a listener that
 * requests that list and cleans up on destroy.
 */
package com.ia.cinepolisklic.presenters.downloads;

import com.ia.cinepolisklic.model.movie.download.DownloadMovie;

import java.util.List;

public interface DownloadMoviesContract {

    interface View {

        void showMessageError(String message);
        void showDownloadMovies(List<DownloadMovie> listDownloadMovies);


    }

    interface DownloadMoviesListener {
        void getDownloadMoviesListener();
        void onDestroy();
    }

}
