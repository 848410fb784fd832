/*
 * Banner reply wrapper. response maps from the JSON key response to the banners Response type,
 * while idPrimary has no annotation and is read under its own field name or set by callers.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;

public class GetBannersResponse {

    private String idPrimary;
    @SerializedName("response")
    private com.ia.cinepolisklic.model.movie.banners.Response response;

    public String getIdPrimary() {
        return idPrimary;
    }

    public void setIdPrimary(String idPrimary) {
        this.idPrimary = idPrimary;
    }

    public com.ia.cinepolisklic.model.movie.banners.Response getResponse() {
        return response;
    }

    public void setResponse(com.ia.cinepolisklic.model.movie.banners.Response response) {
        this.response = response;
    }
}
