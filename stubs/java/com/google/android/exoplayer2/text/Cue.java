package com.google.android.exoplayer2.text;

/** Stand-in for ExoPlayer 2.8's Cue (not served): a text to show. */
public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
