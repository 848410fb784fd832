package com.ia.cinepolisklic.view.models;

import android.support.v4.app.Fragment;

/**
 * One group of the payment method list: a title, its icon and the fragment shown under it.
 */
public class PaymentMethodModel {

    private String title;
    private int icon;
    private Fragment fragment;

    public PaymentMethodModel(String title, int icon, Fragment fragment) {
        this.title = title;
        this.icon = icon;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
