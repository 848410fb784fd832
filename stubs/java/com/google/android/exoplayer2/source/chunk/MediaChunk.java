package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.Format;

/** Stand-in for ExoPlayer 2.8's MediaChunk (not served): a loaded piece of media and its time span. */
public abstract class MediaChunk {
    public final Format trackFormat;
    public final long startTimeUs;
    public final long endTimeUs;

    protected MediaChunk(Format trackFormat, long startTimeUs, long endTimeUs) {
        this.trackFormat = trackFormat;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
