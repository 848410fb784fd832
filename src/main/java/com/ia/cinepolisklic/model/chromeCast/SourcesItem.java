/*
 * Pairs a media source address with an integer start time, with getters and setters and no checks
 * on either value.
 */
package com.ia.cinepolisklic.model.chromeCast;

public class SourcesItem {

    private String src;
    private int startTime;

    public void setSrc(String src) {
        this.src = src;
    }

    public String getSrc() {
        return src;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return startTime;
    }
}
