/*
 * Gson model of the token-login reply. Its Response extends UserResponse.Response, so the user
 * fields parse the same way as in UserResponse.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;

public class FacebookLoginResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * Delegates to the package-private UserResponse.isValidUser, so a reply is valid when it is
     * non-null and has a non-empty userId; the added status and image are not checked.
     */
    public boolean isValidUserLogin(Response response) {
        return UserResponse.isValidUser(response);
    }

    /**
     * The login answer plus the Facebook status and picture.
     */
    public static class Response extends UserResponse.Response {

        /**
         * Kept as a string; it is added next to the inherited user fields and replaces none of
         * them.
         */
        @SerializedName("status")
        private String status;

        @SerializedName("facebookImage")
        private String facebookImage;

        public String getStatus() {
            return status;
        }

        public String getFacebookImage() {
            return facebookImage;
        }
    }
}
