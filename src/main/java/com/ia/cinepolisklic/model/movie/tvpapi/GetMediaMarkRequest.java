/*
 * Request body carrying an InitObj and a media id under the key iMediaID; both are whatever the
 * caller set, and a field never set stays null.
 */
package com.ia.cinepolisklic.model.movie.tvpapi;

import com.google.gson.annotations.SerializedName;

public class GetMediaMarkRequest {

    @SerializedName("initObj")
    private InitObj initObj;

    @SerializedName("iMediaID")
    private String iMediaID;

    public InitObj getInitObj() {
        return initObj;
    }

    public void setInitObj(InitObj initObj) {
        this.initObj = initObj;
    }

    public String getiMediaID() {
        return iMediaID;
    }

    public void setiMediaID(String iMediaID) {
        this.iMediaID = iMediaID;
    }
}
