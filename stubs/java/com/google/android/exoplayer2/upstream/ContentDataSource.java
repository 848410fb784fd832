package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Stand-in for ExoPlayer 2.8's ContentDataSource (not served): reads a content:// URI. */
public final class ContentDataSource extends InputStreamDataSource {
    private final Context context;

    public ContentDataSource(Context context, TransferListener<? super DataSource> listener) {
        super(listener);
        this.context = context;
    }

    @Override
    InputStream openStream(Uri uri) throws IOException {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new FileNotFoundException("Could not open input stream for: " + uri);
        }
        return stream;
    }
}
