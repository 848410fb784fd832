/*
 * Read-only purchase details without coupon, transaction or payment data: currency, value as text,
 * type and movie. All are fixed at construction, with no setters and no checks.
 */
package com.ia.cinepolisklic.model.ecommerce;

public class EcommerceInfo {

    private String currency;
    private String value;
    private String tipo;
    private String pelicula;

    public EcommerceInfo(String currency, String value, String tipo, String pelicula) {
        this.currency = currency;
        this.value = value;
        this.tipo = tipo;
        this.pelicula = pelicula;
    }

    public String getCurrency() {
        return currency;
    }

    public String getValue() {
        return value;
    }

    public String getTipo() {
        return tipo;
    }

    public String getPelicula() {
        return pelicula;
    }
}
