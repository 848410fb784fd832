package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stand-in for ExoPlayer 2.8's FileDataSource (not served): reads a local file. */
public final class FileDataSource extends InputStreamDataSource {
    public FileDataSource(TransferListener<? super DataSource> listener) {
        super(listener);
    }

    @Override
    InputStream openStream(Uri uri) throws IOException {
        return new FileInputStream(uri.getPath());
    }
}
