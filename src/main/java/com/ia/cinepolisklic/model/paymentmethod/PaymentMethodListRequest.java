/*
 * Request body for the payment-method list. Next to the header, it carries the user id, a float
 * price, an int "media" and a "cupon" string.
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class PaymentMethodListRequest {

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

    public static class Params {

        @SerializedName("userId")
        private String userId;

        /**
         * A float, so amounts such as 0.1 are not exact; unlike CheckCouponRequest, the price is
         * sent as a number.
         */
        @SerializedName("price")
        private float price;

        @SerializedName("media")
        private int media;

        /**
         * The key is spelled "cupon" here and "coupon" in CheckCouponRequest; each must match its
         * server key exactly.
         */
        @SerializedName("cupon")
        private String cupon;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public void setMedia(int media) {
            this.media = media;
        }

        public void setCupon(String cupon) {
            this.cupon = cupon;
        }
    }
}
