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

        @SerializedName("id")
        private String id;

        @SerializedName("slug")
        private String slug;

        @SerializedName("title")
        private String title;

        @SerializedName("coverURL")
        private String coverURL;

        public String getId() {
            return id;
        }

        public String getSlug() {
            return slug;
        }

        public String getTitle() {
            return title;
        }

        public String getCoverURL() {
            return coverURL;
        }
    }
}
