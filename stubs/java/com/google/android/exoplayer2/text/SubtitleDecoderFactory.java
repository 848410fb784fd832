package com.google.android.exoplayer2.text;

import com.google.android.exoplayer2.Format;

/** Stand-in for ExoPlayer 2.8's SubtitleDecoderFactory (not served): makes decoders for text formats. */
public interface SubtitleDecoderFactory {
    boolean supportsFormat(Format format);

    SubtitleDecoder createDecoder(Format format);
}
