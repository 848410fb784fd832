package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Stand-in for ExoPlayer 2.8's InitializationChunk (not served): loads an initialization segment through an extractor. */
public final class InitializationChunk {
    private final DataSource dataSource;
    private final DataSpec dataSpec;
    private final ChunkExtractorWrapper extractorWrapper;

    /**
     * trackFormat, trackSelectionReason and trackSelectionData are dropped, unlike ExoPlayer's
     * chunk, which keeps them as public fields.
     */
    public InitializationChunk(DataSource dataSource, DataSpec dataSpec, Format trackFormat, int trackSelectionReason,
                               Object trackSelectionData, ChunkExtractorWrapper extractorWrapper) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
        this.extractorWrapper = extractorWrapper;
    }

    public void load() throws IOException, InterruptedException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            dataSource.open(dataSpec);
            byte[] buffer = new byte[4096];
            for (int read; (read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT; ) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                out.write(buffer, 0, read);
            }
        } finally {
            dataSource.close();
        }
        extractorWrapper.read(out.toByteArray());
    }
}
