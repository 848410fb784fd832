/*
 * Request body with a Header and params that hold only a section string. It is built through
 * setters and serialized by Gson, which leaves section out of the JSON when it was never set.
 */
package com.ia.cinepolisklic.model.movie.channelbyselection;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class ChannelBySelectionRequest {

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

        @SerializedName("section")
        private String section;

        public void setSection(String section) {
            this.section = section;
        }
    }
}
