// Stand-in for the repackaged ExoPlayer v1 com.google.android.exoplayer.extractor.TrackOutput; the
// download SDK only passes it along.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

/** Receives the samples of one track. */
public interface TrackOutput {
}
