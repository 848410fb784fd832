package com.google.android.exoplayer2.text;

/** Stand-in for ExoPlayer 2.8's SubtitleDecoder (not served): decodes subtitle samples into cues. */
public interface SubtitleDecoder {
}
