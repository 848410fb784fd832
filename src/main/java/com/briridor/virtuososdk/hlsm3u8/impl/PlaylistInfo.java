/*
 * Wraps one #EXT-X-STREAM-INF line, keeping the line as read and its attributes keyed by lower
 * case name.
 */
package com.briridor.virtuososdk.hlsm3u8.impl;

import java.util.Map;

/**
 * The #EXT-X-STREAM-INF line of a variant in a master playlist.
 */
public class PlaylistInfo {

    /**
     * Parsed once in the constructor; each getter looks up a lower case key such as "audio".
     */
    private final Map<String, String> attributes;
    private final String line;

    PlaylistInfo(String line) {
        this.line = line;
        this.attributes = M3u8ParseUtils.parseStreamInfLine(line);
    }

    /** BANDWIDTH in bits per second, or 0 when missing. */
    public int getBandWidth() {
        String bandwidth = attributes.get("bandwidth");
        // Integer.parseInt throws NumberFormatException for a value that is not a number or is
        // above 2147483647.
        return bandwidth == null ? 0 : Integer.parseInt(bandwidth);
    }

    public String getCodecs() {
        return attributes.get("codecs");
    }

    public String getResolution() {
        return attributes.get("resolution");
    }

    public String getAudioGroup() {
        return attributes.get("audio");
    }

    public String getSubtitleGroup() {
        return attributes.get("subtitles");
    }

    public String getLine() {
        return line;
    }
}
