/*
 * Gson model of a points reply: a status flag, an id, a card and a balance inside "response",
 * where every value except the flag is a string.
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;

public class GetPointsClubCinepolisResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        /**
         * There is no isSuccess helper here, so callers null-check getResponse() before reading
         * this flag.
         */
        @SerializedName("status")
        private boolean status;

        @SerializedName("id")
        private String id;

        @SerializedName("card")
        private String card;

        /**
         * A string, so callers must parse it before doing any arithmetic.
         */
        @SerializedName("balance")
        private String balance;

        public boolean isStatus() {
            return status;
        }

        public String getId() {
            return id;
        }

        public String getCard() {
            return card;
        }

        public String getBalance() {
            return balance;
        }
    }
}
