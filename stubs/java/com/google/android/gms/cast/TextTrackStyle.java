// Stand-in for the Google Cast framework's TextTrackStyle (a cast device, not served here): the
// subtitle style sent to a receiver.
package com.google.android.gms.cast;

public class TextTrackStyle {
    private int backgroundColor;
    private int edgeColor;
    private int edgeType;
    private float fontScale = 1.0f;
    private int fontStyle;
    private int foregroundColor;
    private int windowColor;
    private String fontFamily;

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setEdgeColor(int color) {
        edgeColor = color;
    }

    public void setEdgeType(int type) {
        edgeType = type;
    }

    public void setFontScale(float scale) {
        fontScale = scale;
    }

    public void setFontStyle(int style) {
        fontStyle = style;
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
    }

    public void setWindowColor(int color) {
        windowColor = color;
    }

    public void setFontFamily(String family) {
        fontFamily = family;
    }
}
