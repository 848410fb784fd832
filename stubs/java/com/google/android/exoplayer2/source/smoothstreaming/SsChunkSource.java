package com.google.android.exoplayer2.source.smoothstreaming;

/** Stand-in for ExoPlayer 2.8's SsChunkSource (not served): loads the chunks of a Smooth Streaming track. */
public interface SsChunkSource {

    interface Factory {
    }
}
