// Stand-in for the repackaged ExoPlayer v1 com.google.android.exoplayer.upstream.UriDataSource.
package com.briridor.exoplayer.com.google.android.exoplayer.upstream;

/** A DataSource that reads from a URI. */
public interface UriDataSource extends DataSource {

    /** The URI being read, or null when nothing is open. */
    String getUri();
}
