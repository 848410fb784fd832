/*
 * Lists the states a download can be in; each constant carries a readable label, returned by
 * getStatus, separate from its enum name.
 */
package com.ia.cinepolisklic.enums;

public enum DownloadInfoStatus {
    DOWNLOADING("Downloading"),
    PAUSE("Pause"),
    CANCELED("Canceled"),
    DOWNLOADED("Downloaded"),
    DELETED("Deleted");

    private String status;

    DownloadInfoStatus(String status){
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
