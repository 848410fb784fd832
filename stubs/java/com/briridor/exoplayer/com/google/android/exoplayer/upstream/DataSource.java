// Stand-in for the repackaged ExoPlayer v1 com.google.android.exoplayer.upstream.DataSource.
package com.briridor.exoplayer.com.google.android.exoplayer.upstream;

import java.io.IOException;

/** A source of bytes: open a range, read it, close it. */
public interface DataSource {

    /** Opens the range in dataSpec and returns its length, or -1 when unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to length bytes; returns the count read, or -1 at the end of the opened range. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;
}
