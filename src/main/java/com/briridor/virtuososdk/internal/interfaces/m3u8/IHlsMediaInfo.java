package com.briridor.virtuososdk.internal.interfaces.m3u8;

import java.net.URI;

/**
 * An alternative rendition (#EXT-X-MEDIA) of a master playlist, with its uri resolved.
 */
public interface IHlsMediaInfo {
    URI getURI();
    /** AUDIO, VIDEO, SUBTITLES or CLOSED-CAPTIONS. */
    String getType();
    String getGroupID();
    String getName();
    String getAutoselect();
    String getDefault();
    String getLanguage();
    /** The segment type the rendition's segments get. */
    int getManifestType();
    /** The #EXT-X-MEDIA line with URI_TAG in place of its uri. */
    String getLineWithUriTag();
    /** The folder the rendition is stored in. */
    String getSubFolder();
}
