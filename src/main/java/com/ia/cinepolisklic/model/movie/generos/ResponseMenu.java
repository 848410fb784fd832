/*
 * Gson-mapped menu entry with name, slug, link, an int reference and a "subGeneros" array of
 * SubMenu children, one level deep. All fields are read-only after parsing. getSubGeneros()
 * returns null rather than an empty list when the key is absent.
 */
package com.ia.cinepolisklic.model.movie.generos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseMenu {

    @SerializedName("name")
    private String name;

    @SerializedName("slug")
    private String slug;

    @SerializedName("link")
    private String link;

    @SerializedName("reference")
    private int reference;

    @SerializedName("subGeneros")
    private List<SubMenu> subGeneros;

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public String getLink() {
        return link;
    }

    public int getReference() {
        return reference;
    }

    public List<SubMenu> getSubGeneros() {
        return subGeneros;
    }
}
