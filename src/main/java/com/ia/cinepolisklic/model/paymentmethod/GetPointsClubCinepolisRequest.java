/*
 * Request body built as a header plus params, whose only parameter is the user id as a string.
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class GetPointsClubCinepolisRequest {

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

        /**
         * Stays null if setUserId is never called.
         */
        @SerializedName("userId")
        private String userId;

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
