/*
 * Setter-only request body that Gson writes as a header plus params holding an int mediaId and a
 * labelType string. Because mediaId is primitive, a request built without calling setMediaId still
 * sends mediaId 0, while an unset labelType is simply omitted.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class GetPriceRequest {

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

    public static class Params {

        @SerializedName("mediaId")
        private int mediaId;

        @SerializedName("labelType")
        private String labelType;

        public void setMediaId(int mediaId) {
            this.mediaId = mediaId;
        }

        public void setLabelType(String labelType) {
            this.labelType = labelType;
        }
    }
}
