/*
 * Gson target for the "URL Base" JSON key, holding a single BaseUrl value.
 */
package com.ia.cinepolisklic.model.movie.generos;

import com.google.gson.annotations.SerializedName;

public class Extras {
    @SerializedName("URL Base")
    private BaseUrl baseUrl;

    public BaseUrl getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(BaseUrl baseUrl) {
        this.baseUrl = baseUrl;
    }
}
