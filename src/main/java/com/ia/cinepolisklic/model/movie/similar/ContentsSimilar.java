/*
 * Gson-mapped similar item with a string id, title and coverURL, read through getters. It has the
 * same fields as SearchMovieStarsResponse.Filmography.Contents but is a separate type.
 */
package com.ia.cinepolisklic.model.movie.similar;

import com.google.gson.annotations.SerializedName;

public class ContentsSimilar {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("coverURL")
    private String coverURL;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverURL() {
        return coverURL;
    }
}
