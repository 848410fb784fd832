package com.ia.cinepolisklic.domain.repository.user;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON body of a failed call: {"message": "..."}.
 */
public class ErrorReponse {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
