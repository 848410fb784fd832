/*
 * Declares the contract between the PayPal payment presenter and its screen: the listener takes
 * removal and rental actions by payment id, and the view receives progress, the saved-methods
 * list, success and three kinds of error.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import android.support.annotation.StringRes;

import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;

import java.util.List;

public interface PaymentGetPayPalContact {

    interface PaymentGetPayPalListener{
        void onRemovePayPalListener(String paymentId);

        void rentMovieListener(String paymentId);
    }

    interface View{
        void showProgressIndicator(Boolean requestServer);

        void showGetPaymentPaypal(List<PaymentMethodListResponse.Response.MethodsItem> itemList);

        void showSuccessPayment();

        void showMessageError(String message);

        /**
         * Takes a string resource id plus the transaction id. The presenter calls it when a rent
         * response reports failure.
         */
        void showMessageErrorPayment(@StringRes int message, String transactionId);

        void showMessageErrorPayment2(String message);

    }
}
