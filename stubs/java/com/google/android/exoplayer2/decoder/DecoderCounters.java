package com.google.android.exoplayer2.decoder;

/** Stand-in for ExoPlayer 2.8's DecoderCounters (not served): counts of a renderer's decoder work. */
public final class DecoderCounters {
    public int decoderInitCount;
    public int renderedOutputBufferCount;
}
