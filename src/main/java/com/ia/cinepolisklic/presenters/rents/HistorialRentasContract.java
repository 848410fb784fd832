/*
 * Defines the calls between the rentals-history screen and its presenter, plus the callbacks the
 * presenter uses to report progress, results and errors.
 */
package com.ia.cinepolisklic.presenters.rents;

import com.ia.cinepolisklic.view.models.RentalsInfo;

import java.util.List;

public interface HistorialRentasContract {

    interface HistorialRentasListener{
        /**
         * Starts loading the rental history; results and failures come back only through View
         * callbacks.
         */
        void getRentalsListener();
        void onDestroy();
    }

    interface View{
        void showProgressIndicator(Boolean isShowProgress);
        void showMessageError(String message);
        void showSendMoviesRentals(List<RentalsInfo> rentalsInfos);
        void showServerError(String message);
        void showNetworkError(String message);
    }
}
