/*
 * Gson reads the reply's "response" boolean, which is false when the field is absent.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;

public class AddToFavoritesResponse {

    @SerializedName("response")
    private boolean response;

    public boolean isResponse() {
        return response;
    }
}
