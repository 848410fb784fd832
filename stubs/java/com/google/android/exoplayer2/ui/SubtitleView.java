package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;

import java.util.Collections;
import java.util.List;

/** Stand-in for ExoPlayer 2.8's SubtitleView (not served): draws the cue texts, bottom centred, in the style. */
public final class SubtitleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Cue> cues = Collections.emptyList();
    private CaptionStyleCompat style = CaptionStyleCompat.DEFAULT;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues == null ? Collections.<Cue>emptyList() : cues;
        invalidate();
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(getHeight() * 0.0533f);
        paint.setTypeface(style.typeface);
        float lineHeight = paint.getFontSpacing();
        // The cues are stacked upward from the bottom edge, one unwrapped line each, while
        // ExoPlayer's view places each cue by its own position and wraps long text.
        float y = getHeight() - lineHeight * cues.size();
        for (Cue cue : cues) {
            String text = String.valueOf(cue.text);
            float width = paint.measureText(text);
            paint.setColor(style.backgroundColor);
            canvas.drawRect(getWidth() / 2f - width / 2, y - lineHeight, getWidth() / 2f + width / 2, y, paint);
            paint.setColor(style.foregroundColor);
            canvas.drawText(text, getWidth() / 2f, y - paint.descent(), paint);
            y += lineHeight;
        }
    }
}
