package com.google.android.exoplayer2.upstream;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Stand-in for ExoPlayer 2.8's DefaultBandwidthMeter (not served): estimates the bitrate from the
 * transfers it is told of, as a weighted mean of the samples weighted by their size.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
    public static final long DEFAULT_INITIAL_BITRATE_ESTIMATE = 1_000_000;

    private final Handler eventHandler;
    private final EventListener eventListener;
    private long bitrateEstimate = DEFAULT_INITIAL_BITRATE_ESTIMATE;
    private double weightedBitrates;
    private double totalWeight;
    private int streamCount;
    private long sampleStartTimeMs;
    private long sampleBytes;

    private DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        if (streamCount++ == 0) {
            sampleStartTimeMs = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytes) {
        sampleBytes += bytes;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        if (--streamCount > 0) {
            return;
        }
        final int elapsedMs = (int) (SystemClock.elapsedRealtime() - sampleStartTimeMs);
        final long bytes = sampleBytes;
        if (elapsedMs > 0 && bytes > 0) {
            double weight = Math.sqrt(bytes);
            weightedBitrates += weight * bytes * 8000 / elapsedMs;
            totalWeight += weight;
            bitrateEstimate = (long) (weightedBitrates / totalWeight);
        }
        final long estimate = bitrateEstimate;
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onBandwidthSample(elapsedMs, bytes, estimate));
        }
        sampleBytes = 0;
    }

    /** Builds a meter that reports its samples to a listener on a handler. */
    public static final class Builder {
        private Handler eventHandler;
        private EventListener eventListener;

        public Builder setEventListener(Handler eventHandler, EventListener eventListener) {
            this.eventHandler = eventHandler;
            this.eventListener = eventListener;
            return this;
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter(eventHandler, eventListener);
        }
    }
}
