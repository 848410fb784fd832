/*
 * Implements the RendererContext drawing interface on top of an Android Canvas that is supplied
 * later through setCanvas. Until a canvas is set, every drawing call returns without effect and
 * the canvas size reads as 0. Each text fragment is drawn by a new TextRenderer, using a
 * horizontal scale of canvas width over measured video width. Lines and rectangles reuse two Paint
 * objects whose color, alpha and style are reset on every call. The style override and video
 * dimensions are pushed in by setters and read at each draw.
 */
package com.branovex.sdk.subtitles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.subtitles.SubtitlesStyle;

class SubtitlesRenderContext implements RendererContext {

    @NonNull
    final Context context;

    /**
     * Stroke style is set once here; color and alpha are overwritten on each drawLine call.
     */
    @NonNull
    private final Paint linePaint;
    @NonNull
    private final Paint rectPaint;

    @Nullable
    private Canvas subtitlesCanvas;
    /**
     * Stays 0 until setMeasuredVideoDimensions is called; while it is 0, the text scale falls back
     * to 1.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Null means no override; the value is passed as-is to each TextRenderer.
     */
    @Nullable SubtitlesStyle overrideStyle;

    SubtitlesRenderContext(@NonNull Context context) {
        this.context = context;

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);

        rectPaint = new Paint();
    }

    /**
     * No method sets this back to null, so once a canvas is given the null guards in the draw
     * methods stop returning early.
     */
    void setCanvas(@NonNull Canvas canvas) {
        subtitlesCanvas = canvas;
    }

    void onStyleChange(@Nullable SubtitlesStyle style) {
        overrideStyle = style;
    }

    void setMeasuredVideoDimensions(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public int getCanvasWidth() {
        return subtitlesCanvas != null ? subtitlesCanvas.getWidth() : 0;
    }

    @Override
    public int getCanvasHeight() {
        return subtitlesCanvas != null ? subtitlesCanvas.getHeight() : 0;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void save() {
        if (subtitlesCanvas == null) return;
        subtitlesCanvas.save();
    }

    @Override
    public void restore() {
        if (subtitlesCanvas == null) return;
        subtitlesCanvas.restore();
    }

    @Override
    public void translate(int x, int y) {
        if (subtitlesCanvas == null) return;
        subtitlesCanvas.translate(x, y);
    }

    @Override
    public void scale(float x, float y) {
        if (subtitlesCanvas == null) return;
        subtitlesCanvas.scale(x, y);
    }

    @Override
    public void clipRect(int left, int top, int right, int bottom) {
        if (subtitlesCanvas == null) return;
        subtitlesCanvas.clipRect(left, top, right, bottom);
    }

    @Override
    public void drawTextFragment(final float x,
                                 final float y,
                                 @Nullable String fragment,
                                 @NonNull FontContext fontContext) {
        if (subtitlesCanvas == null) return;

        TextRenderer textRenderer;

        // The float cast keeps the fraction: a 1920-wide canvas over a 1280-wide video gives 1.5
        // rather than 1. A zero video width gives scale 1 instead of dividing by zero.
        textRenderer = new TextRenderer(x, y, fragment, fontContext, subtitlesCanvas, overrideStyle,
                videoWidth == 0 ? 1 : (float) getCanvasWidth() / videoWidth);

        textRenderer.drawText();
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2, @ColorInt int color, float alpha) {
        // Color 0 is fully transparent ARGB, and alpha at or below 0 draws nothing, so both cases
        // are skipped.
        if (subtitlesCanvas == null || color == 0 || alpha <= 0) return;
        linePaint.setColor(color);
        // Maps alpha from 0–1 onto 0–255; for example 0.5 becomes round(127.5) = 128. setAlpha
        // replaces the alpha byte that came with the color.
        linePaint.setAlpha(Math.round(alpha * 0xFF));
        subtitlesCanvas.drawLine(x1, y1, x2, y2, linePaint);
    }

    private void drawRectImpl(int left,
                              int top,
                              int right,
                              int bottom,
                              @ColorInt int color,
                              float alpha,
                              boolean filled) {


        if (subtitlesCanvas == null || color == 0 || alpha <= 0) return;

        rectPaint.setColor(color);
        rectPaint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        rectPaint.setAlpha(Math.round(alpha * 0xFF));
        subtitlesCanvas.drawRect(left, top, right, bottom, rectPaint);
    }

    @Override
    public void drawRect(int left,
                         int top,
                         int right,
                         int bottom,
                         @ColorInt int color,
                         float alpha,
                         boolean filled) {
        if (subtitlesCanvas == null) return;

        if (color == 0 || alpha <= 0) return;

        rectPaint.setColor(color);
        // The shared paint's style is switched on every call, so a filled draw never leaks its
        // style into a later outline draw.
        rectPaint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        rectPaint.setAlpha(Math.round(alpha * 0xFF));
        subtitlesCanvas.drawRect(left, top, right, bottom, rectPaint);
    }

    /**
     * Clips to the rectangle and clears it with CLEAR mode, which sets those pixels fully
     * transparent whatever color is given. save and restore stop the clip from narrowing later
     * draws.
     */
    @Override
    public void eraseRect(int left, int top, int right, int bottom) {
        if (subtitlesCanvas == null) return;

        Rect rect = new Rect(left, top, right, bottom);
        subtitlesCanvas.save();
        subtitlesCanvas.clipRect(rect);
        subtitlesCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        subtitlesCanvas.restore();
    }
}
