package com.branovex.android.subtitles;

import android.support.annotation.Nullable;

/**
 * Told when the subtitles style changes.
 */
public interface SubtitlesStyleObserver {

    /**
     * @param style the new style, or null for the default style
     */
    void onStyleChange(@Nullable SubtitlesStyle style);
}
