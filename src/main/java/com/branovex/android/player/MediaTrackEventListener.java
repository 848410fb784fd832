package com.branovex.android.player;

import android.media.MediaCodec;
import android.support.annotation.NonNull;

import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;

/**
 * Receives the decoder errors of a video or audio renderer.
 */
public interface MediaTrackEventListener {

    void onDecoderInitializationError(@NonNull MediaCodecRenderer.DecoderInitializationException e);

    void onCryptoError(@NonNull MediaCodec.CryptoException e);
}
