/*
 * Shows a caption style preview as one cue in an ExoPlayer SubtitleView. The view is built on the
 * first getView call and reused after that. Text set before then is kept and applied when the view
 * is built. onStyleChange uses the view directly, so getView must be called first.
 */
package com.branovex.android.subtitles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.SubtitleView;

import java.util.Collections;

class ExoSubtitlesPreview implements SubtitlesPreview {

    /**
     * Null until the first getView call.
     */
    private SubtitleView view;
    private String text;

    public ExoSubtitlesPreview() {
        setText("Captions will look like this");
    }

    @Override
    public void onStyleChange(SubtitlesStyle style) {
        // Copies the six style fields into CaptionStyleCompat in the order its constructor
        // expects.
        final CaptionStyleCompat sc = new CaptionStyleCompat(style.foregroundColor, style.backgroundColor, style.windowColor, style.edgeType, style.edgeColor, style.typeface);
        view.setStyle(sc);
    }

    @NonNull
    @Override
    public View getView(@NonNull Context context) {
        if (view == null) {
            view = new SubtitleView(context);
            view.setCues(Collections.singletonList(new Cue(text)));
        }
        return view;
    }

    @Override
    public void setText(@NonNull String cationText) {
        this.text = cationText;
        if (view != null) {
            view.setCues(Collections.singletonList(new Cue(text)));
        }
    }
}
