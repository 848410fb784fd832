/*
 * Holds one flag that Gson reads from the JSON key canDownload.
 */
package com.ia.cinepolisklic.model;

import com.google.gson.annotations.SerializedName;

public class CanDownloadResponse {

    /**
     * Stays false when the key is missing, since Gson leaves the field at its default.
     */
    @SerializedName("canDownload")
    private boolean canDownload;

    public CanDownloadResponse() {
    }

    public boolean isCanDownload() {
        return canDownload;
    }

    public void setCanDownload(boolean canDownload) {
        this.canDownload = canDownload;
    }
}
