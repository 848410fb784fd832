/*
 * Gson reads the udid string from the reply's "response" object; getResponse returns null when
 * that object is absent.
 */
package com.ia.cinepolisklic.model.device;

import com.google.gson.annotations.SerializedName;

public class GetUDIDResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        @SerializedName("udid")
        private String udid;

        public String getUdid() {
            return udid;
        }
    }
}
