/*
 * Receives ExoPlayer video renderer events and passes only size changes and errors on to
 * PlayerListeners; all other callbacks do nothing. Decoder initialization failures and crypto
 * failures are each wrapped in a player exception and sent through fireError.
 */
package com.branovex.android.player;

import android.media.MediaCodec;
import android.support.annotation.NonNull;
import android.view.Surface;

import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public class VideoTrackListener implements VideoRendererEventListener, MediaTrackEventListener {

    /**
     * Package-visible so other classes in the package can match this message.
     */
    static final String MSG_VIDEO_CRYPTO_ERROR = "Error decrypting video data";
    @NonNull private final PlayerListeners playerListeners;

    public VideoTrackListener(@NonNull PlayerListeners playerListeners) {
        this.playerListeners = playerListeners;
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    /**
     * unappliedRotationDegrees is dropped; listeners get only width, height and pixel aspect
     * ratio.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        playerListeners.fireVideoSizeChanged(width, height, pixelWidthHeightRatio);
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    public void onDecoderInitializationError(@NonNull MediaCodecRenderer.DecoderInitializationException e) {
        // Both errors here use the same first code, 2; decoder initialization uses type code 5 and
        // crypto uses 6.
        BranovexPlayerException exception = new BranovexPlayerException(2,
                5, "Error while initializing the video decoder", e);
        playerListeners.fireError(exception);
    }

    @Override
    public void onCryptoError(@NonNull MediaCodec.CryptoException e) {
        BranovexPlayerException exception =
                new BranovexPlayerException(2,
                        6, MSG_VIDEO_CRYPTO_ERROR,
                        e,
                        null == e.getMessage() ? null : e.getMessage() + " " + e.getErrorCode());

        playerListeners.fireError(exception);
    }
}
