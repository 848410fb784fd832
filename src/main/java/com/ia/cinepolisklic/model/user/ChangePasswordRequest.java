/*
 * Request body for a password change, whose params carry the username, the old password and the
 * new one as plain strings next to the header.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class ChangePasswordRequest {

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

        @SerializedName("username")
        private String username;

        /**
         * Old and new values are stored as given; nothing here hashes them or checks that they
         * differ.
         */
        @SerializedName("old")
        private String old;

        @SerializedName("newPass")
        private String newPass;

        public void setUsername(String username) {
            this.username = username;
        }

        public void setOld(String old) {
            this.old = old;
        }

        public void setNewPass(String newPass) {
            this.newPass = newPass;
        }
    }
}
