package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.ManifestSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.RetryCounter;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the player SDK's fork of ExoPlayer 2.8's SsMediaSource (not served): the stream elements of a manifest as track groups. */
public final class SsMediaSource extends ManifestSource<SsManifest> {

    private SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory, RetryCounter retryCounter,
                          long livePresentationDelayMs, Handler eventHandler, MediaSourceEventListener eventListener) {
        super(manifestUri, manifestDataSourceFactory, retryCounter, livePresentationDelayMs, eventHandler,
                eventListener);
    }

    @Override
    protected SsManifest parse(Uri uri, InputStream inputStream) throws IOException {
        return new SsManifestParser().parse(uri, inputStream);
    }

    @Override
    protected TrackGroupArray getTrackGroups(SsManifest manifest) {
        TrackGroup[] groups = new TrackGroup[manifest.streamElements.length];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new TrackGroup(manifest.streamElements[i].formats);
        }
        return new TrackGroupArray(groups);
    }

    @Override
    protected long getDurationUs(SsManifest manifest) {
        return manifest.durationUs;
    }

    @Override
    protected boolean isDynamic(SsManifest manifest) {
        return manifest.isLive;
    }

    /** Builds Smooth Streaming sources. */
    public static final class Factory {
        private final DataSource.Factory manifestDataSourceFactory;
        private RetryCounter manifestRetryCounter = RetryCounter.DEFAULT_VOD;
        private long livePresentationDelayMs = 30000;

        /**
         * This stub drops the chunk source factory, while ExoPlayer's Factory keeps it to load the
         * stream's media chunks.
         */
        public Factory(SsChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public Factory setManifestRetryCounter(RetryCounter retryCounter) {
            this.manifestRetryCounter = retryCounter;
            return this;
        }

        /** Segments are not loaded by the stand-in player, so this counter is not used. */
        public Factory setSegmentsRetryCounter(RetryCounter retryCounter) {
            return this;
        }

        public Factory setLivePresentationDelayMs(long livePresentationDelayMs) {
            this.livePresentationDelayMs = livePresentationDelayMs;
            return this;
        }

        public SsMediaSource createMediaSource(Uri manifestUri, Handler eventHandler,
                                               MediaSourceEventListener eventListener) {
            return new SsMediaSource(manifestUri, manifestDataSourceFactory, manifestRetryCounter,
                    livePresentationDelayMs, eventHandler, eventListener);
        }
    }
}
