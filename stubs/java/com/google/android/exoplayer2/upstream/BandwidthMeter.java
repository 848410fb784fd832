package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.8's BandwidthMeter (not served): an estimate of the available bitrate. */
public interface BandwidthMeter {

    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }

    long getBitrateEstimate();
}
