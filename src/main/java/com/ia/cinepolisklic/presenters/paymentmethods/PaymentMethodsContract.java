/*
 * Contract for the payment methods screen: the view asks RegisterListener for saved methods or for
 * the methods offered for a price, media id and coupon, and gets back responses, errors or
 * progress.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodResponse;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;

public interface PaymentMethodsContract {
    interface RegisterListener {
        void getPaymentMethodListener();
        void getPaymentMethodListListener(float price, int media, String cupon);
    }

    interface View {
        void showPaymentMethods(GetPaymentMethodResponse response);
        void showPaymentMethodList(PaymentMethodListResponse response);
        void showMessageError(String msg);
        void showProgressIndicator(Boolean state);
    }
}
