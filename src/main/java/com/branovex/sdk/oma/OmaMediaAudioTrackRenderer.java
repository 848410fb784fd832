/*
 * Extends the library's MediaCodec audio renderer so that audio samples are decrypted with keys
 * from an OMA DRM session manager; construction is all that differs.
 */
package com.branovex.sdk.oma;

import android.os.Handler;

import com.branovex.android.PlayerSDK;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

/**
 * Audio renderer whose samples are decrypted through an OMA DRM session.
 */
class OmaMediaAudioTrackRenderer extends MediaCodecAudioRenderer {

    OmaMediaAudioTrackRenderer(MediaCodecSelector mediaCodecSelector, OmaDrmSessionManager drmSessionManager,
                               boolean playClearSamplesWithoutKeys, Handler eventHandler,
                               AudioRendererEventListener eventListener, AudioCapabilities audioCapabilities,
                               int streamType) {
        // The context is taken from PlayerSDK.getContext at construction time rather than from a
        // parameter, so it is whatever context the SDK holds then.
        super(PlayerSDK.getContext(), mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys, eventHandler,
                eventListener, audioCapabilities);
    }
}
