package com.branovex.android.player;

import com.google.android.exoplayer2.metadata.Metadata;

import java.util.List;

/**
 * Receives the metadata entries found in the played stream.
 */
public interface MetadataListener {

    void onMetadata(List<Metadata.Entry> metadata);
}
