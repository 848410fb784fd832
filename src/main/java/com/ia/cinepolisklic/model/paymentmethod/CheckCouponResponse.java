/*
 * Gson model of the coupon-check reply: a status flag, a float price and a "ppv" string, all
 * inside a "response" object.
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;

public class CheckCouponResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * Returns false for a null argument; otherwise it reports the argument's status and ignores
     * this object's own field.
     */
    public boolean isSuccess(Response response) {
        return response != null && response.isStatus();
    }

    public static class Response {

        @SerializedName("status")
        private boolean status;

        /**
         * A float, which stays 0 if the key is missing from the JSON.
         */
        @SerializedName("price")
        private float price;

        @SerializedName("ppv")
        private String ppv;

        public boolean isStatus() {
            return status;
        }

        public float getPrice() {
            return price;
        }

        public String getPpv() {
            return ppv;
        }
    }
}
