/*
 * Gson model of the token reply: a "token" string and a "toPaypal" string inside "response", with
 * no status flag or null-safe helper.
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;

public class PaypalGetTokenResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        @SerializedName("token")
        private String token;

        @SerializedName("toPaypal")
        private String toPaypal;

        public String getToken() {
            return token;
        }

        public String getToPaypal() {
            return toPaypal;
        }
    }
}
