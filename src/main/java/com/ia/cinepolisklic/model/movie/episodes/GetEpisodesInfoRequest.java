/*
 * Builds a JSON body with a HeaderV2 "header" and a "params" object containing a string mediaId,
 * using two setters. An unset header or mediaId is left out under Gson's default null handling.
 */
package com.ia.cinepolisklic.model.movie.episodes;

import com.google.gson.annotations.SerializedName;

public class GetEpisodesInfoRequest {

    @SerializedName("header")
    private HeaderV2 header;

    @SerializedName("params")
    private Params params;

    public void setHeader(HeaderV2 header) {
        this.header = header;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Params {

        @SerializedName("mediaId")
        private String mediaId;

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }
    }
}
