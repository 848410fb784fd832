/*
 * Gson target pairing a "baseURL" string with a "banners" array of Banner objects. Each field is
 * null when its key is absent.
 */
package com.ia.cinepolisklic.model.movie.banners;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Response {

    @SerializedName("baseURL")
    private String baseURL;

    @SerializedName("banners")
    private List<Banner> bannersList;

    public String getBaseURL() {
        return baseURL;
    }

    public List<Banner> getBannersList() {
        return bannersList;
    }
}
