/*
 * Flat body with the user and media ids as strings, both fixed at construction because the class
 * has no setters.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;

public class CanDownloadRequest {

    @SerializedName("userId")
    private String userId;

    @SerializedName("mediaId")
    private String mediaId;

    public CanDownloadRequest(String userId, String mediaId) {
        this.userId = userId;
        this.mediaId = mediaId;
    }
}
