/*
 * Contract between the rental screen and its presenter: the view asks for a rental with a chosen
 * method and CVC or with none, and receives success, progress, or one of three error callbacks.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import android.support.annotation.StringRes;

import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;

import java.util.List;

public interface PaymentSuccessContact {
    interface PaymentSuccessListener {
        void getPaymentMethodListener(String metodoPago, String cvc);
        void getRentMovieListener();
    }

    interface View {
        void showGetPaymentCard(List<PaymentMethodListResponse.Response.MethodsItem> listCard);
        void showSuccessPayment();
        void showMessageError(String msgError);
        /**
         * This is the only error callback that takes a string resource and a transaction id.
         */
        void showMessageErrorPayment(@StringRes int idMsg, String transactionId);
        void showMessageErrorPayment2(String msgError);
        void showProgressIndicator(Boolean state);
    }
}
