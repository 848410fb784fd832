/*
 * Named group of search hits: Gson fills name and an "items" array of ItemsItem, and the list is
 * null when the key is absent.
 */
package com.ia.cinepolisklic.model.movie.searchnetwork;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResultsItem {

    @SerializedName("name")
    private String name;

    @SerializedName("items")
    private List<ItemsItem> items;

    public String getName() {
        return name;
    }

    public List<ItemsItem> getItems() {
        return items;
    }
}
