/*
 * Applies a SubtitlesStyle to the SubtitleView it was given; a null style resets the view to
 * CaptionStyleCompat.DEFAULT.
 */
package com.branovex.android.subtitles;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;

public class ExoSubtitlesStyleObserver implements SubtitlesStyleObserver {

    private final SubtitleView view;

    public ExoSubtitlesStyleObserver(@NonNull SubtitleView view) {
        this.view = view;
    }

    @Override
    public void onStyleChange(@Nullable SubtitlesStyle style) {
        CaptionStyleCompat sc;
        if (style != null) {
            sc = new CaptionStyleCompat(style.foregroundColor, style.backgroundColor, style.windowColor, style.edgeType, style.edgeColor, style.typeface);
        } else {
            sc = CaptionStyleCompat.DEFAULT;
        }
        view.setStyle(sc);
    }
}
