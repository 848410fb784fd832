package com.branovex.sdk.subtitles;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Drawing operations issued while rendering subtitles. Coordinates are in pixels.
 */
interface RendererContext {

    void eraseRect(int left, int top, int right, int bottom);


    void drawTextFragment(float x, float y, @Nullable String fragment, @NonNull FontContext fontContext);


    void drawRect(int left, int top, int right, int bottom, int color, float opacity, boolean fill);

    void drawLine(int startX, int startY, int endX, int endY, int color, float opacity);

    void clipRect(int left, int top, int right, int bottom);

    void save();

    void restore();

    void scale(float scaleX, float scaleY);

    void translate(int offsetX, int offsetY);

    /**
     * The video width in px to use when rendering
     */
    int getVideoWidth();

    /**
     * The video height in px to use when rendering
     */
    int getVideoHeight();

    int getCanvasWidth();
    int getCanvasHeight();



}
