package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.extractor.Extractor;

/** Stand-in for ExoPlayer 2.8's ChunkExtractorWrapper (not served): the formats an extractor found in a chunk. */
public final class ChunkExtractorWrapper {
    private final Extractor extractor;
    private final Format manifestFormat;
    private Format[] sampleFormats;

    public ChunkExtractorWrapper(Extractor extractor, int primaryTrackType, Format manifestFormat) {
        this.extractor = extractor;
        this.manifestFormat = manifestFormat;
    }

    /** The sample formats of the chunk read so far, or null before any was read. */
    public Format[] getSampleFormats() {
        return sampleFormats;
    }

    void read(byte[] chunk) {
        DrmInitData drmInitData = extractor.readDrmInitData(chunk);
        sampleFormats = new Format[] {drmInitData == null ? manifestFormat : manifestFormat.copyWithDrmInitData(drmInitData)};
    }
}
