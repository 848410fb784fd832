/*
 * Gson model of the version-check reply: two flags, "updated" and "strict", inside "response",
 * each false when its key is missing.
 */
package com.ia.cinepolisklic.model.user;

import com.google.gson.annotations.SerializedName;

public class VersionUpdateResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        @SerializedName("updated")
        private boolean updated;

        @SerializedName("strict")
        private boolean strict;

        public boolean isUpdated() {
            return updated;
        }

        public boolean isStrict() {
            return strict;
        }
    }
}
