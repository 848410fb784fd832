/*
 * Child menu entry that Gson fills from name, slug, link, reference and picture. Code can also
 * build or edit it, since every field has a setter. link has a setter but no getter, so a value
 * stored there is visible again only through serialization.
 */
package com.ia.cinepolisklic.model.movie.generos;

import com.google.gson.annotations.SerializedName;

public class SubMenu {

    @SerializedName("name")
    private String name;

    @SerializedName("slug")
    private String slug;

    @SerializedName("link")
    private String link;

    /**
     * Primitive, so reference reads 0 when the key is absent.
     */
    @SerializedName("reference")
    private int reference;

    @SerializedName("picture")
    private String picture;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getReference() {
        return reference;
    }

    public void setReference(int reference) {
        this.reference = reference;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
