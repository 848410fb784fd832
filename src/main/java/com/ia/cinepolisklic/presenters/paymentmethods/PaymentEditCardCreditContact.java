/*
 * Defines the contract for editing a saved card's expiry date. The view gets progress, success and
 * error callbacks, including which of month and year is unselected, and the listener takes the
 * chosen month, year and payment method id.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

public interface PaymentEditCardCreditContact {

    interface View{
        void showProgressIndicator(Boolean show);
        void showMessageError(String mensaje);
        void showMessageErrorTarjetaUpdate(String mensaje);
        void showSuccessEditPayment();
        void showSelectDateError(boolean mes, boolean ano);
    }

    interface PaymentEditCardCreditListener{
        void editCardListener(String month, String year, String paymentMethodId);
    }

}
