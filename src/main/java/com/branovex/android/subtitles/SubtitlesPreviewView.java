/*
 * A full-size FrameLayout that hosts a preview made by PlayerSDK.SUBTITLE_PREVIEW_BUILDER and
 * passes style and text changes to it. If no builder is set when the view is constructed, it stays
 * empty and both setters do nothing.
 */
package com.branovex.android.subtitles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.branovex.android.PlayerSDK;

public class SubtitlesPreviewView extends FrameLayout {

    private final SubtitlesPreview subtitlesPreview;

    public SubtitlesPreviewView(Context context) {
        this(context, null);
    }

    public SubtitlesPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitlesPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

        // The builder is read only here, so setting it later does not affect views that already
        // exist.
        if (PlayerSDK.SUBTITLE_PREVIEW_BUILDER != null) {
            subtitlesPreview = PlayerSDK.SUBTITLE_PREVIEW_BUILDER.build();
            LayoutParams childParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
            // Index 0 puts the preview beneath any other children. The preview fills this layout
            // and is centred.
            addView(subtitlesPreview.getView(context), 0, childParams);
            // Applied after getView, so the text reaches a preview whose view has already been
            // built.
            subtitlesPreview.setText("Captions will look like this");
        } else {
            subtitlesPreview = null;
        }
    }

    public void setSubtitlesStyle(@NonNull SubtitlesStyle subtitleStyle) {
        if (subtitlesPreview != null) {
            subtitlesPreview.onStyleChange(subtitleStyle);
        }
    }

    public void setText(@NonNull String cationText) {
        if (subtitlesPreview != null) {
            subtitlesPreview.setText(cationText);
        }
    }
}
