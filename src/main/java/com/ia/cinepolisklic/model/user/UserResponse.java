/*
 * Gson model of the user reply. "response" holds the user id, email, an int domain id, name and
 * last name, plus a nested "userData" object with its own first and last name. Validity depends on
 * the user id alone: the static isValidUser needs a non-null, non-empty userId, and both this
 * class and FacebookLoginResponse make their checks through it.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;

public class UserResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * Checks the argument rather than the stored field, so callers pass getResponse().
     */
    public boolean isValidUserLogin(Response response) {
        return isValidUser(response);
    }

    /**
     * Package-private, which lets FacebookLoginResponse in this package reuse it. For example, a
     * null response or a userId of "" gives false, and "17" gives true; email and the other fields
     * are not checked.
     */
    static boolean isValidUser(Response response) {
        return response != null && response.getUserId() != null && !response.getUserId().isEmpty();
    }

    public static class Response {

        @SerializedName("userId")
        private String userId;

        @SerializedName("email")
        private String email;

        /**
         * An int, which is 0 when the key is missing.
         */
        @SerializedName("domainId")
        private int domainId;

        /**
         * The top-level name and lastname are separate keys from userData's firstName and
         * lastName, and nothing here reconciles the two.
         */
        @SerializedName("name")
        private String name;

        @SerializedName("lastname")
        private String lastname;

        @SerializedName("userData")
        private UserData userData;

        public String getUserId() {
            return userId;
        }

        public String getEmail() {
            return email;
        }

        public int getDomainId() {
            return domainId;
        }

        public String getName() {
            return name;
        }

        public String getLastname() {
            return lastname;
        }

        public UserData getUserData() {
            return userData;
        }

        public static class UserData {

            @SerializedName("firstName")
            private String firstName;

            @SerializedName("lastName")
            private String lastName;

            public String getFirstName() {
                return firstName;
            }

            public String getLastName() {
                return lastName;
            }
        }
    }
}
