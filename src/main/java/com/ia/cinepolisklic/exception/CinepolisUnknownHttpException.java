/*
 * Same shape as CinepolisHttpException, a response code that defaults to -1, but a separate
 * sibling class, so a catch for one never catches the other.
 */
package com.ia.cinepolisklic.exception;

public class CinepolisUnknownHttpException extends CinepolisException {

    /**
     * -1 when the constructor got no errorCode; otherwise the value passed in.
     */
    private final int responseCode;

    public CinepolisUnknownHttpException(String detailMessage) {
        super(detailMessage);
        responseCode = -1;
    }

    public CinepolisUnknownHttpException(String detailMessage, int errorCode) {
        super(detailMessage);
        responseCode = errorCode;
    }

    public CinepolisUnknownHttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        responseCode = -1;
    }

    public CinepolisUnknownHttpException(String detailMessage, Throwable throwable, int errorCode) {
        super(detailMessage, throwable);
        responseCode = errorCode;
    }

    public int getResponseCode() {
        return responseCode;
    }


}
