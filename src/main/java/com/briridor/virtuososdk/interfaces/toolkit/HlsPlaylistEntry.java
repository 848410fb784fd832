package com.briridor.virtuososdk.interfaces.toolkit;

import com.briridor.virtuososdk.hlsm3u8.impl.PlaylistInfo;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsPlaylistInfo;

import java.net.URI;

/**
 * Implementation of {@link IHlsPlaylistInfo}: a variant of a master playlist with its uri
 * resolved against the master's.
 */
public class HlsPlaylistEntry implements IHlsPlaylistInfo {

    private final URI uri;
    private final PlaylistInfo info;

    public HlsPlaylistEntry(URI aPlayListUri, PlaylistInfo aPlaylistInfo) {
        uri = aPlayListUri;
        info = aPlaylistInfo;
    }

    @Override
    public URI getURI() {
        return uri;
    }

    @Override
    public int getBandWidth() {
        return info.getBandWidth();
    }

    @Override
    public String getCodecs() {
        return info.getCodecs();
    }

    @Override
    public String getAudioGroup() {
        return info.getAudioGroup();
    }

    @Override
    public String getSubtitleGroup() {
        return info.getSubtitleGroup();
    }

    /** WIDTHxHEIGHT, or null. */
    public String getResolution() {
        return info.getResolution();
    }

    /** The #EXT-X-STREAM-INF line. */
    public String getLine() {
        return info.getLine();
    }
}
