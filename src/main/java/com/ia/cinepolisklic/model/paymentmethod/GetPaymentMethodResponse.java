/*
 * Gson model of the saved-methods reply. "response" holds a "methods" array, parsed into the
 * MethodsItem type nested in PaymentMethodListResponse, so both replies share one item shape.
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetPaymentMethodResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        @SerializedName("methods")
        private List<PaymentMethodListResponse.Response.MethodsItem> methodsList;

        /**
         * Null when the reply has no "methods" key.
         */
        public List<PaymentMethodListResponse.Response.MethodsItem> getMethodsList() {
            return methodsList;
        }
    }
}
