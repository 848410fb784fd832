package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;

/** Stand-in for ExoPlayer 2.8's RangedUri (not served): a byte range of a URI relative to a base URL. */
public final class RangedUri {
    public final long start;
    public final long length;
    private final String referenceUri;

    public RangedUri(String referenceUri, long start, long length) {
        this.referenceUri = referenceUri == null ? "" : referenceUri;
        this.start = start;
        this.length = length;
    }

    public Uri resolveUri(String baseUri) {
        return Uri.parse(resolveUriString(baseUri));
    }

    public String resolveUriString(String baseUri) {
        return DashManifestParser.resolve(baseUri, referenceUri);
    }
}
