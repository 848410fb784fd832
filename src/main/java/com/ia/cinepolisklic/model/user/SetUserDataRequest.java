/*
 * Request body that names a user by int id and email, then gives one key and the new value for it,
 * all in params next to the header.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class SetUserDataRequest {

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
        private int userId;

        @SerializedName("email")
        private String email;

        /**
         * Each request carries one key and one value, both strings, so changing several fields
         * takes several requests.
         */
        @SerializedName("key")
        private String key;

        @SerializedName("value")
        private String value;

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
