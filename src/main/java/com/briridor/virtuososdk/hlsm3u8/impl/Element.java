package com.briridor.virtuososdk.hlsm3u8.impl;

import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * One entry of a playlist: a media segment, a variant playlist or a rendition. A segment keeps
 * the tag lines written before it (#EXTINF, #EXT-X-DISCONTINUITY ...) as raw elements, which carry
 * only a tag and its data.
 */
public class Element {

    private final String tag;
    private final String data;
    private final URI uri;
    private final float duration;
    private final String title;
    private final EncryptionInfo encryptionInfo;
    private final PlaylistInfo playlistInfo;
    private final MediaInfo mediaInfo;
    private final List<Element> rawElements;

    private Element(String tag, String data, URI uri, float duration, String title, EncryptionInfo encryptionInfo,
                    PlaylistInfo playlistInfo, MediaInfo mediaInfo, List<Element> rawElements) {
        this.tag = tag;
        this.data = data;
        this.uri = uri;
        this.duration = duration;
        this.title = title;
        this.encryptionInfo = encryptionInfo;
        this.playlistInfo = playlistInfo;
        this.mediaInfo = mediaInfo;
        this.rawElements = rawElements == null ? Collections.<Element>emptyList() : rawElements;
    }

    static Element raw(String tag, String data) {
        return new Element(tag, data, null, 0, null, null, null, null, null);
    }

    static Element segment(URI uri, float duration, String title, EncryptionInfo encryptionInfo, List<Element> rawElements) {
        return new Element(null, null, uri, duration, title, encryptionInfo, null, null, rawElements);
    }

    static Element playlist(URI uri, PlaylistInfo playlistInfo, List<Element> rawElements) {
        return new Element(null, null, uri, 0, null, null, playlistInfo, null, rawElements);
    }

    static Element media(URI uri, MediaInfo mediaInfo) {
        return new Element(null, null, uri, 0, null, null, null, mediaInfo, null);
    }

    public boolean isPlayList() {
        return playlistInfo != null;
    }

    public boolean isMedia() {
        return mediaInfo != null;
    }

    public PlaylistInfo getPlayListInfo() {
        return playlistInfo;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** The uri as written, which may be relative; empty for a rendition without one. */
    public URI getURI() {
        return uri;
    }

    /** Seconds, from #EXTINF. */
    public float getFloatDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEncrypted() {
        return encryptionInfo != null;
    }

    public EncryptionInfo getEncryptionInfo() {
        return encryptionInfo;
    }

    public boolean hasRawElements() {
        return !rawElements.isEmpty();
    }

    public List<Element> rawElements() {
        return rawElements;
    }

    /** The tag of a raw element, such as #EXTINF. */
    public String getTag() {
        return tag;
    }

    /** What follows the tag's ':', or null. */
    public String getData() {
        return data;
    }
}
