/*
 * Declares the CineCash contracts: View and PaymentCineCashsListener cover linking an account from
 * an id and password with field-level messages, while PaymentGetCineCashListener and
 * GetCineCashView cover listing linked accounts, renting a movie and removing one.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import android.support.annotation.StringRes;

import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.view.models.CineCashModel;

import java.util.List;

public interface PaymentCineCashContact {

    interface View {
        void showProgressIndicator(Boolean show);
        void showErrorCineCashId(@StringRes int messageId);
        void showErrorCineCashPassword(@StringRes int messageId);
        void showErrorCineCash(@StringRes int messageId);
        void showMessageError(String message);

        void showSuccessPayment();
    }

    interface PaymentCineCashsListener {
        void sigInCineCash(CineCashModel cineCashModel);
    }

    interface PaymentGetCineCashListener {
        /**
         * Unlike the card and Club Cinepolis variants, renting here takes only a payment id and no
         * movie id.
         */
        void rentMovieListener(String paymentId);
        void removeCineCashListener(String paymentId);
    }

    interface GetCineCashView {
        void showProgressIndicator(Boolean show);
        void showGetPaymentCineCash(List<PaymentMethodListResponse.Response.MethodsItem> methods);
        void showMessageError(String message);
        void showSuccessPayment();
        void showMessageErrorPayment(@StringRes int code, String message);
        void showMessageErrorPayment2(String message);
    }

}
