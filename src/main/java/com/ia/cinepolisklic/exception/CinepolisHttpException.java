/*
 * HTTP failure that may carry a response code. The two constructors that take no errorCode store
 * -1, so a caller reading getResponseCode should treat -1 as no code supplied, not as a real
 * status.
 */
package com.ia.cinepolisklic.exception;

public class CinepolisHttpException extends CinepolisException {

    /**
     * Final, so each instance keeps the code it was built with for its whole life.
     */
    private final int responseCode;

    public CinepolisHttpException(String detailMessage) {
        super(detailMessage);
        responseCode = -1;
    }

    public CinepolisHttpException(String detailMessage, int errorCode) {
        super(detailMessage);
        responseCode = errorCode;
    }

    public CinepolisHttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        responseCode = -1;
    }

    public CinepolisHttpException(String detailMessage, Throwable throwable, int errorCode) {
        super(detailMessage, throwable);
        responseCode = errorCode;
    }

    public int getResponseCode() {
        return responseCode;
    }


}
