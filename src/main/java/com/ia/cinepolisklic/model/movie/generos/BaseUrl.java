/*
 * Gson target wrapping a single "url" string, exposed through getUrl().
 */
package com.ia.cinepolisklic.model.movie.generos;

import com.google.gson.annotations.SerializedName;

public class BaseUrl {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
