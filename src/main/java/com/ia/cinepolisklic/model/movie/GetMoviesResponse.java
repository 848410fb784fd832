/*
 * Gson target for a movies listing: an extras list, a section name, and the response object read
 * as a map from string keys to ResponseChannel values. moviesRentals has no annotation, so by
 * default Gson looks for a key spelled moviesRentals; otherwise callers fill it through its
 * setter.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.movie.compras.MapMovies;

import java.util.List;
import java.util.Map;

public class GetMoviesResponse {

    @SerializedName("extras")
    private List<ExtrasGetChannel> extras;
    @SerializedName("seccion")
    private String seccion;
    private List<MapMovies> moviesRentals;
    /**
     * The JSON response must be an object, not an array, for this map to deserialize; each
     * property name becomes a map key.
     */
    @SerializedName("response")
    private Map<String, ResponseChannel> moviesRentalsMap;

    public List<ExtrasGetChannel> getExtras() {
        return extras;
    }

    public void setExtras(List<ExtrasGetChannel> extras) {
        this.extras = extras;
    }

    public String getSeccion() {
        return seccion;
    }

    public void setSeccion(String seccion) {
        this.seccion = seccion;
    }

    public List<MapMovies> getMoviesRentals() {
        return moviesRentals;
    }

    public void setMoviesRentals(List<MapMovies> moviesRentals) {
        this.moviesRentals = moviesRentals;
    }

    public Map<String, ResponseChannel> getMoviesRentalsMap() {
        return moviesRentalsMap;
    }

    public void setMoviesRentalsMap(Map<String, ResponseChannel> moviesRentalsMap) {
        this.moviesRentalsMap = moviesRentalsMap;
    }
}
