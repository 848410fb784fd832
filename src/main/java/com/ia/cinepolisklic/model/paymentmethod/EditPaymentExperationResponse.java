/*
 * Gson model of the expiry-edit reply, reduced to a single status flag inside "response".
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;

public class EditPaymentExperationResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * False when the argument is null, else its status; a missing "status" key parses as false.
     */
    public boolean isSuccess(Response response) {
        return response != null && response.isStatus();
    }

    public static class Response {

        @SerializedName("status")
        private boolean status;

        public boolean isStatus() {
            return status;
        }
    }
}
