package com.google.android.exoplayer2.text;

import android.graphics.Color;
import android.graphics.Typeface;

/** Stand-in for ExoPlayer 2.8's CaptionStyleCompat (not served): colours, edge and typeface of captions. */
public final class CaptionStyleCompat {
    public static final int EDGE_TYPE_NONE = 0;
    public static final CaptionStyleCompat DEFAULT = new CaptionStyleCompat(Color.WHITE, Color.BLACK,
            Color.TRANSPARENT, EDGE_TYPE_NONE, Color.WHITE, null);

    public final int foregroundColor;
    public final int backgroundColor;
    public final Typeface typeface;

    /**
     * This stub drops windowColor, edgeType and edgeColor, while ExoPlayer keeps them as public
     * fields.
     */
    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType, int edgeColor,
                              Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.typeface = typeface;
    }
}
