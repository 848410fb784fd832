/*
 * Request body whose params carry a "usuario" string, a password, a token and a "facebookID"
 * string, all as strings next to the header.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class FacebookMergeRequest {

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
         * The JSON key is "usuario", not "username" or "email" as in other requests, so the
         * annotation must keep this spelling.
         */
        @SerializedName("usuario")
        private String usuario;

        @SerializedName("password")
        private String password;

        @SerializedName("token")
        private String token;

        @SerializedName("facebookID")
        private String facebookID;

        public void setUsuario(String usuario) {
            this.usuario = usuario;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setFacebookID(String facebookID) {
            this.facebookID = facebookID;
        }
    }
}
