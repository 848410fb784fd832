package com.conviva.api;

import java.util.Map;

/** Stand-in for Conviva's ContentMetadata (not served): what a viewing session plays. */
public final class ContentMetadata {
    public enum StreamType {
        UNKNOWN, LIVE, VOD
    }

    public String assetName;
    public Map<String, String> custom;
    public String defaultResource;
    public String viewerId;
    public String applicationName;
    public String streamUrl;
    public StreamType streamType = StreamType.UNKNOWN;
    public int duration = -1;
    public int encodedFrameRate = -1;

    @Override
    public String toString() {
        return "ContentMetadata{" + assetName + ", " + streamType + ", " + duration + "s, " + streamUrl + "}";
    }
}
