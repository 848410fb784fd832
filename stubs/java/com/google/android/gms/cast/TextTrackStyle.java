// Stand-in for the Google Cast framework's TextTrackStyle (a cast device, not served here): the
// subtitle style sent to a receiver; with no receiver, nothing is kept.
package com.google.android.gms.cast;

public class TextTrackStyle {
    public void setBackgroundColor(int color) {
    }

    public void setEdgeColor(int color) {
    }

    public void setEdgeType(int type) {
    }

    public void setFontScale(float scale) {
    }

    public void setFontStyle(int style) {
    }

    public void setForegroundColor(int color) {
    }

    public void setWindowColor(int color) {
    }

    public void setFontFamily(String family) {
    }
}
