/*
 * Response holding nLocationSec as an int; if the JSON lacks that key the field keeps Java's
 * default of 0.
 */
package com.ia.cinepolisklic.model.movie.tvpapi;

import com.google.gson.annotations.SerializedName;

public class GetMediaMarkResponse {

    @SerializedName("nLocationSec")
    private int nLocationSec;

    public int getnLocationSec() {
        return nLocationSec;
    }

    public void setnLocationSec(int nLocationSec) {
        this.nLocationSec = nLocationSec;
    }
}
