/*
 * A single search hit from Gson with a mediaId string and a title; both are read-only after
 * parsing.
 */
package com.ia.cinepolisklic.model.movie.searchnetwork;

import com.google.gson.annotations.SerializedName;

public class ItemsItem {

    @SerializedName("mediaId")
    private String mediaId;

    @SerializedName("title")
    private String title;

    public String getMediaId() {
        return mediaId;
    }

    public String getTitle() {
        return title;
    }
}
