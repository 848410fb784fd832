/*
 * Gson target whose "contents" array maps to Contents items carrying only a slug and a title.
 * getContentsList() returns null if the reply has no "contents" key.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResponse {

    @SerializedName("contents")
    private List<Contents> contentsList;

    public List<Contents> getContentsList() {
        return contentsList;
    }

    public static class Contents {

        @SerializedName("slug")
        private String slug;

        @SerializedName("title")
        private String title;

        public String getSlug() {
            return slug;
        }

        public String getTitle() {
            return title;
        }
    }
}
