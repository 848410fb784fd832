package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.8's FormatHolder (not served): receives the format read from a stream. */
public final class FormatHolder {
    public Format format;
}
