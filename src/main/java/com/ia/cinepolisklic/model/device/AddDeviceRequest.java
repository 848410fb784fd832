/*
 * Request body that Gson writes as a "header" object and a "params" object holding a domain, a
 * device id, a device name and a brand id.
 */
package com.ia.cinepolisklic.model.device;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class AddDeviceRequest {

    @SerializedName("header")
    private Header header;

    @SerializedName("params")
    private Params params;

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * Static, so it can be created without an enclosing instance. Its int fields are primitives,
     * so Gson never omits them, and any left unset are written as 0.
     */
    public static class Params {

        @SerializedName("domain")
        private int domain;

        @SerializedName("deviceId")
        private String deviceId;

        @SerializedName("devName")
        private String devName;

        @SerializedName("brandId")
        private int brandId;

        public void setDomain(int domain) {
            this.domain = domain;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDevName(String devName) {
            this.devName = devName;
        }

        public void setBrandId(int brandId) {
            this.brandId = brandId;
        }
    }
}
