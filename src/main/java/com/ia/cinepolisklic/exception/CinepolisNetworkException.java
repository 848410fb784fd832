/*
 * Carries only a message and an optional cause; callers tell it apart from other
 * CinepolisException types by its class alone.
 */
package com.ia.cinepolisklic.exception;

public class CinepolisNetworkException extends CinepolisException {
    public CinepolisNetworkException(String detailMessage) {
        super(detailMessage);

    }

    public CinepolisNetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
