package com.google.android.exoplayer2.text;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

/** Stand-in for ExoPlayer 2.8's SubtitleInputBuffer (not served): a subtitle sample and its time offset. */
public class SubtitleInputBuffer extends DecoderInputBuffer {
    public long subsampleOffsetUs;
}
