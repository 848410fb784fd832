// Stand-in for the repackaged ExoPlayer v1 com.google.android.exoplayer.extractor.mp4.FragmentedMp4Extractor:
// it walks the boxes of a fragmented MP4 and reports the pssh boxes of the movie box as DRM init
// data, then its tracks. Samples are not read.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor.mp4;

import com.briridor.exoplayer.com.google.android.exoplayer.extractor.Extractor;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.ExtractorInput;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.ExtractorOutput;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.PositionHolder;
import com.briridor.virtuososdk.client.drm.IDrmInitData;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each read call consumes one whole top-level box, parsing the movie box and skipping every other
 * one, including sidx and moof. Unlike the library, no seek map is ever reported and no sample
 * reaches a track output.
 */
public final class FragmentedMp4Extractor implements Extractor {

    private static final int TYPE_FTYP = 0x66747970;
    private static final int TYPE_STYP = 0x73747970;
    private static final int TYPE_SIDX = 0x73696478;
    private static final int TYPE_MOOV = 0x6d6f6f76;
    private static final int TYPE_MOOF = 0x6d6f6f66;
    private static final int TYPE_TRAK = 0x7472616b;
    private static final int TYPE_TKHD = 0x746b6864;
    private static final int TYPE_PSSH = 0x70737368;

    private ExtractorOutput output;

    /**
     * Only the type of the first box is checked here. The library's sniffer also checks the ftyp
     * brands and looks for a movie extends box before it accepts the input as fragmented.
     */
    @Override
    public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
        byte[] header = new byte[8];
        input.peekFully(header, 0, 8);
        int type = ByteBuffer.wrap(header).getInt(4);
        return type == TYPE_FTYP || type == TYPE_STYP || type == TYPE_SIDX || type == TYPE_MOOV || type == TYPE_MOOF;
    }

    @Override
    public void init(ExtractorOutput output) {
        this.output = output;
    }

    /** Reads one top-level box. The movie box is parsed; any other box is skipped. */
    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException {
        byte[] header = new byte[16];
        if (!input.readFully(header, 0, 8, true)) {
            return RESULT_END_OF_INPUT;
        }
        ByteBuffer buffer = ByteBuffer.wrap(header);
        long size = buffer.getInt(0) & 0xFFFFFFFFL;
        int type = buffer.getInt(4);
        int headerSize = 8;
        if (size == 1) {
            input.readFully(header, 8, 8);
            size = buffer.getLong(8);
            headerSize = 16;
        } else if (size == 0) {
            // the box runs to the end of the input
            if (input.getLength() == -1) {
                return RESULT_END_OF_INPUT;
            }
            size = input.getLength() - input.getPosition() + headerSize;
        }
        if (size < headerSize) {
            throw new IOException("Invalid box size " + size);
        }
        long payloadSize = size - headerSize;
        if (type == TYPE_MOOV) {
            byte[] moov = new byte[(int) payloadSize];
            input.readFully(moov, 0, moov.length);
            onMovieBox(ByteBuffer.wrap(moov));
        } else {
            while (payloadSize > 0) {
                int chunk = (int) Math.min(payloadSize, Integer.MAX_VALUE);
                input.skipFully(chunk);
                payloadSize -= chunk;
            }
        }
        return RESULT_CONTINUE;
    }

    private void onMovieBox(ByteBuffer moov) {
        final Map<UUID, byte[]> psshBoxes = new HashMap<UUID, byte[]>();
        List<Integer> trackIds = new ArrayList<Integer>();
        while (moov.remaining() >= 8) {
            int start = moov.position();
            int size = moov.getInt();
            int type = moov.getInt();
            if (size < 8 || size > moov.remaining() + 8) {
                break;
            }
            if (type == TYPE_PSSH) {
                // full box: version and flags, then the system id
                moov.position(start + 12);
                UUID systemId = new UUID(moov.getLong(), moov.getLong());
                psshBoxes.put(systemId, Arrays.copyOfRange(moov.array(), start, start + size));
            } else if (type == TYPE_TRAK) {
                int trackId = trackIdOf(moov, start + 8, start + size);
                if (trackId >= 0) {
                    trackIds.add(trackId);
                }
            }
            moov.position(start + size);
        }
        if (!psshBoxes.isEmpty()) {
            output.drmInitData(new IDrmInitData() {
                @Override
                public SchemeInitData get(UUID schemeUuid) {
                    return new SchemeInitData("video/mp4", psshBoxes.get(schemeUuid));
                }
            });
        }
        for (int trackId : trackIds) {
            output.track(trackId);
        }
        output.endTracks();
    }

    /** The track_ID of the tkhd box among the children of a trak box, or -1. */
    private static int trackIdOf(ByteBuffer moov, int from, int to) {
        int position = from;
        while (position + 8 <= to) {
            int size = moov.getInt(position);
            if (size < 8) {
                break;
            }
            if (moov.getInt(position + 4) == TYPE_TKHD) {
                int version = moov.get(position + 8);
                // version 1 has 64-bit creation and modification times
                return moov.getInt(position + 12 + (version == 1 ? 16 : 8));
            }
            position += size;
        }
        return -1;
    }
}
