/*
 * Gson model of the removal reply: a status flag and a message inside "response". Unlike
 * AddPaymentMethodResponse, it has no isSuccess helper, so callers null-check getResponse()
 * themselves.
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;

public class RemovePaymentMethodResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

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
}
