/*
 * Gson fills the int id; idPrimary has no annotation, so Gson maps it by its field name. Code can
 * set idPrimary only through setIdPrimary.
 */
package com.ia.cinepolisklic.model.movie.favorites;

import com.google.gson.annotations.SerializedName;

public class FavoritesModel {

    @SerializedName("id")
    private int id;

    private String idPrimary;

    public int getId() {
        return id;
    }

    public void setIdPrimary(String idPrimary) {
        this.idPrimary = idPrimary;
    }
}
