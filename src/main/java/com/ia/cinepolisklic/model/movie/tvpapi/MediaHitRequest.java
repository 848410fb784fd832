/*
 * Request body that reports a hit on a media item: an InitObj plus media type, media id, file id,
 * a location and an action, each set by the caller through its setter. Every field but initObj is
 * a String, so the location goes out as a JSON string even when it holds a number, and any field
 * left unset stays null.
 */
package com.ia.cinepolisklic.model.movie.tvpapi;

import com.google.gson.annotations.SerializedName;

public class MediaHitRequest {

    @SerializedName("initObj")
    private InitObj initObj;

    @SerializedName("mediaType")
    private String mediaType;

    @SerializedName("iMediaID")
    private String iMediaID;

    @SerializedName("iFileID")
    private String iFileID;

    @SerializedName("iLocation")
    private String iLocation;

    /**
     * This key is capitalized as Action, unlike the other keys here.
     */
    @SerializedName("Action")
    private String action;

    public InitObj getInitObj() {
        return initObj;
    }

    public void setInitObj(InitObj initObj) {
        this.initObj = initObj;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getiMediaID() {
        return iMediaID;
    }

    public void setiMediaID(String iMediaID) {
        this.iMediaID = iMediaID;
    }

    public String getiFileID() {
        return iFileID;
    }

    public void setiFileID(String iFileID) {
        this.iFileID = iFileID;
    }

    public String getiLocation() {
        return iLocation;
    }

    public void setiLocation(String iLocation) {
        this.iLocation = iLocation;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
