/*
 * Request body for the token registration, whose params hold a single token string next to the
 * header, in the same shape as FacebookLoginRequest.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class FacebookRegisterRequest {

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

        @SerializedName("token")
        private String token;

        public void setToken(String token) {
            this.token = token;
        }
    }
}
