package com.briridor.virtuososdk.internal.interfaces.m3u8;

import java.net.URI;

/**
 * A variant (#EXT-X-STREAM-INF) of a master playlist, with its uri resolved.
 */
public interface IHlsPlaylistInfo {
    URI getURI();
    int getBandWidth();
    String getCodecs();
    String getAudioGroup();
    String getSubtitleGroup();
}
