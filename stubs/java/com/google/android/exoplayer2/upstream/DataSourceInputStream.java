package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for ExoPlayer 2.8's DataSourceInputStream (not served): a DataSource read as an InputStream. */
public final class DataSourceInputStream extends InputStream {
    private final DataSource dataSource;
    private final DataSpec dataSpec;
    private final byte[] single = new byte[1];
    private boolean opened;
    private boolean closed;

    public DataSourceInputStream(DataSource dataSource, DataSpec dataSpec) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
    }

    public void open() throws IOException {
        if (!opened) {
            dataSource.open(dataSpec);
            opened = true;
        }
    }

    @Override
    public int read() throws IOException {
        return read(single, 0, 1) == -1 ? -1 : single[0] & 0xFF;
    }

    /**
     * This stub does not check whether close() was already called, while ExoPlayer's stream fails
     * a state check on a read after close.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        open();
        int read = dataSource.read(buffer, offset, length);
        return read == -1 ? -1 : read;
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            dataSource.close();
            closed = true;
        }
    }
}
