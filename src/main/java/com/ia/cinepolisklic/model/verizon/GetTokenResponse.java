/*
 * Carries the fields of a token response deserialized by Gson, each JSON key mapped by
 * @SerializedName onto the field of the same name, with a plain getter and setter per field and no
 * validation.
 */
package com.ia.cinepolisklic.model.verizon;

import com.google.gson.annotations.SerializedName;

public class GetTokenResponse {

    /**
     * When geoblock or drm is missing from the JSON, Gson leaves the boolean false.
     */
    @SerializedName("geoblock")
    private boolean geoblock;

    @SerializedName("configType")
    private String configType;

    @SerializedName("slug")
    private String slug;

    @SerializedName("drm")
    private boolean drm;

    /**
     * Missing string keys such as liveMedia, status or url stay null, so callers must check before
     * use.
     */
    @SerializedName("liveMedia")
    private String liveMedia;

    @SerializedName("status")
    private String status;

    @SerializedName("url")
    private String url;

    public boolean isGeoblock() {
        return geoblock;
    }

    public void setGeoblock(boolean geoblock) {
        this.geoblock = geoblock;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public boolean isDrm() {
        return drm;
    }

    public void setDrm(boolean drm) {
        this.drm = drm;
    }

    public String getLiveMedia() {
        return liveMedia;
    }

    public void setLiveMedia(String liveMedia) {
        this.liveMedia = liveMedia;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
