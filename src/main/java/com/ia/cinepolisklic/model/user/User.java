/*
 * Request body that holds an email and password in params next to the header. getParams lets the
 * caller read those values back from the same object after building it.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class User {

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

    /**
     * The only top-level getter among these request classes; it returns null if setParams was
     * never called.
     */
    public Params getParams() {
        return params;
    }

    public static class Params {

        @SerializedName("email")
        private String email;

        @SerializedName("password")
        private String password;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
