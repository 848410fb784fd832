/*
 * Declares the PayPal linking contract: a View that shows progress, the PayPal redirect and
 * results, and a listener that drives both steps.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

public interface PaymentAddPayPalContract {

    interface View {
        void showProgressIndicator(Boolean show);

        void showSuccessPayment(String url, String token);
        void showError(String message);
        void showSuccess();

    }

    interface PaymentAddPayPalListener {
        void sigInPayPal();
        void getPayerListener(String token);
    }

}
