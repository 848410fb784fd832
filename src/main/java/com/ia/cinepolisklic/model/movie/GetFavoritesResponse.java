/*
 * Gson target whose JSON response array becomes a list of FavoritesModel items; the list is null
 * when the key is missing.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.movie.favorites.FavoritesModel;

import java.util.List;

public class GetFavoritesResponse {

    @SerializedName("response")
    private List<FavoritesModel> responseList;

    public List<FavoritesModel> getResponseList() {
        return responseList;
    }

    public void setResponseList(List<FavoritesModel> responseList) {
        this.responseList = responseList;
    }

}
