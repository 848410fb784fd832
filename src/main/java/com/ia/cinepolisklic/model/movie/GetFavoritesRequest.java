/*
 * Setter-only request body that Gson serializes as a "header" object plus "params" holding userId
 * and domain. Both params are strings here, while other requests in this package send userId and
 * domain as ints. This class has no getters, so only Gson's field reflection reads the values.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class GetFavoritesRequest {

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

        @SerializedName("userId")
        private String userId;

        @SerializedName("domain")
        private String domain;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }
    }
}
