/*
 * Request body for changing a stored payment method's month and year, sent as "header" plus
 * "params". All four params, including the user and payment ids, are strings, so callers format
 * any numbers before setting them.
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class EditPaymentExperationRequest {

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

        @SerializedName("paymentId")
        private String paymentId;

        /**
         * Month and year are stored as given, with no check on range or format, so a value such as
         * "13" is serialized unchanged.
         */
        @SerializedName("month")
        private String month;

        @SerializedName("year")
        private String year;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setPaymentId(String paymentId) {
            this.paymentId = paymentId;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public void setYear(String year) {
            this.year = year;
        }
    }
}
