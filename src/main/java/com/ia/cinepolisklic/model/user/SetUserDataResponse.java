/*
 * Gson model of the user-data reply, holding a single status flag. There is no null-safe helper,
 * so callers check getResponse() for null first.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;

public class SetUserDataResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        @SerializedName("status")
        private boolean status;

        public boolean isStatus() {
            return status;
        }
    }
}
