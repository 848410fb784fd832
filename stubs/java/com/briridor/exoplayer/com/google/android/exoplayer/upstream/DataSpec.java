// Stand-in for the repackaged ExoPlayer v1 com.google.android.exoplayer.upstream.DataSpec.
package com.briridor.exoplayer.com.google.android.exoplayer.upstream;

import android.net.Uri;

/** Names a range of bytes at a URI. */
public final class DataSpec {

    /** Set in flags when the server may answer with a gzip-compressed body. */
    public static final int FLAG_ALLOW_GZIP = 1;

    public final Uri uri;
    /** POST body, or null for a GET. */
    public final byte[] postBody;
    /** Offset of the range. */
    public final long position;
    /** Length of the range, or -1 for everything from position on. */
    public final long length;
    public final int flags;

    public DataSpec(Uri uri, long position, long length, String key) {
        this.uri = uri;
        this.postBody = null;
        this.position = position;
        this.length = length;
        this.flags = 0;
    }
}
