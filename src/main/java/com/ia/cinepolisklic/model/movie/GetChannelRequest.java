/*
 * Request body that callers fill through setters and Gson serializes as a JSON object with
 * "header" and "params". Params holds paging values (pageIndex, pageSize), a numeric ref with its
 * source string, and the sort keys orderBy and orderDir. Callers build a Params, attach it with
 * setParams, and attach a Header before sending. Under Gson's default settings, an object field
 * that was never set is left out of the output.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class GetChannelRequest {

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
     * The int fields default to 0 and are always written, so an unset page index or page size is
     * sent as 0 rather than omitted.
     */
    public static class Params {

        @SerializedName("pageIndex")
        private int pageIndex;

        @SerializedName("pageSize")
        private int pageSize;

        /**
         * ref and source also have getters, so code can read back which reference and source a
         * built request targets.
         */
        @SerializedName("ref")
        private int ref;

        @SerializedName("source")
        private String source;

        @SerializedName("orderBy")
        private String orderBy;

        @SerializedName("orderDir")
        private String orderDir;

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getRef() {
            return ref;
        }

        public void setRef(int ref) {
            this.ref = ref;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        /**
         * orderBy and orderDir have setters only; their values reach the JSON, but nothing in this
         * class reads them back.
         */
        public void setOrderBy(String orderBy) {
            this.orderBy = orderBy;
        }

        public void setOrderDir(String orderDir) {
            this.orderDir = orderDir;
        }
    }
}
