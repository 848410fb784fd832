/*
 * Request body that pairs the shared Header with a "params" object holding user and media ids.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class CanPlayRequest {

    @SerializedName("header")
    private Header header;

    @SerializedName("params")
    private Params params;

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * Both ids here are ints, unlike the string ids of CanDownloadRequest; an id that is never set
     * is written as 0.
     */
    public static class Params {

        @SerializedName("userId")
        private int userId;

        @SerializedName("mediaId")
        private int mediaId;

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setMediaId(int mediaId) {
            this.mediaId = mediaId;
        }
    }
}
