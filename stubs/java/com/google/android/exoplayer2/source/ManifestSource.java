package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RetryCounter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Part of the ExoPlayer 2.8 stand-in (not served): the manifest-driven sources (DASH, HLS, Smooth
 * Streaming). Loads the manifest through the data source, retrying as the retry counter allows,
 * reports the loads and the formats played to the event listener, and builds the timeline.
 */
public abstract class ManifestSource<M> implements MediaSource {
    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;
    private final RetryCounter retryCounter;
    private final Handler eventHandler;
    private final MediaSourceEventListener eventListener;
    protected final long livePresentationDelayMs;
    protected volatile M manifest;

    protected ManifestSource(Uri manifestUri, DataSource.Factory dataSourceFactory, RetryCounter retryCounter,
                             long livePresentationDelayMs, Handler eventHandler,
                             MediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
        this.retryCounter = RetryCounter.copy(retryCounter);
        this.livePresentationDelayMs = livePresentationDelayMs;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    protected abstract M parse(Uri uri, InputStream inputStream) throws IOException;

    /** One track group per adaptation set (stream element, rendition) of the manifest. */
    protected abstract TrackGroupArray getTrackGroups(M manifest);

    protected abstract long getDurationUs(M manifest);

    protected abstract boolean isDynamic(M manifest);

    protected final DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }

    @Override
    public final Prepared load() throws IOException {
        retryCounter.reset();
        while (true) {
            DataSpec dataSpec = new DataSpec(manifestUri);
            long startMs = SystemClock.elapsedRealtime();
            final int attempt = retryCounter.getCurrentAttempt();
            MediaSourceEventListener.MediaLoadData data = new MediaSourceEventListener.MediaLoadData(
                    C.DATA_TYPE_MANIFEST, C.TRACK_TYPE_UNKNOWN, null, C.SELECTION_REASON_UNKNOWN, C.TIME_UNSET,
                    C.TIME_UNSET);
            dispatch(listener -> listener.onLoadStarted(0, null,
                    info(dataSpec, startMs, 0, attempt), data));
            DataSource dataSource = dataSourceFactory.createDataSource();
            CountingStream in = new CountingStream(new DataSourceInputStream(dataSource, dataSpec));
            try {
                InputStream input = in.opened();
                Uri uri = dataSource.getUri();
                M parsed = parse(uri != null ? uri : manifestUri, input);
                long bytes = in.count;
                dispatch(listener -> listener.onLoadCompleted(0, null, info(dataSpec, startMs, bytes, attempt), data));
                manifest = parsed;
                return new Prepared(new Timeline(getDurationUs(parsed), isDynamic(parsed)), parsed,
                        getTrackGroups(parsed));
            } catch (IOException e) {
                long bytes = in.count;
                long delayMs = e instanceof ParserException ? RetryCounter.NO_MORE_TRIES : retryCounter.attempt();
                dispatch(listener -> listener.onLoadError(0, null, info(dataSpec, startMs, bytes, attempt), data, e,
                        false));
                if (delayMs == RetryCounter.NO_MORE_TRIES) {
                    throw e;
                }
                SystemClock.sleep(delayMs);
            } finally {
                in.close();
            }
        }
    }

    private MediaSourceEventListener.LoadEventInfo info(DataSpec dataSpec, long startMs, long bytes, int attempt) {
        long now = SystemClock.elapsedRealtime();
        return new MediaSourceEventListener.LoadEventInfo(dataSpec, now, now - startMs, bytes, attempt,
                retryCounter.maxAttempts);
    }

    @Override
    public long getLiveEdge(boolean applyLiveOffset) {
        M current = manifest;
        if (current == null || !isDynamic(current)) {
            return C.TIME_UNSET;
        }
        long edgeUs = getDurationUs(current);
        return applyLiveOffset ? Math.max(0, edgeUs - livePresentationDelayMs * 1000) : edgeUs;
    }

    @Override
    public SampleStream createStream(int groupIndex, int trackIndex) {
        // No sample streams are made, so sources built on this class, ExtractorMediaSource among
        // them, give the player nothing to decode, unlike ExoPlayer's sources, which load and
        // serve the media samples.
        return null;
    }

    @Override
    public void onFormatPlaying(Format format, int trackType, int selectionReason, long mediaTimeMs) {
        MediaSourceEventListener.MediaLoadData data = new MediaSourceEventListener.MediaLoadData(C.DATA_TYPE_MEDIA,
                trackType, format, selectionReason, mediaTimeMs, C.TIME_UNSET);
        dispatch(listener -> listener.onDownstreamFormatChanged(0, null, data));
    }

    @Override
    public void release() {
        manifest = null;
    }

    private interface Event {
        void send(MediaSourceEventListener listener);
    }

    private void dispatch(Event event) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> event.send(eventListener));
        }
    }

    /** Counts the bytes read through it. */
    private static final class CountingStream extends FilterInputStream {
        long count;

        CountingStream(DataSourceInputStream in) {
            super(in);
        }

        InputStream opened() throws IOException {
            ((DataSourceInputStream) in).open();
            return this;
        }

        @Override
        public int read() throws IOException {
            int read = super.read();
            count += read == -1 ? 0 : 1;
            return read;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int read = super.read(b, off, len);
            count += Math.max(read, 0);
            return read;
        }
    }
}
