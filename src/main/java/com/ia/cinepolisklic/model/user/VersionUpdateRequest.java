/*
 * Request body for an app-version check, whose params carry a platform string and the version as
 * an int, next to the header.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class VersionUpdateRequest {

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

    public static class Params {

        @SerializedName("platform")
        private String platform;

        /**
         * An int, so a dotted version string must be turned into a single number before it is set.
         */
        @SerializedName("version")
        private int version;

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }
}
