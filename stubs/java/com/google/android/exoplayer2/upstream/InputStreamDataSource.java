package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;

/** Part of the ExoPlayer 2.8 stand-in (not served): the shared reading of file, asset and content sources. */
abstract class InputStreamDataSource implements DataSource {
    private final TransferListener<? super DataSource> listener;
    private InputStream inputStream;
    private Uri uri;
    private long bytesRemaining;

    InputStreamDataSource(TransferListener<? super DataSource> listener) {
        this.listener = listener;
    }

    /** Opens the stream for the URI. */
    abstract InputStream openStream(Uri uri) throws IOException;

    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        inputStream = openStream(uri);
        long skipped = inputStream.skip(dataSpec.position);
        if (skipped < dataSpec.position) {
            throw new java.io.EOFException();
        }
        bytesRemaining = dataSpec.length;
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }
        return dataSpec.length;
    }

    @Override
    public final int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int read = inputStream.read(buffer, offset,
                bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(bytesRemaining, readLength));
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        if (listener != null) {
            listener.onBytesTransferred(this, read);
        }
        return read;
    }

    @Override
    public final Uri getUri() {
        return uri;
    }

    @Override
    public final void close() throws IOException {
        if (inputStream != null) {
            try {
                inputStream.close();
            } finally {
                inputStream = null;
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        }
    }
}
