/*
 * Gson model of the payer-lookup reply, reduced to one "payerID" string inside "response". There
 * is no status flag, so callers check the id itself for null.
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;

public class PaypalGetPayerResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        @SerializedName("payerID")
        private String payerID;

        public String getPayerID() {
            return payerID;
        }
    }
}
