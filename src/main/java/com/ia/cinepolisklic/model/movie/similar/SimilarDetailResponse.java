/*
 * Gson target holding an int code and a "similar" object whose "contents" array maps to
 * ContentsSimilar. Items are reached through getSimilar().getContentsSimilar(), and code reads 0
 * when absent.
 */
package com.ia.cinepolisklic.model.movie.similar;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimilarDetailResponse {

    @SerializedName("code")
    private int code;

    @SerializedName("similar")
    private Similar similar;

    public int getCode() {
        return code;
    }

    public Similar getSimilar() {
        return similar;
    }

    public static class Similar {

        @SerializedName("contents")
        private List<ContentsSimilar> contentsSimilar;

        public List<ContentsSimilar> getContentsSimilar() {
            return contentsSimilar;
        }
    }
}
