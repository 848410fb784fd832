/*
 * Draws one string at (x, y) on a canvas with the FontContext's paint. It first draws an edge
 * effect picked by edge type, then draws the filled text over it. Edge passes use a copy of the
 * TextPaint, so the shared paint's style, color and shadow stay unchanged for the final fill.
 * darkenColor is a static helper for the raised and depressed effects.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;

import com.branovex.android.subtitles.SubtitlesStyle;

/**
 * Requires all measures in pixels
 */
class TextRenderer {
  static final int UNIFORM_OUTLINE_COLOR = Color.BLACK;
  static final int UNIFORM_OUTLINE_THICKNESS_PX = 1;
  private final float x;
  private final float y;
  private final String text;
  private final FontContext fontContext;
  private final Canvas canvas;
  @Nullable
  private final SubtitlesStyle overrideStyle;
  private final float videoToDeviceScaleX;

  TextRenderer(float x, float y, @Nullable String text, @NonNull FontContext fontContext,
      @NonNull Canvas canvas, @Nullable SubtitlesStyle overrideStyle, float videoToDeviceScaleX) {
    this.x = x;
    this.y = y;
    this.text = text;
    this.fontContext = fontContext;
    this.canvas = canvas;
    this.overrideStyle = overrideStyle;
    this.videoToDeviceScaleX = videoToDeviceScaleX;
  }

  void drawText() {
    if (text == null || text.isEmpty()) {
      return;
    }

    // Draw text edge
    drawTextFragmentEdge(fontContext.edgeType, fontContext.outlineColorARGB);

    // Finally, draw the text within the edge/outline
    canvas.drawText(text, x, y, fontContext.textPaint);
  }

  /**
   * Edge types outside 1 to 4 draw no edge, leaving only the plain fill.
   */
  private void drawTextFragmentEdge(int edgeType, int edgeColor) {
    // Defaults
    TextPaint textPaint = new TextPaint(fontContext.textPaint);
    // 1: uniform outline, 2: drop shadow, 3: raised, 4: depressed
    switch (edgeType) {
      case 1:
        drawTextOutline(edgeColor, fontContext.outlineThicknessPx, fontContext.outlineBlurRadiusPx);
        break;
      case 2:
        // The shadow has a blur radius of 5 and is offset 3 pixels right and 3 pixels down.
        textPaint.setShadowLayer(5.0f, 3.0f, 3.0f, edgeColor);
        canvas.drawText(text, x, y, textPaint);
        break;
      // Two darker copies are drawn 2 and 1 pixels lower, with the darkest one furthest down. They
      // show below the fill drawn after them.
      case 3:
        textPaint.setColor(darkenColor(edgeColor, 3));
        canvas.drawText(text, x, y + 2, textPaint);
        textPaint.setColor(darkenColor(edgeColor, 2));
        canvas.drawText(text, x, y + 1, textPaint);
        break;
      case 4:
        // A single darker copy 2 pixels higher shows above the fill.
        textPaint.setColor(darkenColor(edgeColor, 3));
        canvas.drawText(text, x, y - 2, textPaint);
        break;
    }
  }

  private void drawTextOutline(int colorARGB, int thicknessPx, int blurRadiusPx) {
    if (colorARGB == Color.TRANSPARENT || thicknessPx == 0 || text == null || text.isEmpty()) {
      return;
    }

    float scaledWidthPx = thicknessPx;
    // Round the thickness up to whole device pixels
    if (videoToDeviceScaleX != 0.0f) {
      // For example, thickness 1 at scale 1.5 gives ceil(1.5) = 2, and 2 / 1.5 ≈ 1.333, which maps
      // to exactly 2 device pixels.
      scaledWidthPx = (float) (Math.ceil(thicknessPx * videoToDeviceScaleX) / videoToDeviceScaleX);
    }

    // A stroke is centered on the glyph outline, and the later fill covers its inner half.
    // Doubling the width leaves scaledWidthPx visible outside the glyph.
    float strokeWidth = 2 * scaledWidthPx;
    // Defaults
    TextPaint textPaint = new TextPaint(fontContext.textPaint);
    // Render
    textPaint.setStyle(Paint.Style.STROKE);
    textPaint.setStrokeWidth(strokeWidth);
    textPaint.setColor(colorARGB);

    canvas.drawText(text, x, y, textPaint);
  }

  static int darkenColor(int colorARGB, int numShades) {
    // Each shade subtracts 16 from every channel, clamped at 0. For example, 3 shades take red 40
    // down to 0 and keep alpha.
    int factor = numShades * 16;
    int alpha = Color.alpha(colorARGB);
    return Color.argb(alpha, Math.max(0, Color.red(colorARGB) - factor),
        Math.max(0, Color.green(colorARGB) - factor), Math.max(0, Color.blue(colorARGB) - factor));
  }

}
