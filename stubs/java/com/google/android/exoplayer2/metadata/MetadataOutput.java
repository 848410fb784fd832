package com.google.android.exoplayer2.metadata;

/** Stand-in for ExoPlayer 2.8's MetadataOutput (not served): receives metadata during playback. */
public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}
