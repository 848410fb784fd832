/*
 * Wraps a list of GetChannelResponse objects behind a getter and setter. The list is null until
 * setChannelResponses is called, and the getter hands back the stored reference.
 */
package com.ia.cinepolisklic.model.movie.channel;

import com.ia.cinepolisklic.model.movie.GetChannelResponse;

import java.util.List;

public class Channels {
    private List<GetChannelResponse> channelResponses;

    public List<GetChannelResponse> getChannelResponses() {
        return channelResponses;
    }

    public void setChannelResponses(List<GetChannelResponse> channelResponses) {
        this.channelResponses = channelResponses;
    }
}
