/*
 * Adapts bandwidth samples from a BandwidthSampleSource to ExoPlayer's BandwidthMeter. Each
 * sample's bitrate becomes the current estimate, and the sample is forwarded to an optional
 * listener on the given handler's thread.
 */
package com.branovex.android.player;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

final class SimpleBandwidthMeter implements BandwidthSampleSource.EventListener, BandwidthMeter {

    @Nullable private final Handler eventHandler;
    @Nullable private final BandwidthMeter.EventListener eventListener;
    /**
     * Latest sampled bitrate, 0 until the first sample arrives.
     */
    private long bitrate;

    SimpleBandwidthMeter(@Nullable Handler eventHandler,
                                @Nullable BandwidthMeter.EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytesTransferred, boolean isStableBandwidth, final long bitrate) {
        // No averaging: the estimate is replaced by each sample, and isStableBandwidth is not
        // consulted.
        this.bitrate = bitrate;

        notifyBandwidthSample(elapsedMs, bytesTransferred, bitrate);
    }

    @Override
    public long getBitrateEstimate() {
        return bitrate;
    }

    private void notifyBandwidthSample(final int elapsedMs, final long bytes, final long bitrate) {
        // Both are needed to deliver an event; with either missing, samples still update the
        // estimate but no listener is called.
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBandwidthSample(elapsedMs, bytes, bitrate);
                }
            });
        }
    }
}
