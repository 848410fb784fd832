package com.branovex.android.subtitles;

import android.support.annotation.NonNull;

/**
 * Called once per SubtitlesPreviewView, so each call should return a fresh preview.
 */
public interface SubtitlesPreviewBuilder {

    /**
     * @return a new {@link SubtitlesPreview}
     */
    @NonNull
    SubtitlesPreview build();
}
