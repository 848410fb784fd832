/*
 * Gson fills the status flag and message from a response body; a missing status reads as false.
 */
package com.ia.cinepolisklic.model.apistream;

import com.google.gson.annotations.SerializedName;

public class GetMediaMarkResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
