/*
 * Gson target for a reply whose "response" object carries a single flag, showPlayButton.
 * getResponse() is null when the JSON has no "response" key.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;

public class CanPlayResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        @SerializedName("showPlayButton")
        private boolean showPlayButton;

        public boolean isShowPlayButton() {
            return showPlayButton;
        }
    }
}
