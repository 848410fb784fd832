package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

/** Stand-in for ExoPlayer 2.8's DefaultSsChunkSource (not served): the stand-in player loads no chunks. */
public final class DefaultSsChunkSource implements SsChunkSource {

    /** Makes chunk sources that read through the given data sources. */
    public static final class Factory implements SsChunkSource.Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
