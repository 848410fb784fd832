/*
 * Holds one search result: a display name, a slug and a flag telling whether it is a movie, plus
 * an int icon. Only the icon and name can be changed after construction.
 */
package com.ia.cinepolisklic.view.models;

public class SearchItem {
    private int icon;
    private String nameMovie;
    private boolean movie;
    private String slug;

    /**
     * Argument order differs from field order: the slug comes third and the movie flag last, so
     * swapping them will not compile only because their types differ.
     */
    public SearchItem(int icon, String nameMovie, String slug, boolean movie) {
        this.icon = icon;
        this.nameMovie = nameMovie;
        this.slug = slug;
        this.movie = movie;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getNameMovie() {
        return nameMovie;
    }

    public void setNameMovie(String nameMovie) {
        this.nameMovie = nameMovie;
    }

    public String getSlug() {
        return slug;
    }

    public boolean isMovie(){
        return movie;
    }
}
