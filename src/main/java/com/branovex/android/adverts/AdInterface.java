package com.branovex.android.adverts;

import android.support.annotation.NonNull;

/**
 * Defines the basic functionality of an Ad.
 */
public interface AdInterface {

    /**
     * Register an Ad event listener.
     */
    void addAdListener(@NonNull Listener listener);

    /**
     * Removes an event listener.
     */
    void removeAdListener(@NonNull Listener listener);

    boolean isPlaying();

    long getPosition();

    /**
     * The callbacks that an Ad has to call
     */
    interface Listener {
        /**
         * onAdCompleted carries no ad, so a listener that needs it must keep the one from
         * onAdStarted.
         */
        void onAdStarted(@NonNull Ad ad);
        void onAdPlaybackPositionChanged(long positionMs);
        void onAdCompleted();
    }
}
