/*
 * Slim header with one int userId, which is sent as 0 if setUserId is never called.
 */
package com.ia.cinepolisklic.model.movie.episodes;

import com.google.gson.annotations.SerializedName;

public class HeaderV2 {

    @SerializedName("userId")
    private int userId;

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
