/*
 * Request body for related media: a shared Header plus Params naming a media ID and a page size.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class GetRelateMedias {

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

    public static class Params {

        /**
         * Page size defaults to 9 and is a primitive int, so Gson always sends it; mediaId has no
         * default and stays null until setMediaId is called.
         */
        @SerializedName("pageSize")
        private int pageSize = 9;
        @SerializedName("mediaId")
        private String mediaId;

        public String getMediaId() {
            return mediaId;
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

}
