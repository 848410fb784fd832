/*
 * Request body with a header and an empty Params class. When a Params is set, it serializes as an
 * object with no keys.
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class PaypalGetTokenRequest {

    @SerializedName("header")
    private Header header;

    @SerializedName("params")
    private Params params;

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * Has no fields, so an instance serializes as {}.
     */
    public static class Params {
    }
}
