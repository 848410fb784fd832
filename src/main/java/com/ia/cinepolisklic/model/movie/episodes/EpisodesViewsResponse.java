/*
 * Gson maps a reply whose "response" array holds one item per episode, with its duration, episode
 * id, number and location. The int fields default to 0 when a key is absent, while the string
 * fields stay null.
 */
package com.ia.cinepolisklic.model.movie.episodes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EpisodesViewsResponse {
    @SerializedName("response")
    private List<ResponseItem> response;

    public void setResponse(List<ResponseItem> response) {
        this.response = response;
    }

    public List<ResponseItem> getResponse() {
        return response;
    }

    /**
     * ResponseItem is an inner class, not a static one, so code outside this class that creates
     * one directly needs an EpisodesViewsResponse instance.
     */
    public class ResponseItem {
        @SerializedName("duration")
        private String duration;

        @SerializedName("episodeId")
        private String episodeId;

        @SerializedName("episodeNumber")
        private int episodeNumber;

        /**
         * location is an int, so a fractional JSON number here fails deserialization instead of
         * being rounded.
         */
        @SerializedName("location")
        private int location;

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getDuration() {
            return duration;
        }

        public void setLocation(int location) {
            this.location = location;
        }

        public int getLocation() {
            return location;
        }

        public void setEpisodeId(String episodeId) {
            this.episodeId = episodeId;
        }

        public String getEpisodeId() {
            return episodeId;
        }

        public void setEpisodeNumber(int episodeNumber) {
            this.episodeNumber = episodeNumber;
        }

        public int getEpisodeNumber() {
            return episodeNumber;
        }
    }
}
