package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Stand-in for ExoPlayer 2.8's SingleSampleMediaSource (not served): a whole file (such as subtitles) as one sample. */
public final class SingleSampleMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Format format;
    private final long durationUs;

    public SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format, long durationUs) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.format = format;
        this.durationUs = durationUs;
    }

    @Override
    public long getLiveEdge(boolean applyLiveOffset) {
        return C.TIME_UNSET;
    }

    @Override
    public Prepared load() {
        return new Prepared(new Timeline(durationUs, false), null, new TrackGroupArray(new TrackGroup(format)));
    }

    @Override
    public SampleStream createStream(int groupIndex, int trackIndex) {
        return new Stream(dataSourceFactory, uri, format);
    }

    @Override
    public void onFormatPlaying(Format format, int trackType, int selectionReason, long mediaTimeMs) {
    }

    @Override
    public void release() {
    }

    /** Loads a URI in the background and gives its format, its bytes as one sample at time 0, then the end. */
    public static final class Stream implements SampleStream {
        private final Format format;
        private final Thread loader;
        private volatile byte[] sample;
        private boolean formatRead;
        private boolean sampleRead;

        public Stream(final DataSource.Factory dataSourceFactory, final Uri uri, Format format) {
            this.format = format;
            loader = new Thread(() -> {
                DataSource dataSource = dataSourceFactory.createDataSource();
                try {
                    dataSource.open(new DataSpec(uri));
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int read; (read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT; ) {
                        out.write(buffer, 0, read);
                    }
                    sample = out.toByteArray();
                } catch (IOException e) {
                    // A failed load gives an empty sample rather than an error, whereas
                    // ExoPlayer's SingleSampleMediaSource retries and then reports the error.
                    sample = new byte[0];
                } finally {
                    try {
                        dataSource.close();
                    } catch (IOException e) {
                        // The bytes are already read or the load failed.
                    }
                }
            }, "SingleSample:load");
            loader.start();
        }

        @Override
        public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, boolean formatRequired) {
            if (formatRequired || !formatRead) {
                formatHolder.format = format;
                formatRead = true;
                return C.RESULT_FORMAT_READ;
            }
            if (sampleRead) {
                buffer.setFlags(DecoderInputBuffer.FLAG_END_OF_STREAM);
                return C.RESULT_BUFFER_READ;
            }
            byte[] data = sample;
            if (data == null) {
                return C.RESULT_NOTHING_READ;
            }
            buffer.ensureSpaceForWrite(data.length);
            buffer.data.put(data);
            buffer.timeUs = 0;
            sampleRead = true;
            return C.RESULT_BUFFER_READ;
        }

        @Override
        public void cancelLoading() {
            loader.interrupt();
        }
    }
}
