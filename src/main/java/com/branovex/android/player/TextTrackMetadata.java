package com.branovex.android.player;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Carries the URL and name of a sideloaded subtitle track inside its format, so the track can be
 * matched to its sideloaded entry after selection.
 */
public class TextTrackMetadata implements Metadata.Entry {
    @Nullable
    public final String url;
    @Nullable
    public final String name;

    public TextTrackMetadata(@Nullable String url, @Nullable String name) {
        this.url = url;
        this.name = name;
    }
}
