package com.google.android.exoplayer2.source.dash.manifest;

/** Stand-in for ExoPlayer 2.8's Descriptor (not served): a DASH descriptor element. */
public final class Descriptor {
    public final String schemeIdUri;
    public final String value;
    public final String id;

    public Descriptor(String schemeIdUri, String value, String id) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.id = id;
    }
}
