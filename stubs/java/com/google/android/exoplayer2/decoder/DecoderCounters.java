package com.google.android.exoplayer2.decoder;

/** Stand-in for ExoPlayer 2.8's DecoderCounters (not served): a renderer's decoder counts (the stand-in decodes nothing). */
public final class DecoderCounters {
}
