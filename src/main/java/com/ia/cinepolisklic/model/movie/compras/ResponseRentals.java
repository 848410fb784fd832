/*
 * Gson-mapped rental entry: an int media plus purchaseDate, expirationDate and quality kept as raw
 * strings. Any parsing or comparison of the dates has to happen in the caller.
 */
package com.ia.cinepolisklic.model.movie.compras;

import com.google.gson.annotations.SerializedName;

public class ResponseRentals {

    @SerializedName("media")
    private int media;

    @SerializedName("purchaseDate")
    private String purchaseDate;

    @SerializedName("expirationDate")
    private String expirationDate;

    @SerializedName("quality")
    private String quality;

    public int getMedia() {
        return media;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getQuality() {
        return quality;
    }
}
