// Stand-in for the repackaged ExoPlayer v1 com.google.android.exoplayer.extractor.SeekMap; the
// download SDK only passes it along.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

/** Maps times to positions in the input. */
public interface SeekMap {
}
