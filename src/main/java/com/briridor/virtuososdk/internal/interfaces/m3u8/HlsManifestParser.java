/*
 * Declares only the observer interface for HLS (m3u8) work, with callbacks for a DAI document, a
 * parsed manifest, a finished download as local and remote URLs, parsed media and playlist arrays,
 * or an error.
 */
package com.briridor.virtuososdk.internal.interfaces.m3u8;

import com.briridor.virtuososdk.ads.googledai.VirtuosoDAI;
import com.briridor.virtuososdk.hlsm3u8.impl.Playlist;

public final class HlsManifestParser {
    private HlsManifestParser(){}

    public interface M3u8ParserObserver {
        void onDAIDocument(VirtuosoDAI dai);
        void onManifestParseComplete(IHlsManifest manifest);
        void onManifestDownloadComplete(String localurl, String remoteUrl);
        void onError(int errorId, String message);

        void onPlaylistParseComplete(IHlsMediaInfo[] mediainfo, IHlsPlaylistInfo[] playlistinfo, Playlist manifest);
    }

}
