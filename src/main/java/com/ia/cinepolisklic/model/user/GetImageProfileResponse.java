/*
 * Gson model that holds the profile image as one top-level "imageBase64" string, with no
 * "response" wrapper.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;

public class GetImageProfileResponse {

    @SerializedName("imageBase64")
    private String imageBase64;

    public String getImageBase64() {
        return imageBase64;
    }
}
