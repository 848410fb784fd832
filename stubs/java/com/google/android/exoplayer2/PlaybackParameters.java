package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.8's PlaybackParameters (not served): playback speed and pitch. */
public final class PlaybackParameters {
    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);

    public final float speed;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
    }
}
