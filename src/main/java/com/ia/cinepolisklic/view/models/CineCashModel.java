/*
 * Holds an identifier and password pair given at construction; both are set once and only read
 * back through getters, since there are no setters.
 */
package com.ia.cinepolisklic.view.models;

public class CineCashModel {
    private String cineCashId;
    private String cineCashPassword;

    public CineCashModel(String cineCashId, String cineCashPassword) {
        this.cineCashId = cineCashId;
        this.cineCashPassword = cineCashPassword;
    }

    public String getCineCashId() {
        return cineCashId;
    }

    public String getCineCashPassword() {
        return cineCashPassword;
    }
}
