/*
 * Pairs a movie id with its ResponseChannel in a plain mutable holder; it has no Gson annotations,
 * so any JSON mapping goes by field names.
 */
package com.ia.cinepolisklic.model.movie.compras;

import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;

public class MapMovies {

    private String idMovie;

    private ResponseChannel responseChannel;

    public String getIdMovie() {
        return idMovie;
    }

    public void setIdMovie(String idMovie) {
        this.idMovie = idMovie;
    }

    public ResponseChannel getResponseChannel() {
        return responseChannel;
    }

    public void setResponseChannel(ResponseChannel responseChannel) {
        this.responseChannel = responseChannel;
    }

}
