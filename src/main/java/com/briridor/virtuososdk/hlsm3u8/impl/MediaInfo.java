package com.briridor.virtuososdk.hlsm3u8.impl;

import java.util.Map;

/**
 * An #EXT-X-MEDIA rendition of a master playlist.
 */
public class MediaInfo {

    private final Map<String, String> attributes;
    private final String line;

    MediaInfo(String line) {
        this.line = line;
        this.attributes = M3u8ParseUtils.parseMediaInfLine(line);
    }

    public String getType() {
        return attributes.get("type");
    }

    public String getGroupID() {
        return attributes.get("group-id");
    }

    public String getName() {
        return attributes.get("name");
    }

    public String getAutoselect() {
        return attributes.get("autoselect");
    }

    public String getDefault() {
        return attributes.get("default");
    }

    public String getLanguage() {
        return attributes.get("language");
    }

    String getUri() {
        return attributes.get("uri");
    }

    /** The line with its URI value replaced by URI_TAG, for the local address to go in. */
    public String getLineWithUriTag() {
        String uri = getUri();
        return uri == null ? line : line.replace("URI=\"" + uri + "\"", "URI=\"URI_TAG\"");
    }
}
