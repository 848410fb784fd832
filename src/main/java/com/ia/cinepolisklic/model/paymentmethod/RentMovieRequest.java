/*
 * Request body for renting a movie, which Gson writes as a header object and a params object under
 * those keys. Params carries user, domain and device identity, the ppv, file and media ids as
 * ints, and a price string. It also holds payment data as a single paymentMethodId and cv2, a
 * paymentMethods list of PaymentMethods entries and a partialPayment flag. Several string fields
 * start as empty strings rather than null, so they appear in the JSON even when the caller never
 * sets them.
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

import java.util.List;

public class RentMovieRequest {

    @SerializedName("header")
    private Header header;

    @SerializedName("params")
    private Params params;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Params {

        @SerializedName("email")
        private String email;

        /**
         * userId, domain, ppv, fileId and iMedia are ints. A caller holding string ids, as
         * ResponsePrice keeps ppv, must parse them first, and Integer.parseInt throws
         * NumberFormatException on non-numeric text. Any unset int is written as 0.
         */
        @SerializedName("userId")
        private int userId;

        @SerializedName("domain")
        private int domain;

        @SerializedName("deviceId")
        private String deviceId;

        @SerializedName("ppv")
        private int ppv;

        @SerializedName("fileId")
        private int fileId;

        @SerializedName("iMedia")
        private int iMedia;

        /**
         * Price stays a String, so it is sent in exactly the text form the caller supplies, with
         * no numeric formatting applied.
         */
        @SerializedName("price")
        private String price;

        /**
         * userIP, coupon, cv2 and cTokenCS start empty, so Gson writes each as an empty string
         * instead of dropping it; setting one to null leaves it to Gson's handling of nulls.
         */
        @SerializedName("userIP")
        private String userIP = "";

        @SerializedName("coupon")
        private String coupon = "";

        @SerializedName("paymentMethodId")
        private String paymentMethodId;

        @SerializedName("cv2")
        private String cv2 = "";

        @SerializedName("cTokenCS")
        private String cTokenCS = "";

        /**
         * Has no initial value, so this list is null until setPaymentMethods is called; each entry
         * holds two payment method ids, an amount and a cv2.
         */
        @SerializedName("paymentMethods")
        private List<PaymentMethods>  paymentMethods;

        /**
         * Starts false and is written as false unless setPartialPayment(true) is called.
         */
        @SerializedName("partialPayment")
        private boolean partialPayment = false;

        public boolean isPartialPayment() {
            return partialPayment;
        }

        public void setPartialPayment(boolean partialPayment) {
            this.partialPayment = partialPayment;
        }

        public List<PaymentMethods> getPaymentMethods() {
            return paymentMethods;
        }

        public void setPaymentMethods(List<PaymentMethods> paymentMethods) {
            this.paymentMethods = paymentMethods;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getFileId() {
            return fileId;
        }

        public void setFileId(int fileId) {
            this.fileId = fileId;
        }

        public int getPpv() {
            return ppv;
        }

        public void setPpv(int ppv) {
            this.ppv = ppv;
        }

        public String getUserIP() {
            return userIP;
        }

        public void setUserIP(String userIP) {
            this.userIP = userIP;
        }

        public String getCoupon() {
            return coupon;
        }

        public void setCoupon(String coupon) {
            this.coupon = coupon;
        }

        public String getPaymentMethodId() {
            return paymentMethodId;
        }

        public void setPaymentMethodId(String paymentMethodId) {
            this.paymentMethodId = paymentMethodId;
        }

        public String getCv2() {
            return cv2;
        }

        public void setCv2(String cv2) {
            this.cv2 = cv2;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getDomain() {
            return domain;
        }

        public void setDomain(int domain) {
            this.domain = domain;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public int getiMedia() {
            return iMedia;
        }

        public void setiMedia(int iMedia) {
            this.iMedia = iMedia;
        }

        public String getcTokenCS() {
            return cTokenCS;
        }

        public void setcTokenCS(String cTokenCS) {
            this.cTokenCS = cTokenCS;
        }

        /**
         * Each instance is one element of the paymentMethods array. amount is a String like price,
         * so its text is sent as given. Unlike Params.cv2, this cv2 has no empty default and stays
         * null when unset.
         */
        public static class PaymentMethods {

            @SerializedName("paymentMethodId1")
            private String paymentMethodId1;

            @SerializedName("paymentMethodId2")
            private String paymentMethodId2;

            @SerializedName("amount")
            private String amount;

            @SerializedName("cv2")
            private String cv2;

            public String getPaymentMethodId1() {
                return paymentMethodId1;
            }

            public void setPaymentMethodId1(String paymentMethodId1) {
                this.paymentMethodId1 = paymentMethodId1;
            }

            public String getPaymentMethodId2() {
                return paymentMethodId2;
            }

            public void setPaymentMethodId2(String paymentMethodId2) {
                this.paymentMethodId2 = paymentMethodId2;
            }

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public String getCv2() {
                return cv2;
            }

            public void setCv2(String cv2) {
                this.cv2 = cv2;
            }
        }

    }

}
