/*
 * Gson-mapped banner entry whose picture, reference, bannerAction, message and link strings are
 * all read through getters. picture alone has a setter, so it is the only field code can rewrite
 * after parsing.
 */
package com.ia.cinepolisklic.model.movie.banners;

import com.google.gson.annotations.SerializedName;

public class Banner {

    @SerializedName("picture")
    private String picture;

    @SerializedName("reference")
    private String reference;

    @SerializedName("bannerAction")
    private String bannerAction;

    @SerializedName("message")
    private String message;

    @SerializedName("link")
    private String link;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getReference() {
        return reference;
    }

    public String getBannerAction() {
        return bannerAction;
    }

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }
}
