package com.google.android.exoplayer2.trackselection;

import android.graphics.Point;

/** Stand-in for ExoPlayer 2.8's DefaultTrackSelector (not served): only its viewport sizing helper. */
public final class DefaultTrackSelector {
    private DefaultTrackSelector() {
    }

    /** The largest size with the video's aspect ratio that fits the viewport (turned to match the video if allowed). */
    public static Point getMaxVideoSizeInViewport(boolean orientationMayChange, int viewportWidth,
                                                  int viewportHeight, int videoWidth, int videoHeight) {
        if (orientationMayChange && (videoWidth > videoHeight) != (viewportWidth > viewportHeight)) {
            int swap = viewportWidth;
            viewportWidth = viewportHeight;
            viewportHeight = swap;
        }
        if ((long) videoWidth * viewportHeight >= (long) videoHeight * viewportWidth) {
            return new Point(viewportWidth, (int) Math.ceil((double) viewportWidth * videoHeight / videoWidth));
        }
        return new Point((int) Math.ceil((double) viewportHeight * videoWidth / videoHeight), viewportHeight);
    }
}
