package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;

/** Stand-in for ExoPlayer 2.8's HlsManifest (not served): the master playlist and the played length. */
public final class HlsManifest {
    public final HlsMasterPlaylist masterPlaylist;
    final long durationUs;
    final boolean live;

    HlsManifest(HlsMasterPlaylist masterPlaylist, long durationUs, boolean live) {
        this.masterPlaylist = masterPlaylist;
        this.durationUs = durationUs;
        this.live = live;
    }
}
