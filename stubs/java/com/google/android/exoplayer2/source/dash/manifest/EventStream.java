package com.google.android.exoplayer2.source.dash.manifest;

/** Stand-in for ExoPlayer 2.8's EventStream (not served): a DASH EventStream element (its events are not kept). */
public final class EventStream {
}
