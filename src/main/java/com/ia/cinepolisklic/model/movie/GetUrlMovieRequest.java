/*
 * Flat request body with no header or params wrapper, so Gson writes all ten fields as top-level
 * JSON keys. They cover the site, domain and mediaID of the item; the device brand, model and
 * firmware; the requested quality, protocol and streaming values; and a ready flag. Setters are
 * the only accessors. Under Gson's default null handling, string fields left unset are omitted
 * from the output.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;

public class GetUrlMovieRequest {

    @SerializedName("site")
    private String site;

    @SerializedName("domain")
    private String domain;

    @SerializedName("mediaID")
    private String mediaID;

    @SerializedName("brand")
    private String brand;

    @SerializedName("model")
    private String model;

    @SerializedName("firmware")
    private String firmware;

    @SerializedName("quality")
    private String quality;

    @SerializedName("protocol")
    private String protocol;

    /**
     * ready is primitive, so it is always sent, as false unless setReady(true) was called.
     */
    @SerializedName("ready")
    private boolean ready;

    @SerializedName("streaming")
    private String streaming;

    public void setSite(String site) {
        this.site = site;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setStreaming(String streaming) {
        this.streaming = streaming;
    }
}
