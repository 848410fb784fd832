/*
 * Declares the Club Cinepolis contracts: View and PaymentClubCinepolisListener link a membership
 * number, while PaymentGetClubcinepolisListener and GetClubCinepolisView list linked memberships,
 * fetch the points balance, rent a movie with points and remove a membership.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import android.support.annotation.StringRes;

import com.ia.cinepolisklic.model.paymentmethod.GetPointsClubCinepolisResponse;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;

import java.util.List;

public interface PaymentClubCinepolisContact {

    interface View {
        void showProgressIndicator(Boolean show);

        /**
         * Takes the message as text, where the card and CineCash views take resource ids.
         */
        void showNumberInvalid(String messageId);

        void showSuccessPayment();
    }

    interface PaymentClubCinepolisListener {
        void sigInClubCinepilis(String numberClubCinepolis);
    }

    interface PaymentGetClubcinepolisListener {
        /**
         * Renting here is paid in points, passed as a float, together with the movie id.
         */
        void rentMovieListener(String movieId, float points);
        void removeClubCinepolisListener(String paymentId);
        void getClubCinepolisListener();
    }

    interface GetClubCinepolisView {
        void showProgressIndicator(Boolean show);
        void showGetPaymentClubCinepolis(List<PaymentMethodListResponse.Response.MethodsItem> methods);
        void showMessageError(String message);
        void showSuccessPayment();
        void showMessageErrorPayment(@StringRes int code, String message);
        void showMessageErrorPayment2(String message);
        void showPointsClubCinepolis(GetPointsClubCinepolisResponse pointsCinepolis);
    }

}
