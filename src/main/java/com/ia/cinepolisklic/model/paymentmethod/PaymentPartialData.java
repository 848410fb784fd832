/*
 * Plain in-app holder of a payment id, an amount and a flag that marks the payment as partial. It
 * has no Gson annotations and is accessed through its getters and setters.
 */
package com.ia.cinepolisklic.model.paymentmethod;

public class PaymentPartialData {

    private String paymentId;

    /**
     * Starts at 0, and the flag starts at false, until a setter runs.
     */
    private float amount;

    private boolean paymentPartial;

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isPaymentPartial() {
        return paymentPartial;
    }

    public void setPaymentPartial(boolean paymentPartial) {
        this.paymentPartial = paymentPartial;
    }
}
