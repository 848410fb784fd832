/*
 * Request body with a Header and params made of a type string and a login flag, built through
 * setters for Gson to serialize. login is primitive, so it is always sent, as false unless
 * setLogin(true) was called.
 */
package com.ia.cinepolisklic.model.movie.generos;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class GetMenuRequest {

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

        @SerializedName("type")
        private String type;

        @SerializedName("login")
        private boolean login;

        public void setType(String type) {
            this.type = type;
        }

        public void setLogin(boolean login) {
            this.login = login;
        }
    }
}
