package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;

public class FacebookLoginResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public boolean isValidUserLogin(Response response) {
        return response != null && response.getUserId() != null && !response.getUserId().isEmpty();
    }

    public static class Response {

        @SerializedName("status")
        private String status;

        @SerializedName("userId")
        private String userId;

        @SerializedName("email")
        private String email;

        @SerializedName("domainId")
        private int domainId;

        @SerializedName("name")
        private String name;

        @SerializedName("lastname")
        private String lastname;

        @SerializedName("facebookImage")
        private String facebookImage;

        @SerializedName("userData")
        private UserData userData;

        public String getStatus() {
            return status;
        }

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

        public String getFacebookImage() {
            return facebookImage;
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
