/*
 * Gson target for the rentals reply, reading the response array into a list of ResponseRentals.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.movie.compras.ResponseRentals;

import java.util.List;

/**
 * Esta clase contiene los parametros de respuesta del Servicio rentals
 */
public class GetRentalsResponse {

    /**
     * Not annotated, so Gson maps it from a key named idPrimary if present; callers may also set
     * it directly.
     */
    private String idPrimary;

    @SerializedName("response")
    private List<ResponseRentals> response;

    public String getIdPrimary() {
        return idPrimary;
    }

    public void setIdPrimary(String idPrimary) {
        this.idPrimary = idPrimary;
    }

    public List<ResponseRentals> getResponse() {
        return response;
    }

    public void setResponse(List<ResponseRentals> response) {
        this.response = response;
    }
}
