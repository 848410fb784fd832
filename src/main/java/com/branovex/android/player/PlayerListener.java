/*
 * Callbacks for a player's listeners covering position, state, display, error, seek, model,
 * duration, seek range, full buffering and video size changes.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.branovex.android.player.exceptions.BranovexPlayerException;

public interface PlayerListener {

    void onPlaybackPositionChanged(long playbackPositionMs);

    void onStateChanged(@NonNull PlayerController.State state);

    /**
     * The flag says whether the given display is the master display.
     */
    void onDisplayChanged(DisplayInfo displayInfo, boolean masterDisplay);

    void onError(@NonNull BranovexPlayerException e);

    void onSeekTo(long timeMillis);

    void onPlayerModelChanged();

    void onDurationChanged(long durationMillis);

    /**
     * Start and end bound the current seekable range.
     */
    void onSeekRangeChanged(long start, long end);

    void onFullyBuffered();

    void onVideoSizeChanged(int width, int height, float pixelRatio);

}
