/*
 * Top of the search reply: a "results" array of ResultsItem groups, each holding ItemsItem hits.
 */
package com.ia.cinepolisklic.model.movie.searchnetwork;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchNetworkResponse {

    @SerializedName("results")
    private List<ResultsItem> results;

    public List<ResultsItem> getResults() {
        return results;
    }
}
