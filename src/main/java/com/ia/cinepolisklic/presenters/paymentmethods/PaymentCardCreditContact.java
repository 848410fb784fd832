/*
 * Declares the card contracts: View and PaymentCardListener drive adding a card, with per-field
 * errors passed as string resource ids, while PaymentGetCardListener and GetCardView cover listing
 * saved cards, renting a movie with one and removing one.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import android.support.annotation.StringRes;

import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.view.models.UserCard;

import java.util.List;

public interface PaymentCardCreditContact {

    interface View {
        void showProgressIndicator(Boolean show);

        void showNumberInvalid(@StringRes int messageId);

        void showCodeInvalid(@StringRes int messageId);

        void showDateInvalid(@StringRes int messageId);

        void showCardInvalid(String message);

        void showName(@StringRes int messageId);

        void showSuccessPayment();

        void showMessageError(String messageError);
    }

    interface PaymentCardListener {
        void sigInCard(UserCard userCard);
    }

    interface PaymentGetCardListener {
        void rentMovieListener(String movieId, String paymentId);
        void removeCardListener(String paymentId);
    }

    interface GetCardView {
        void showProgressIndicator(Boolean show);
        void showGetPaymentCard(List<PaymentMethodListResponse.Response.MethodsItem> methods);
        void showMessageError(@StringRes int message);
        void showSuccessPayment();
        /**
         * Takes both a resource id and a raw message, unlike showMessageErrorPayment2, which takes
         * only the text.
         */
        void showMessageErrorPayment(@StringRes int code, String message);
        void showMessageErrorPayment2(String message);
    }

}
