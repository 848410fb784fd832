/*
 * Gson model of the rental reply, which gives a status flag and a transaction id inside
 * "response".
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;

public class RentMovieResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * False for a null argument, otherwise the argument's status; the stored field is not read, so
     * pass getResponse().
     */
    public boolean isSuccess(Response response) {
        return response != null && response.isStatus();
    }

    public static class Response {

        @SerializedName("status")
        private boolean status;

        @SerializedName("transactionId")
        private String transactionId;

        public boolean isStatus() {
            return status;
        }

        public String getTransactionId() {
            return transactionId;
        }
    }
}
