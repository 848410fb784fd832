/*
 * Gson-mapped item of the extras list; promo reads false when the key is absent.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;

public class ExtrasGetChannel {

    @SerializedName("promo")
    private boolean promo;

    public boolean isPromo() {
        return promo;
    }
}
