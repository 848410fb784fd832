/*
 * Network exception whose message is fixed: getMessage ignores the detail message passed to either
 * constructor and always returns the same Spanish no-internet text.
 */
package com.ia.cinepolisklic.view.utils;

import com.ia.cinepolisklic.exception.CinepolisNetworkException;

public class NoConnectivityException extends CinepolisNetworkException {

    public NoConnectivityException(String detailMessage) {
        super(detailMessage);
    }

    public NoConnectivityException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }

    @Override
    public String getMessage() {
        return "No cuentas con conexión a Internet. Por favor, verifica y vuelve a intentarlo.";
    }
}
