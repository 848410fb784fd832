package com.google.android.exoplayer2.source.hls.playlist;

import com.google.android.exoplayer2.Format;

import java.util.List;

/** Stand-in for ExoPlayer 2.8's HlsMasterPlaylist (not served): the variants and renditions of an HLS stream. */
public final class HlsMasterPlaylist {
    public final String baseUri;
    public final List<HlsUrl> variants;
    public final List<HlsUrl> audios;
    public final List<HlsUrl> subtitles;

    public HlsMasterPlaylist(String baseUri, List<HlsUrl> variants, List<HlsUrl> audios, List<HlsUrl> subtitles) {
        this.baseUri = baseUri;
        this.variants = variants;
        this.audios = audios;
        this.subtitles = subtitles;
    }

    /** A playlist URL (as written in the master playlist) and the format it carries. */
    public static final class HlsUrl {
        public final String url;
        public final Format format;

        public HlsUrl(String url, Format format) {
            this.url = url;
            this.format = format;
        }
    }
}
