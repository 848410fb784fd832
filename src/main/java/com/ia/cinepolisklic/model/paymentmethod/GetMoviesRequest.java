/*
 * Request body that asks for movies by reference. It holds a header, a "seccion" string at the top
 * level beside params, and params with a list of references and their type.
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

import java.util.List;

public class GetMoviesRequest {

    @SerializedName("header")
    private Header header;

    @SerializedName("params")
    private Params params;

    @SerializedName("seccion")
    private String seccion;

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public void setSeccion(String seccion) {
        this.seccion = seccion;
    }

    public static class Params {

        /**
         * The list is stored as given, not copied, so later changes the caller makes to it show up
         * when the object is serialized.
         */
        @SerializedName("refList")
        private List<String> refList;

        @SerializedName("type_ref")
        private String typeRef;

        public void setRefList(List<String> refList) {
            this.refList = refList;
        }

        /**
         * The setter name keeps the JSON spelling, but it writes the camel-case field typeRef,
         * which is sent as "type_ref".
         */
        public void setType_ref(String typeRef) {
            this.typeRef = typeRef;
        }
    }
}
