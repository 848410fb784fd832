/*
 * Supplies a single subtitle view that previews a caption string in the current style. The view is
 * created lazily on the first getView call, and setText and onStyleChange only reach it once it
 * exists. Each text or size change rebuilds the render model by parsing the text as a one-cue
 * WebVTT document and rendering it at position zero.
 */
package com.branovex.sdk.subtitles;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.branovex.android.subtitles.SubtitlesPreview;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.utils.Log;

class BranovexSubtitlesPreview implements SubtitlesPreview {
    private static final String TAG = "SubtitlesPreview";
    private SubtitlesView view;
    private String text;

    @NonNull
    @Override
    public View getView(@NonNull Context ctx) {
        if (view == null) {
            // Anonymous subclass, so that each resize uses the view's own size as the video
            // dimensions before the model is rebuilt and redrawn.
            view = new SubtitlesView(ctx) {
                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    setMeasuredVideoDimensions(w, h);
                    updateModel();
                    view.invalidate();
                }
            };
            ImagePool imagePool = new ImagePool();
            view.setImagePool(imagePool);
        }

        return view;
    }

    @Override
    public void setText(@NonNull String text) {
        // Stored even when there is no view yet, so the first resize after getView renders it.
        this.text = text;
        if (view != null) {
            updateModel();
            view.invalidate();
        }

    }


    private void updateModel() {
        if (view == null) {
            return;
        }
        try {
            SubtitleParserHelper helper = new SubtitleParserHelper(Looper.getMainLooper(), null);
            helper.setType(SubtitleParserHelper.TYPE_WEBVTT);
            // A single cue from 0 to 1 second, so rendering at position 0 below puts it on screen.
            String vtt = "WEBVTT\n" +
                    "\n" +
                    "1\n" +
                    "00:00:00.000 --> 00:00:1.000\n" +
                    text + "\n";

            helper.parseString(vtt, "", 0);
            view.setJNIHelper(helper);
            view.update(0);
        } catch (Exception e) {
            Log.e(TAG, "Error while parsing subtitle:" + e.getMessage(), e);
        }
    }

    @Override
    public void onStyleChange(@Nullable SubtitlesStyle style) {
        if (view != null) {
            view.onStyleChange(style);
            view.invalidate();
        }
    }

}
