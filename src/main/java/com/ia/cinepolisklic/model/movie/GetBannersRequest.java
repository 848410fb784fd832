/*
 * Request body for the banners call: a shared Header plus a Params object whose type defaults to
 * "principal".
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class GetBannersRequest {

    @SerializedName("header")
    private Header header;
    @SerializedName("params")
    private Params params;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * Params must be created and passed to setParams; without it, under Gson's default settings,
     * the params key is absent and the default type is never sent.
     */
    public static class Params {

        @SerializedName("type")
        private String type = "principal";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
