/*
 * Gson target for a reply whose "response" array becomes ResponseChannel items and whose "extras"
 * array becomes ExtrasGetChannel items. Either list is null when its key is absent.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;

import java.util.List;

public class GetChannelResponse {

    @SerializedName("response")
    private List<ResponseChannel> responseChannels;

    @SerializedName("extras")
    private List<ExtrasGetChannel> extras;

    public List<ResponseChannel> getResponseChannels() {
        return responseChannels;
    }

    public List<ExtrasGetChannel> getExtras() {
        return extras;
    }
}
