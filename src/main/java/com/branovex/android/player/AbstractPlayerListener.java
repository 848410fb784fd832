package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.branovex.android.player.exceptions.BranovexPlayerException;

/**
 * Adapter with an empty body for every PlayerListener callback, so a subclass overrides only the
 * ones it needs. Nothing is done here, so an override loses nothing by not calling super.
 */
public abstract class AbstractPlayerListener implements PlayerListener {

    /**
     * Called when the player encountered an error.
     *
     * @param error the branoVex exception that was raised.
     */
    @Override
    public void onError(@NonNull BranovexPlayerException error) {

    }

    /**
     * Called when the player's state changed.
     *
     * @param state the new State.
     */
    @Override
    public void onStateChanged(@NonNull PlayerController.State state) {

    }

    /**
     * Seek has finished
     *
     * @param newPosition position where seek to
     */
    @Override
    public void onSeekTo(long newPosition) {

    }

    /**
     * The video in size changed.
     *
     * @param width                  content width in pixels.
     * @param height                 content height in pixels.
     * @param pixelWidthHeightRatio ratio of the width to the height of one pixel.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {

    }

    /**
     * This information can be used to implement you own "seeker".
     *
     * @param startTimeMs the start time in milliseconds.
     * @param endTimeMs   the end time in milliseconds.
     */
    @Override
    public void onSeekRangeChanged(long startTimeMs, long endTimeMs) {

    }

    /**
     * The information about the position was changed.
     *
     * @param playbackPositionMs the playback position in millis
     */
    @Override
    public void onPlaybackPositionChanged(long playbackPositionMs) {

    }

    /**
     * This information can be used to implement/customize your own display.
     *
     * @param displayInfo the current display information.
     * @see DisplayInfo
     */
    @Override
    public void onDisplayChanged(DisplayInfo displayInfo, boolean canPlay) {

    }

    /**
     * @param durationUs the duration of the video in us.
     */
    @Override
    public void onDurationChanged(long durationUs) {

    }

    /**
     * The under laying {@link PlayerModel} of the player was changed.
     */
    @Override
    public void onPlayerModelChanged() {

    }

    /**
     * Empty by default, like every other callback in this class.
     */
    @Override
    public void onFullyBuffered() {

    }
}
