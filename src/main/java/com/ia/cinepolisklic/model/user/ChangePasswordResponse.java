/*
 * Gson model of the password-change reply, whose status is an int code rather than a boolean.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        @SerializedName("status")
        private int status;

        /**
         * Zero when the "status" key is missing.
         */
        public int getStatus() {
            return status;
        }
    }
}
