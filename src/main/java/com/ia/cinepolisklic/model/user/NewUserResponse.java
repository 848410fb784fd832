/*
 * Gson model of the registration reply: a boolean status and an int "kCode" inside "response".
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;

public class NewUserResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * Static, unlike the isSuccess helpers in the other replies. It reads the private status field
     * directly because Response is nested in this class. Status has no getter, so callers use this
     * helper to read it, and a null reply gives false.
     */
    public static boolean isSuccess(Response response) {
        return response != null && response.status;
    }

    public static class Response {

        @SerializedName("status")
        private boolean status;

        @SerializedName("kCode")
        private int kCode;

        public int getkCode() {
            return kCode;
        }
    }
}
