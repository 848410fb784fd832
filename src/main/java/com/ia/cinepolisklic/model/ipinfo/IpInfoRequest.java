/*
 * Flat request body whose five fields Gson writes under the names shown, with deviceTypeID as a
 * number and the others as strings. The setters only store values, so unset strings are omitted,
 * while an unset deviceTypeID is written as 0.
 */
package com.ia.cinepolisklic.model.ipinfo;

import com.google.gson.annotations.SerializedName;

public class IpInfoRequest {

    @SerializedName("deviceTypeID")
    private int deviceTypeID;

    @SerializedName("service")
    private String service;

    @SerializedName("ip")
    private String ip;

    @SerializedName("site")
    private String site;

    @SerializedName("mediaID")
    private String mediaID;

    public void setDeviceTypeID(int deviceTypeID) {
        this.deviceTypeID = deviceTypeID;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }
}
