/*
 * Holds one rental record as six strings set one at a time through setters. Nothing is required at
 * construction, so each getter returns null until its setter runs. Dates and quality stay plain
 * text, with no parsing or checks here.
 */
package com.ia.cinepolisklic.view.models;

/**
 * One row of the rental history: the movie, its rental dates and quality.
 */
public class RentalsInfo {

    private String nameMovie;
    private String urlImage;
    private String referencia;
    private String fecha;
    /**
     * Both date fields are strings, so their format is whatever the caller sets; nothing here
     * compares or orders them.
     */
    private String fechaVencimiento;
    private String quality;

    public String getNameMovie() {
        return nameMovie;
    }

    public void setNameMovie(String nameMovie) {
        this.nameMovie = nameMovie;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFechaVencimiento() {
        return fechaVencimiento;
    }

    public void setFechaVencimiento(String fechaVencimiento) {
        this.fechaVencimiento = fechaVencimiento;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
}
