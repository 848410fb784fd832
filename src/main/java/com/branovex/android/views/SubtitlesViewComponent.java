package com.branovex.android.views;

import android.view.View;

import com.branovex.android.player.PlayerViewPlugin;

/**
 * The player view component that shows subtitles; its margins can be set.
 *
 * @param <V> the view that shows the subtitles
 */
public abstract class SubtitlesViewComponent<V extends View> extends PlayerViewPlugin.SingleViewPlayerViewComponent<V> {

    /**
     * Sets the margins of the subtitles, in pixels.
     */
    public abstract void setSubtitlesMargins(int top, int bottom, int left, int right);
}
