/*
 * Base checked exception for the app's errors; because it is an IOException, it fits any method
 * already declared to throw IOException.
 */
package com.ia.cinepolisklic.exception;

import java.io.IOException;

public class CinepolisException extends IOException {

    public CinepolisException(String detailMessage) {
        super(detailMessage);
    }

    public CinepolisException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
