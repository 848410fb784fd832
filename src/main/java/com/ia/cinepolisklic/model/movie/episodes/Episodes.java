/*
 * Bundles three episode replies (episode info, watch positions and play permissions) so they can
 * be passed on together as one value. Each is set once in the constructor and only exposed through
 * getters; there are no setters.
 */
package com.ia.cinepolisklic.model.movie.episodes;

public class Episodes {
    private GetEpisodesInfoResponse getEpisodesInfoResponse;
    private EpisodesViewsResponse episodesViewsResponse;
    private CanPlayEpisodesResponse canPlayEpisodesResponse;

    /**
     * Stores the references as given; null arguments are accepted and the getters return them
     * unchanged.
     */
    public Episodes(GetEpisodesInfoResponse getEpisodesInfoResponse,
                    EpisodesViewsResponse episodesViewsResponse,
                    CanPlayEpisodesResponse canPlayEpisodesResponse) {
        this.getEpisodesInfoResponse = getEpisodesInfoResponse;
        this.episodesViewsResponse = episodesViewsResponse;
        this.canPlayEpisodesResponse = canPlayEpisodesResponse;
    }

    public GetEpisodesInfoResponse getGetEpisodesInfoResponse() {
        return getEpisodesInfoResponse;
    }

    public EpisodesViewsResponse getEpisodesViewsResponse() {
        return episodesViewsResponse;
    }

    public CanPlayEpisodesResponse getCanPlayEpisodesResponse() {
        return canPlayEpisodesResponse;
    }
}
