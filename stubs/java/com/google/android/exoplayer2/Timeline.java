package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.8's Timeline (not served): one window of known or unset duration. */
public class Timeline {
    public static final Timeline EMPTY = new Timeline(C.TIME_UNSET, false);

    private final long durationUs;
    private final boolean dynamic;

    public Timeline(long durationUs, boolean dynamic) {
        this.durationUs = durationUs;
        this.dynamic = dynamic;
    }

    public final boolean isEmpty() {
        return this == EMPTY;
    }

    public Window getWindow(int windowIndex, Window window) {
        window.durationUs = durationUs;
        window.isDynamic = dynamic;
        window.windowStartTimeMs = C.TIME_UNSET;
        window.positionInFirstPeriodUs = 0;
        return window;
    }

    /** Stand-in for Timeline.Window: where a window lies and how long it lasts. */
    public static final class Window {
        public long windowStartTimeMs;
        public long positionInFirstPeriodUs;
        public boolean isDynamic;
        long durationUs;

        public long getDurationUs() {
            return durationUs;
        }

        public long getDurationMs() {
            return C.usToMs(durationUs);
        }
    }
}
