/*
 * Request body pairing an InitObj with a file id under iFileID and a user guid under sUserGuid;
 * both ids are Strings, so whatever text the caller sets is sent as a JSON string.
 */
package com.ia.cinepolisklic.model.movie.tvpapi;

import com.google.gson.annotations.SerializedName;

public class IsItemPurchasedRequest {

    @SerializedName("initObj")
    private InitObj initObj;

    @SerializedName("iFileID")
    private String iFileId;

    @SerializedName("sUserGuid")
    private String sUserGuid;

    public InitObj getInitObj() {
        return initObj;
    }

    public void setInitObj(InitObj initObj) {
        this.initObj = initObj;
    }

    public String getiFileId() {
        return iFileId;
    }

    public void setiFileId(String iFileId) {
        this.iFileId = iFileId;
    }

    public String getsUserGuid() {
        return sUserGuid;
    }

    public void setsUserGuid(String sUserGuid) {
        this.sUserGuid = sUserGuid;
    }
}
