package com.ia.cinepolisklic.model.movie.favorites;

import com.google.gson.annotations.SerializedName;

public class FavoritesModel {

    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }
}
