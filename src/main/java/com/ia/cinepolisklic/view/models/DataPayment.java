/*
 * Carries the data for one purchase: a flag, a ppv string, a purchase type and a price string,
 * plus a total that is filled in later through its setter rather than by the constructor.
 */
package com.ia.cinepolisklic.view.models;

public class DataPayment {
    private boolean miKlic;
    private String ppv;
    private String price;
    /**
     * Boxed Float, so it stays null until setPriceTotal is called.
     */
    private Float priceTotal;
    private int typePurchase = 0;
    public DataPayment(boolean miKlic, String ppv, int typePurchase, String price) {
        this.miKlic = miKlic;
        this.ppv = ppv;
        this.typePurchase = typePurchase;
        this.price = price;
    }

    public String getPpv() {
        // Removes every space from the stored value, e.g. "12 34" becomes "1234"; the field itself
        // keeps its spaces.
        return ppv.replace(" ","");
    }

    public int getTypePurchase() {
        return typePurchase;
    }

    public String getPrice() {
        return price;
    }

    public boolean isMiKlic() {
        return miKlic;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Float getPriceTotal() {
        return priceTotal;
    }

    public void setPriceTotal(Float priceTotal) {
        this.priceTotal = priceTotal;
    }
}
