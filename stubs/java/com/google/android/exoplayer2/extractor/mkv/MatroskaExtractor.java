package com.google.android.exoplayer2.extractor.mkv;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Arrays;
import java.util.UUID;

/** Stand-in for ExoPlayer 2.8's MatroskaExtractor (not served): reads the ContentEncKeyID of a WebM header. */
public final class MatroskaExtractor implements Extractor {
    private static final UUID UUID_NIL = new UUID(0, 0);

    @Override
    public DrmInitData readDrmInitData(byte[] segment) {
        // Matches the element ID at any byte offset and takes the first sized hit; ExoPlayer reads
        // it only inside a track's ContentEncryption element.
        for (int i = 0; i + 3 < segment.length; i++) {
            if ((segment[i] & 0xFF) == 0x47 && (segment[i + 1] & 0xFF) == 0xE2) {
                int first = segment[i + 2] & 0xFF;
                int width = Integer.numberOfLeadingZeros(first) - 23;
                if (width < 1 || width > 8 || i + 2 + width > segment.length) {
                    continue;
                }
                long size = first & (0xFF >> width);
                for (int b = 1; b < width; b++) {
                    size = size << 8 | (segment[i + 2 + b] & 0xFF);
                }
                int start = i + 2 + width;
                if (size > 0 && start + size <= segment.length) {
                    byte[] keyId = Arrays.copyOfRange(segment, start, (int) (start + size));
                    return new DrmInitData(new DrmInitData.SchemeData(UUID_NIL, MimeTypes.VIDEO_WEBM, keyId));
                }
            }
        }
        return null;
    }
}
