/*
 * Gson target holding the single "url" string; null if the key is missing.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;

public class GetUrlMovieResponse {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
