/*
 * Request body for registering a user. Its params hold first and last name, email, password and a
 * "dynamicData" list of extra fields, next to the usual header. Unlike the other request Params
 * here, this one also has getters, so the caller can read back the values it set.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

import java.util.List;

public class NewUserRequest {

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

        @SerializedName("firstname")
        private String firstname;

        @SerializedName("lastname")
        private String lastname;

        @SerializedName("email")
        private String email;

        @SerializedName("password")
        private String password;

        /**
         * Serialized as a JSON array of objects; each DynamicData carries only a birthday string,
         * so a list with one entry gives [{"birthday": ...}].
         */
        @SerializedName("dynamicData")
        private List<DynamicData> dynamicData;

        public String getFirstname() {
            return firstname;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
        }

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

        /**
         * Stores the caller's list itself, not a copy.
         */
        public void setDynamicData(List<DynamicData> dynamicData) {
            this.dynamicData = dynamicData;
        }

        /**
         * One extra registration field; its birthday string is passed through without any format
         * check.
         */
        public static class DynamicData {

            @SerializedName("birthday")
            private String birthday;

            public void setBirthday(String birthday) {
                this.birthday = birthday;
            }
        }
    }
}
