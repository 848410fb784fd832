// Stand-in for the repackaged ExoPlayer v1 com.google.android.exoplayer.extractor.PositionHolder.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

/** Holds a position in the input. */
public final class PositionHolder {

    public long position;
}
