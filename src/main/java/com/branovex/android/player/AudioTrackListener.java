/*
 * Converts audio failures reported by the renderer and its audio sink into BranovexPlayerException
 * instances and hands each one to the shared PlayerListeners through fireError. Every error path
 * builds one wrapper carrying a severity, a type code, a fixed message and the original exception
 * as cause, then fires it at once; nothing is kept between calls. The informational callbacks for
 * enabling, session id, decoder setup, format changes, underruns and disabling have empty bodies,
 * so those events stop here.
 */
package com.branovex.android.player;

import android.media.MediaCodec;
import android.support.annotation.NonNull;

import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;

public class AudioTrackListener implements AudioRendererEventListener, MediaTrackEventListener {

    private static final String MSG_AUDIO_DECODER_INITIALIZATION = "Error while initializing the audio decoder";
    private static final String MSG_AUDIO_TRACK_INITIALIZATION = "Error while initializing the audio track";
    private static final String MSG_AUDIO_CRYPTO_ERROR = "Error decrypting audio data";
    private static final String MSG_AUDIO_WRITE = "Error while writing data to the audio track";


    /**
     * Receiver of every wrapped error; set once in the constructor and never replaced.
     */
    @NonNull
    private final PlayerListeners playerListeners;

    public AudioTrackListener(@NonNull PlayerListeners playerListeners){
        this.playerListeners = playerListeners;
    }

    public void onAudioTrackInitializationError(@NonNull AudioSink.InitializationException e)
    {
        final BranovexPlayerException wrappedException = new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_AUDIO_TRACK_INITIALIZATION, MSG_AUDIO_TRACK_INITIALIZATION, e);
        playerListeners.fireError(wrappedException);
    }

    /**
     * Configuration failures are reported with the same type code and message as track
     * initialization failures, so listeners cannot tell the two apart by type.
     */
    public void onAudioTrackConfigurationError(@NonNull AudioSink.ConfigurationException e)
    {
        final BranovexPlayerException wrappedException = new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_AUDIO_TRACK_INITIALIZATION, MSG_AUDIO_TRACK_INITIALIZATION, e);
        playerListeners.fireError(wrappedException);
    }

    public void onAudioTrackWriteError(@NonNull AudioSink.WriteException e)
    {
        final BranovexPlayerException wrappedException = new BranovexPlayerException(1, 2, MSG_AUDIO_WRITE, e);
        playerListeners.fireError(wrappedException);
    }

    @Override
    public void onAudioEnabled(DecoderCounters decoderCounters) {

    }

    @Override
    public void onAudioSessionId(int audioSessionId) {

    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {

    }

    @Override
    public void onAudioInputFormatChanged(Format format) {

    }

    /**
     * Underruns are ignored here: no error is fired, so a starving sink is not reported to
     * listeners by this class.
     */
    @Override
    public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

    }

    @Override
    public void onAudioDisabled(DecoderCounters decoderCounters) {

    }

    @Override
    public void onDecoderInitializationError(@NonNull MediaCodecRenderer.DecoderInitializationException e)
    {
        final BranovexPlayerException wrappedException = new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_AUDIO_DECODER_INITIALIZATION, MSG_AUDIO_DECODER_INITIALIZATION, e);
        playerListeners.fireError(wrappedException);
    }

    @Override
    public void onCryptoError(@NonNull MediaCodec.CryptoException e)
    {
        // Besides the cause, a detail text is passed: the exception message followed by its error
        // code, e.g. message "key missing" with code 6 gives "key missing 6"; when the message is
        // null the detail is null rather than just the code.
        final BranovexPlayerException wrappedException =
                new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_AUDIO_DECRYPTION_ERROR, MSG_AUDIO_CRYPTO_ERROR, e,
                        e.getMessage() != null ? e.getMessage() + " " + e.getErrorCode() : null);
        playerListeners.fireError(wrappedException);
    }
}
