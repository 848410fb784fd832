/*
 * Immutable holder of a numeric ppv, a float price and a coupon string, all set in the constructor
 * and exposed only through getters.
 */
package com.ia.cinepolisklic.view.models;

public class DataPaymentCoupon {

    private int ppv;
    private float price;
    private String coupon;

    public DataPaymentCoupon(int ppv, float price, String coupon) {
        this.ppv = ppv;
        this.price = price;
        this.coupon = coupon;
    }

    public int getPpv() {
        return ppv;
    }

    public float getPrice() {
        return price;
    }

    public String getCoupon() {
        return coupon;
    }
}
