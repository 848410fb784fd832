/*
 * Pairs a banners reply with a channel-by-selection reply so both can be handed on together as one
 * value. Both are fixed in the constructor, which accepts nulls, and only getters exist.
 */
package com.ia.cinepolisklic.model.movie;

import com.ia.cinepolisklic.model.movie.channelbyselection.ChannelBySelectionResponse;

public class InfoMoviesHomeModel {
    private GetBannersResponse getBannersResponse;
    private ChannelBySelectionResponse channelBySelectionResponse;

    public InfoMoviesHomeModel(GetBannersResponse getBannersResponse, ChannelBySelectionResponse channelBySelectionResponse) {
        this.getBannersResponse = getBannersResponse;
        this.channelBySelectionResponse = channelBySelectionResponse;
    }

    public GetBannersResponse getGetBannersResponse() {
        return getBannersResponse;
    }

    public ChannelBySelectionResponse getChannelBySelectionResponse() {
        return channelBySelectionResponse;
    }
}
