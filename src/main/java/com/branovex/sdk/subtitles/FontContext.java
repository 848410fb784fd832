/*
 * Builds the text paint that subtitle drawing measures and draws with, from one set of style
 * attributes. The constructor copies colour, size, underline and strike-through into a TextPaint.
 * It picks a typeface from the render context's override style when that style has one, and
 * otherwise from the named family. Outline settings are only stored on fields for callers. The
 * ascent, descent and width helpers read their values back from that paint.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextPaint;

import com.branovex.android.subtitles.SubtitleFonts;

class FontContext {
    private static final String TAG = "FontContext";
    private final SubtitlesRenderContext renderContext;
    final int outlineThicknessPx;
    final int outlineBlurRadiusPx;
    final int outlineColorARGB;
    final int edgeType;

    @NonNull
    final TextPaint textPaint;


    public FontContext(
            @NonNull SubtitlesRenderContext renderContext,
            int colorARGB, String fontFamily, float fontSizePx,
            boolean underline, boolean strikethrough, boolean overline,
            boolean bold, boolean italic, boolean oblique,
            int outlineThicknessPx,
            int outlineBlurRadiusPx,
            int outlineColorARGB,
            int edgeType) {
        this.renderContext = renderContext;
        this.outlineThicknessPx = outlineThicknessPx;
        this.outlineBlurRadiusPx = outlineBlurRadiusPx;
        this.outlineColorARGB = outlineColorARGB;
        this.edgeType = edgeType;

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG
        );
        textPaint.setUnderlineText(underline);
        textPaint.setStrikeThruText(strikethrough);


        Typeface typeface = getTypeFace(fontFamily, bold, italic, oblique);
        textPaint.setTypeface(typeface);

        textPaint.setTextSize(fontSizePx);
        textPaint.setColor(colorARGB);
        // LEFT alignment makes the x given when drawing the start of the text.
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    float ascent() {
        // Paint reports ascent as a negative offset above the baseline, so it is negated to give a
        // positive height.
        return -textPaint.ascent();
    }

    float descent() {
        return textPaint.descent();
    }

    float measureTextWidth(String text) {
        // Null or empty text measures 0 without calling into the paint.
        if (text == null || text.isEmpty()) {
            return 0;
        }
        return textPaint.measureText(text);
    }

    private Typeface getTypeFace(String fontFamily, boolean bold, boolean italic, boolean oblique) {
        int style = getFontStyle(bold, italic, oblique);

        // An override typeface wins over the requested family. Either way, the style bits from
        // getFontStyle select the variant.
        if (renderContext.overrideStyle != null && renderContext.overrideStyle.hasTypeface) {
            Typeface tf = renderContext.overrideStyle.typeface;
            return SubtitleFonts.getVariant(tf, style);
        } else {
            Typeface tf = SubtitleFonts.get(fontFamily, renderContext.context);
            return SubtitleFonts.getVariant(tf, style);
        }
    }

    private static int getFontStyle(boolean bold, boolean italic, boolean oblique) {
        int style = Typeface.NORMAL;
        if (bold) {
            // Style flags add up: bold (1) plus italic (2) gives 3, the bold-italic style. With
            // neither set, the result stays NORMAL (0).
            style += Typeface.BOLD;
        }

        if (italic) {
            style += Typeface.ITALIC;
        } else if (oblique) {
            // Android Typeface has no explicit oblique style, so fall back to italics.
            style += Typeface.ITALIC;
        }
        return style;
    }


}
