/*
 * Gson target for a nested reply: the top-level "filmography" object holds a "contents" array, and
 * each element gives an id, a title and a coverURL string. Reaching an item takes
 * getFilmography().getContentsList(), and either step returns null when its JSON key is missing.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchMovieStarsResponse {

    @SerializedName("filmography")
    private Filmography filmography;

    public Filmography getFilmography() {
        return filmography;
    }

    public static class Filmography {

        @SerializedName("contents")
        private List<Contents> contentsList;

        public List<Contents> getContentsList() {
            return contentsList;
        }

        public static class Contents {

            /**
             * id is kept as a string, whereas several other models in this package use int
             * identifiers.
             */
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
    }
}
