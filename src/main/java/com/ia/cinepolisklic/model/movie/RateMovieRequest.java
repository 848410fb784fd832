/*
 * Request body with a Header and int params userId, domain, media and rating, built through
 * setters and written by Gson. All four params are primitives, so each one is always present in
 * the JSON, and any param left unset goes out as 0.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class RateMovieRequest {

    @SerializedName("header")
    private Header header;

    @SerializedName("params")
    private Params params;

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Params {

        @SerializedName("userId")
        private int userId;

        @SerializedName("domain")
        private int domain;

        @SerializedName("media")
        private int media;

        @SerializedName("rating")
        private int rating;

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setDomain(int domain) {
            this.domain = domain;
        }

        public void setMedia(int media) {
            this.media = media;
        }

        /**
         * No range check is made here; whatever int is passed is sent as the rating.
         */
        public void setRating(int rating) {
            this.rating = rating;
        }
    }
}
