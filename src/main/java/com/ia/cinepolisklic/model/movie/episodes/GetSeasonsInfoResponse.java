/*
 * Parses "response" into EpisodeInfo items, the same element type GetEpisodesInfoResponse uses, so
 * season entries reuse that model.
 */
package com.ia.cinepolisklic.model.movie.episodes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetSeasonsInfoResponse {

    @SerializedName("response")
    private List<EpisodeInfo> episodes;

    public List<EpisodeInfo> getEpisodes() {
        return episodes;
    }
}
