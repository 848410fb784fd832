/*
 * Gson model of the registration reply: a status string and a message inside "response". There is
 * no helper, so callers null-check getResponse() themselves.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;

public class FacebookRegisterResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        @SerializedName("status")
        private String status;

        @SerializedName("message")
        private String message;

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }
}
