/*
 * Holds an AuthorizeResponse, a key id and an optional seconds count. They are set once through
 * one of two constructors and read back through getters; there are no setters.
 */
package com.ia.cinepolisklic.model.movie;

public class MediaMovie {
    private int secs;
    private AuthorizeResponse responseBody;
    private String keyId;

    public MediaMovie(int secs, AuthorizeResponse responseBody, String keyId) {
        this.secs = secs;
        this.responseBody = responseBody;
        this.keyId = keyId;
    }

    /**
     * Leaves secs at its int default of 0, so getSecs returns 0 for objects built here.
     */
    public MediaMovie( AuthorizeResponse responseBody, String keyId) {
        this.responseBody = responseBody;
        this.keyId = keyId;
    }

    public int getSecs() {
        return secs;
    }

    public AuthorizeResponse getResponseBody() {
        return responseBody;
    }

    public String getKeyId() {
        return keyId;
    }
}
