/*
 * Caller fields that Gson writes as the "header" object of request bodies. Each setter only stores
 * its value, and Gson omits a field left null by default.
 */
package com.ia.cinepolisklic.model;

import com.google.gson.annotations.SerializedName;

public class Header {

    @SerializedName("userId")
    private String userId;

    @SerializedName("domainId")
    private String domainId;

    @SerializedName("device")
    private String device;

    @SerializedName("platform")
    private String platform;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
