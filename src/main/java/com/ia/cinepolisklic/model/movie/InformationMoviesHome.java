/*
 * Mutable holder for a genre row: the genre name, its list of ResponseChannel items, an integer
 * reference and an integer order. No JSON annotations are present, so the values come from the
 * setters, and the two ints stay 0 until set. The list is stored as passed, and the getter returns
 * that same list.
 */
package com.ia.cinepolisklic.model.movie;

import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;

import java.util.List;

public class InformationMoviesHome {

    private String nameGenero;
    private List<ResponseChannel> channelResponseChannel;
    private int ref;
    private int order;

    public String getNameGenero() {
        return nameGenero;
    }

    public void setNameGenero(String nameGenero) {
        this.nameGenero = nameGenero;
    }

    public List<ResponseChannel> getChannelResponseChannel() {
        return channelResponseChannel;
    }

    public void setChannelResponseChannel(List<ResponseChannel> channelResponseChannel) {
        this.channelResponseChannel = channelResponseChannel;
    }

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
