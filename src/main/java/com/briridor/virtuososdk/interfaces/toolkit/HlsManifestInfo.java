package com.briridor.virtuososdk.interfaces.toolkit;

import com.briridor.virtuososdk.hlsm3u8.impl.Element;
import com.briridor.virtuososdk.hlsm3u8.impl.Playlist;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsManifest;

import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of {@link IHlsManifest}: a parsed media playlist with where it came from and
 * what it is for. The playlist is null for a rendition that has no uri of its own.
 */
public class HlsManifestInfo implements IHlsManifest {

    /** The url the playlist was read from; its segments' relative urls resolve against it. */
    public final URL baseUrl;
    private final Playlist playlist;
    private final int manifestType;
    private final String subtype;
    private final Object mediaEntry;

    /**
     * @param manifestType the segment type of the playlist's segments
     * @param subtype the folder of a rendition, or null for the main variant
     * @param mediaEntry the variant or rendition entry the playlist was chosen from, or null
     */
    public HlsManifestInfo(Playlist playlist, URL url, int manifestType, String subtype, Object mediaEntry) {
        this.playlist = playlist;
        this.baseUrl = url;
        this.manifestType = manifestType;
        this.subtype = subtype;
        this.mediaEntry = mediaEntry;
    }

    public URL getUrl() {
        return baseUrl;
    }

    public List<Element> elements() {
        return playlist == null ? Collections.<Element>emptyList() : playlist.getElements();
    }

    public long targetDuration() {
        return playlist == null ? 0 : playlist.getTargetDuration();
    }

    public int manifestType() {
        return manifestType;
    }

    public String subtype() {
        return subtype;
    }

    public Object mediaEntry() {
        return mediaEntry;
    }

    /** #EXT-X-PLAYLIST-TYPE, or null. */
    public String getStreamType() {
        return playlist == null ? null : playlist.getPlaylistType();
    }

    /** #EXT-X-VERSION, or null. */
    public String getVersion() {
        return playlist == null ? null : playlist.getVersion();
    }

    /** The playlist text as it was read, or "". */
    public String getPlaybackManifest() {
        return playlist == null ? "" : playlist.getRawManifest();
    }

    public String playbackManifest() {
        return getPlaybackManifest();
    }
}
