/*
 * Reads the "response" object of a reply and reports whether its status is true.
 */
package com.ia.cinepolisklic.model.device;

import com.google.gson.annotations.SerializedName;

public class AddDeviceResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * Checks the response passed in, not the field; a null response counts as not registered.
     */
    public boolean isRegisterDevice(Response response) {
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
