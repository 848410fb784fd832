/*
 * Gson model for a menu response: "extras" becomes an Extras, and the "response" array becomes the
 * generos list. idPrimary has no SerializedName, so Gson matches it by its field name, and its
 * setter can also assign it afterwards.
 */
package com.ia.cinepolisklic.model.movie.generos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMenuResponse
{
    @SerializedName("extras")
    private Extras extras;

    @SerializedName("response")
    private List<ResponseMenu> generos;

    private String idPrimary;

    public String getIdPrimary() {
        return idPrimary;
    }

    public void setIdPrimary(String idPrimary) {
        this.idPrimary = idPrimary;
    }

    public List<ResponseMenu> getGeneros() {
        return generos;
    }

    public void setGeneros(List<ResponseMenu> generos) {
        this.generos = generos;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }
}
