package com.google.android.exoplayer2.util;

import android.os.SystemClock;

/** Stand-in for ExoPlayer 2.8's Clock (not served): the time source of the player. */
public interface Clock {
    Clock DEFAULT = SystemClock::elapsedRealtime;

    long elapsedRealtime();
}
