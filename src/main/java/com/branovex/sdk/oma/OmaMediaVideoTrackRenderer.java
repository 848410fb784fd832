/*
 * Extends the library's MediaCodec video renderer so that video samples are decrypted with keys
 * from an OMA DRM session manager; only construction differs.
 */
package com.branovex.sdk.oma;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Video renderer whose samples are decrypted through an OMA DRM session.
 */
class OmaMediaVideoTrackRenderer extends MediaCodecVideoRenderer {

    OmaMediaVideoTrackRenderer(Context context, MediaCodecSelector mediaCodecSelector, int videoScalingMode,
                               long allowedJoiningTimeMs, OmaDrmSessionManager drmSessionManager,
                               boolean playClearSamplesWithoutKeys, Handler eventHandler,
                               VideoRendererEventListener eventListener, int maxDroppedFrameCountToNotify) {
        // maxDroppedFrameCountToNotify bounds how many frames may be dropped between reports to
        // the listener, and allowedJoiningTimeMs is in milliseconds.
        super(context, mediaCodecSelector, allowedJoiningTimeMs, drmSessionManager, playClearSamplesWithoutKeys,
                eventHandler, eventListener, maxDroppedFrameCountToNotify);
    }
}
