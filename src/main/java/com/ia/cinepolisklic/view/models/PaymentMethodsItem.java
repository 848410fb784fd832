/*
 * Mutable row model for a list of payment methods, combining display data, a list of method
 * entries from the payment-method response, a price and a balance string with per-item state such
 * as an id, pesos values and an enabled flag. The full constructor fills the display and pricing
 * fields. The id, pesos values and enabled flag keep their defaults until their setters are
 * called. The no-argument constructor leaves everything at its defaults so every value can be
 * filled through setters.
 */
package com.ia.cinepolisklic.view.models;

import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;

import java.util.List;

public class PaymentMethodsItem {

    private int icon;
    private String nameMethods;
    private String type;
    /**
     * Stored as the same list object passed in, so later changes to that list show through this
     * item.
     */
    private List<PaymentMethodListResponse.Response.MethodsItem> methodsList;
    private float price;
    private String saldo;
    private String idPaymentMethod;
    /**
     * Starts as the text "0.0" rather than null, so reading it before setPesosValue gives a
     * string, not null.
     */
    private String pesosValue = "0.0";
    private float pesosValueNoPoints;
    /**
     * Items are enabled unless setEnable(false) is called; neither constructor changes this.
     */
    private boolean enable = true;
    private int method;

    public PaymentMethodsItem() {

    }

    /**
     * Does not touch idPaymentMethod, pesosValue, pesosValueNoPoints or enable, which keep null,
     * "0.0", 0 and true.
     */
    public PaymentMethodsItem(int icon, String nameMethods, String type, List<PaymentMethodListResponse.Response.MethodsItem> methodsList, float price, String saldo, int method) {
        this.icon = icon;
        this.nameMethods = nameMethods;
        this.type = type;
        this.methodsList = methodsList;
        this.price = price;
        this.saldo = saldo;
        this.method = method;
    }

    public String getNameMethods() {
        return nameMethods;
    }


    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setNameMethods(String nameMethods) {
        this.nameMethods = nameMethods;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<PaymentMethodListResponse.Response.MethodsItem> getMethodsList() {
        return methodsList;
    }

    public void setMethodsList(List<PaymentMethodListResponse.Response.MethodsItem> methodsList) {
        this.methodsList = methodsList;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public String getIdPaymentMethod() {
        return idPaymentMethod;
    }

    public void setIdPaymentMethod(String idPaymentMethod) {
        this.idPaymentMethod = idPaymentMethod;
    }

    public String getPesosValue() {
        return pesosValue;
    }

    public void setPesosValue(String pesosValue) {
        this.pesosValue = pesosValue;
    }

    public float getPesosValueNoPoints() {
        return pesosValueNoPoints;
    }

    public void setPesosValueNoPoints(float pesosValueNoPoints) {
        this.pesosValueNoPoints = pesosValueNoPoints;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }
}
