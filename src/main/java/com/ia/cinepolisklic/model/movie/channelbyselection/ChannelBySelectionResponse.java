/*
 * Gson maps a JSON reply onto this holder: the "response" array becomes a list of per-channel
 * items, and idPrimary, which has no annotation, is matched by its field name.
 */
package com.ia.cinepolisklic.model.movie.channelbyselection;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelBySelectionResponse {

    /**
     * Stays 0 when the JSON has no idPrimary key, because Gson leaves absent primitives at their
     * default.
     */
    private int idPrimary;

    @SerializedName("response")
    private List<ResponseChannelBySelection> responseChannelBySelections;

    public int getIdPrimary() {
        return idPrimary;
    }

    public void setIdPrimary(int idPrimary) {
        this.idPrimary = idPrimary;
    }

    public List<ResponseChannelBySelection> getResponseChannelBySelections() {
        return responseChannelBySelections;
    }

    public void setResponseChannelBySelections(List<ResponseChannelBySelection> responseChannelBySelections) {
        this.responseChannelBySelections = responseChannelBySelections;
    }

}
