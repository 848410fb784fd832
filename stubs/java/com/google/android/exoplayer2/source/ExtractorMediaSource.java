package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.RetryCounter;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2.8's ExtractorMediaSource (not served): reads the 'moov' box of an MP4
 * file (its length and, per 'trak', the handler, size, language and first sample entry) and
 * offers one track group per track; it decodes nothing.
 */
public final class ExtractorMediaSource extends ManifestSource<ExtractorMediaSource.Movie> {

    /** What the 'moov' box says. */
    static final class Movie {
        long durationUs = C.TIME_UNSET;
        final List<Format> tracks = new ArrayList<>();
    }

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, RetryCounter retryCounter,
                                Handler eventHandler, MediaSourceEventListener eventListener) {
        super(uri, dataSourceFactory, retryCounter, 0, eventHandler, eventListener);
    }

    /**
     * Only the MP4 box layout is read, and from it only the moov box; ExoPlayer's
     * ExtractorMediaSource also reads other containers such as Matroska and MP3 and extracts the
     * media samples themselves.
     */
    @Override
    protected Movie parse(Uri uri, InputStream inputStream) throws IOException {
        DataInputStream in = new DataInputStream(inputStream);
        while (true) {
            long size = in.readInt() & 0xFFFFFFFFL;
            String type = fourCc(in.readInt());
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if ("moov".equals(type)) {
                byte[] moov = new byte[(int) (size - header)];
                in.readFully(moov);
                Movie movie = new Movie();
                parseChildren(ByteBuffer.wrap(moov), movie, null);
                return movie;
            }
            if (size < header || in.skip(size - header) < size - header) {
                throw new ParserException("No moov box in " + uri);
            }
        }
    }

    /** Walks the boxes of a container; track fields go into the current trak's values. */
    private static void parseChildren(ByteBuffer box, Movie movie, Object[] track) {
        while (box.remaining() >= 8) {
            int start = box.position();
            int size = box.getInt();
            String type = fourCc(box.getInt());
            ByteBuffer child = box.duplicate().position(start + 8).limit(start + size).slice();
            box.position(start + size);
            switch (type) {
                case "mvhd":
                    int mvhdVersion = child.get(0);
                    long timescale = child.getInt(mvhdVersion == 1 ? 20 : 12) & 0xFFFFFFFFL;
                    long duration = mvhdVersion == 1 ? child.getLong(24) : child.getInt(16) & 0xFFFFFFFFL;
                    movie.durationUs = duration * 1000000 / timescale;
                    break;
                case "trak":
                    // handler, width, height, language, sample entry, channels, sample rate
                    Object[] values = new Object[7];
                    parseChildren(child, movie, values);
                    movie.tracks.add(toFormat(movie.tracks.size(), values));
                    break;
                case "mdia":
                case "minf":
                case "stbl":
                    parseChildren(child, movie, track);
                    break;
                case "tkhd":
                    track[1] = child.getInt(child.limit() - 8) >> 16;
                    track[2] = child.getInt(child.limit() - 4) >> 16;
                    break;
                case "mdhd":
                    int language = child.getShort(child.get(0) == 1 ? 32 : 20);
                    track[3] = new String(new char[] {(char) ((language >> 10 & 0x1F) + 0x60),
                            (char) ((language >> 5 & 0x1F) + 0x60), (char) ((language & 0x1F) + 0x60)});
                    break;
                case "hdlr":
                    track[0] = fourCc(child.getInt(8));
                    break;
                case "stsd":
                    track[4] = fourCc(child.getInt(12));
                    if ("soun".equals(track[0]) && child.limit() >= 48) {
                        track[5] = (int) child.getShort(32);
                        track[6] = child.getInt(40) >>> 16;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static Format toFormat(int index, Object[] track) {
        String entry = (String) track[4];
        String sampleMimeType = entry == null ? null : entry.startsWith("avc") ? MimeTypes.VIDEO_H264
                : entry.startsWith("hvc") || entry.startsWith("hev") ? MimeTypes.VIDEO_H265
                : MimeTypes.getMediaMimeType(entry.trim());
        boolean video = "vide".equals(track[0]);
        String language = "und".equals(track[3]) ? null : (String) track[3];
        return new Format(Integer.toString(index + 1), null, video ? MimeTypes.VIDEO_MP4 : MimeTypes.AUDIO_MP4,
                sampleMimeType, entry, Format.NO_VALUE, Format.NO_VALUE,
                video ? (Integer) track[1] : Format.NO_VALUE, video ? (Integer) track[2] : Format.NO_VALUE,
                Format.NO_VALUE, Format.NO_VALUE, track[5] == null ? Format.NO_VALUE : (Integer) track[5],
                track[6] == null ? Format.NO_VALUE : (Integer) track[6], 0, video ? null : language, Format.NO_VALUE,
                Format.OFFSET_SAMPLE_RELATIVE, null, null, null);
    }

    private static String fourCc(int value) {
        return new String(new char[] {(char) (value >>> 24), (char) (value >> 16 & 0xFF), (char) (value >> 8 & 0xFF),
                (char) (value & 0xFF)});
    }

    @Override
    protected TrackGroupArray getTrackGroups(Movie movie) {
        TrackGroup[] groups = new TrackGroup[movie.tracks.size()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new TrackGroup(movie.tracks.get(i));
        }
        return new TrackGroupArray(groups);
    }

    @Override
    protected long getDurationUs(Movie movie) {
        return movie.durationUs;
    }

    @Override
    protected boolean isDynamic(Movie movie) {
        // The timeline is always static here.
        return false;
    }
}
