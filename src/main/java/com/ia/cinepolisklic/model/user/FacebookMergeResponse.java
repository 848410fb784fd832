/*
 * Gson model of the merge reply, holding only a status string inside "response", with no message
 * or boolean flag.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;

public class FacebookMergeResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        @SerializedName("status")
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
