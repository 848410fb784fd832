package com.branovex.android.player;

import android.support.annotation.Nullable;

/**
 * Source of bandwidth samples. It holds one listener at a time, and passing null to
 * setEventListener clears it.
 */
public interface BandwidthSampleSource {

    /**
     * Sets a listener for bandwidth sample events.
     *
     * @param eventListener The listener to notify when events occur, or null to clear a previously set listener.
     */
    public void setEventListener(@Nullable EventListener eventListener);

    /**
     * Listener of {@link BandwidthSampleSource} events.
     */
    public interface EventListener {

        /**
         * Called when bytes have been transferred.
         */
        void onBandwidthSample(int elapsedMs, long bytes, boolean isReliable, long bitrateEstimate);

    }

}
