package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for ExoPlayer 2.8's AssetDataSource (not served): reads an app asset (file:///android_asset/ or asset:///). */
public final class AssetDataSource extends InputStreamDataSource {
    private final Context context;

    public AssetDataSource(Context context, TransferListener<? super DataSource> listener) {
        super(listener);
        this.context = context;
    }

    @Override
    InputStream openStream(Uri uri) throws IOException {
        String path = uri.getPath();
        if (path.startsWith("/android_asset/")) {
            path = path.substring(15);
        } else if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return context.getAssets().open(path);
    }
}
