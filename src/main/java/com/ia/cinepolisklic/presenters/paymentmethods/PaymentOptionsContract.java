/*
 * Contract for the payment options screen: the view asks its listener for a price or for saved
 * payment methods and calls onDestroy on teardown; replies come back through View.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import com.ia.cinepolisklic.model.movie.GetPriceResponse;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodResponse;

public interface PaymentOptionsContract {
    interface PaymentOptionsListener {
        void getPrice(int id, String labelType);
        void onDestroy();
        void getPaymentMethodListener();
    }

    interface View {
        void showSendPrices(GetPriceResponse getPriceResponse);
        void showMessageError(String msg);
        void showProgressIndicator(Boolean state);
        void showPaymentMethods(GetPaymentMethodResponse response);
    }
}
