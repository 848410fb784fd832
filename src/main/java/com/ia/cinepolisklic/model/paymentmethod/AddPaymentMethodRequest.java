/*
 * Request body with a Header and a flat Params object of nineteen string fields. They are a type
 * value; user details (userId, email, name); token and payerId; an id and password pair; a club
 * number; card data (cardID, cvv, month, year); the ipAddress; and an address block (street,
 * numext, col, estado, zipcode). Each field has only a setter, and Gson reads the values directly
 * when serializing the request.
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class AddPaymentMethodRequest {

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
     * Every field is a String, so the caller must format numeric values such as month, year or
     * zipcode. A field never set stays null and is dropped from the JSON under Gson's default
     * settings, so a request carries only the fields its caller filled in.
     */
    public static class Params {

        @SerializedName("type")
        private String type;

        @SerializedName("userId")
        private String userId;

        @SerializedName("email")
        private String email;

        @SerializedName("name")
        private String name;

        @SerializedName("token")
        private String token;

        @SerializedName("payerId")
        private String payerId;

        @SerializedName("cinecashId")
        private String cinecashId;

        @SerializedName("cinecashPassword")
        private String cinecashPassword;

        @SerializedName("clubCinepolis")
        private String clubCinepolis;

        @SerializedName("cardID")
        private String cardID;

        @SerializedName("cvv")
        private String cvv;

        /**
         * month and year are kept as separate strings, and their form and range are not checked
         * here.
         */
        @SerializedName("month")
        private String month;

        @SerializedName("year")
        private String year;

        /**
         * ipAddress is whatever string the caller supplies; this class does not look it up or
         * validate it.
         */
        @SerializedName("ipAddress")
        private String ipAddress;

        @SerializedName("street")
        private String street;

        @SerializedName("numext")
        private String numext;

        @SerializedName("col")
        private String col;

        @SerializedName("estado")
        private String estado;

        @SerializedName("zipcode")
        private String zipcode;

        public void setType(String type) {
            this.type = type;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setPayerId(String payerId) {
            this.payerId = payerId;
        }

        public void setCinecashId(String cinecashId) {
            this.cinecashId = cinecashId;
        }

        public void setCinecashPassword(String cinecashPassword) {
            this.cinecashPassword = cinecashPassword;
        }

        public void setClubCinepolis(String clubCinepolis) {
            this.clubCinepolis = clubCinepolis;
        }

        public void setCardID(String cardID) {
            this.cardID = cardID;
        }

        public void setCvv(String cvv) {
            this.cvv = cvv;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public void setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public void setNumext(String numext) {
            this.numext = numext;
        }

        public void setCol(String col) {
            this.col = col;
        }

        public void setEstado(String estado) {
            this.estado = estado;
        }

        public void setZipcode(String zipcode) {
            this.zipcode = zipcode;
        }
    }
}
