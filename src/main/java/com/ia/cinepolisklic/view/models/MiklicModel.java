package com.ia.cinepolisklic.view.models;

/**
 * One row of the MiKlicFragment menus: a title and its icon.
 */
public class MiklicModel {

    private String title;
    private int icon;

    public MiklicModel(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
