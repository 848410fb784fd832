/*
 * Request body for fetching one movie: a shared Header plus Params carrying a reference and the
 * kind of reference.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class GetMovie {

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

        @SerializedName("ref")
        private String ref;
        /**
         * Defaults to "slug" and is sent as type_ref with every request unless setTypeRef replaces
         * it; ref has no default and stays null until setRef is called.
         */
        @SerializedName("type_ref")
        private String typeRef = "slug";

        public String getTypeRef() {
            return typeRef;
        }

        public void setTypeRef(String typeRef) {
            this.typeRef = typeRef;
        }

        public String getRef() {
            return ref;
        }

        public void setRef(String ref) {
            this.ref = ref;
        }

    }

}
