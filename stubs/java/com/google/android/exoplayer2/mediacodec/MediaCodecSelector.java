package com.google.android.exoplayer2.mediacodec;

/** Stand-in for ExoPlayer 2.8's MediaCodecSelector (not served): picks the decoder for a MIME type. */
public interface MediaCodecSelector {
    MediaCodecInfo getDecoderInfo(String mimeType, boolean requiresSecureDecoder)
            throws MediaCodecUtil.DecoderQueryException;
}
