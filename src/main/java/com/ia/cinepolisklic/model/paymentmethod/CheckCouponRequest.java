/*
 * Request body for checking a coupon, which Gson writes as a "header" object plus a "params"
 * object. Callers fill a Params through its setters, then attach both parts with setHeader and
 * setParams before the object is serialized.
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class CheckCouponRequest {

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

        @SerializedName("coupon")
        private String coupon;

        /**
         * userId, domain and file are ints, so if they are never set they are sent as 0 rather
         * than left out.
         */
        @SerializedName("userId")
        private int userId;

        @SerializedName("domain")
        private int domain;

        @SerializedName("deviceId")
        private String deviceId;

        /**
         * The price is sent as a string here, unlike the float price in
         * PaymentMethodListRequest.Params.
         */
        @SerializedName("price")
        private String price;

        @SerializedName("file")
        private int file;

        public void setCoupon(String coupon) {
            this.coupon = coupon;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setDomain(int domain) {
            this.domain = domain;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setFile(int file) {
            this.file = file;
        }
    }
}
