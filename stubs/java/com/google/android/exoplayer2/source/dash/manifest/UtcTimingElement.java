package com.google.android.exoplayer2.source.dash.manifest;

/** Stand-in for ExoPlayer 2.8's UtcTimingElement (not served): a DASH UTCTiming element. */
public final class UtcTimingElement {
}
