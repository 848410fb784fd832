/*
 * Collects the card form's fields as strings through setters, each null until set. The card number
 * is text, so leading zeros are kept, and no length, digit or range check happens here.
 */
package com.ia.cinepolisklic.view.models;

/**
 * The card data typed into the add-card form.
 */
public class UserCard {

    private String userName;
    private String userCard;
    /**
     * Month and year stay separate strings; nothing here joins them or checks them against the
     * current date.
     */
    private String expirationMonth;
    private String expirationYear;
    private String ccv;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserCard() {
        return userCard;
    }

    public void setUserCard(String userCard) {
        this.userCard = userCard;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public String getCcv() {
        return ccv;
    }

    public void setCcv(String ccv) {
        this.ccv = ccv;
    }
}
