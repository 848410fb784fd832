/*
 * Declares one callback, clickItemPaymentListener, taking no arguments and returning nothing.
 */
package com.ia.cinepolisklic.view.interfaces;

public interface PaymentMethodItemListener {

    void clickItemPaymentListener();

}
