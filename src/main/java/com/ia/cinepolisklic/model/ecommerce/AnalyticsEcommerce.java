/*
 * Immutable bundle of purchase data for analytics: coupon and coupon type, currency, value, type,
 * movie, transaction ID and payment method. All fields are set once by the constructor and only
 * read afterwards, since no setters exist.
 */
package com.ia.cinepolisklic.model.ecommerce;

public class AnalyticsEcommerce {

    private String cupon;
    private String tipoCupon;
    private String currency;
    private String value;
    private String tipo;
    private String pelicula;
    private String transactionId;
    private String metodoPago;

    /**
     * Arguments are stored in the order given, with no null or format checks; value is a String,
     * so amounts keep whatever formatting the caller passed.
     */
    public AnalyticsEcommerce(String cupon, String tipoCupon, String currency,
                              String value, String tipo, String pelicula, String transactionId,
                              String metodoPago) {
        this.cupon = cupon;
        this.tipoCupon = tipoCupon;
        this.currency = currency;
        this.value = value;
        this.tipo = tipo;
        this.pelicula = pelicula;
        this.transactionId = transactionId;
        this.metodoPago = metodoPago;
    }

    public String getCupon() {
        return cupon;
    }

    public String getTipoCupon() {
        return tipoCupon;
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

    public String getTransactionId() {
        return transactionId;
    }

    public String getMetodoPago() {
        return metodoPago;
    }
}
