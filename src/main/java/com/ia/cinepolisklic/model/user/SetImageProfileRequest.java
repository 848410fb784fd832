/*
 * Flat request body that puts the user id and a base64 image string at the top level, without the
 * header and params wrapper used by most requests here.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;

public class SetImageProfileRequest {

    @SerializedName("userId")
    private String userId;

    @SerializedName("imageBase64")
    private String imageBase64;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }
}
