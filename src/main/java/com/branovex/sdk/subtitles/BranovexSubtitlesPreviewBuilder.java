/*
 * Creates a new BranovexSubtitlesPreview on each build call, so no two callers share a preview.
 */
package com.branovex.sdk.subtitles;

import android.support.annotation.NonNull;

import com.branovex.android.subtitles.SubtitlesPreview;
import com.branovex.android.subtitles.SubtitlesPreviewBuilder;

/**
 * Builds previews that render with the subtitles plugin.
 */
class BranovexSubtitlesPreviewBuilder implements SubtitlesPreviewBuilder {

    @NonNull
    @Override
    public SubtitlesPreview build() {
        return new BranovexSubtitlesPreview();
    }
}
