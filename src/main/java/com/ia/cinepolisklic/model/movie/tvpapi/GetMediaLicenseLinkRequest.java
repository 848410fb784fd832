/*
 * Request body that Gson serializes with an InitObj under initObj, plus a base link and a media
 * file id. The Java field mediaFileId maps to the JSON key mediaFileID, so the annotation, not the
 * field name, fixes the casing that is sent.
 */
package com.ia.cinepolisklic.model.movie.tvpapi;

import com.google.gson.annotations.SerializedName;

public class GetMediaLicenseLinkRequest {

    @SerializedName("initObj")
    private InitObj initObj;

    @SerializedName("baseLink")
    private String baseLink;

    @SerializedName("mediaFileID")
    private String mediaFileId;

    public String getBaseLink() {
        return baseLink;
    }

    public void setBaseLink(String baseLink) {
        this.baseLink = baseLink;
    }

    public InitObj getInitObj() {
        return initObj;
    }

    public void setInitObj(InitObj initObj) {
        this.initObj = initObj;
    }

    public String getMediaFileId() {
        return mediaFileId;
    }

    public void setMediaFileId(String mediaFileId) {
        this.mediaFileId = mediaFileId;
    }
}
