/*
 * Flat request body of eight string fields, serialized at the top level without a header or params
 * wrapper, so each setter fills one JSON key directly. The keys come from the annotations, so the
 * Java fields can be renamed but the annotation strings such as "cid", "ct" and "devtype" must
 * stay as they are.
 */
package com.ia.cinepolisklic.model.verizon;

import com.google.gson.annotations.SerializedName;

public class GetTokenRequest {

    @SerializedName("cid")
    private String cid;

    @SerializedName("ct")
    private String ct;

    @SerializedName("url")
    private String url;

    /**
     * The media id and domain are strings here too, while CheckCouponRequest sends its domain as
     * an int.
     */
    @SerializedName("mediaID")
    private String mediaID;

    @SerializedName("domain")
    private String domain;

    @SerializedName("site")
    private String site;

    @SerializedName("devtype")
    private String devtype;

    @SerializedName("quality")
    private String quality;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setDevtype(String devtype) {
        this.devtype = devtype;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
}
