package com.google.android.exoplayer2.mediacodec;

import android.os.Handler;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

/**
 * Stand-in for ExoPlayer 2.8's MediaCodecRenderer (not served): a renderer that says which formats
 * the device's decoders take. Like the rest of the stand-in player it decodes nothing.
 */
public abstract class MediaCodecRenderer extends BaseRenderer {

    /** A decoder could not be made. */
    public static class DecoderInitializationException extends Exception {
    }

    protected final MediaCodecSelector mediaCodecSelector;
    protected final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final Handler eventHandler;
    private final boolean hasListener;

    protected MediaCodecRenderer(int trackType, MediaCodecSelector mediaCodecSelector,
                                 DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, Handler eventHandler,
                                 Object eventListener) {
        super(trackType);
        this.mediaCodecSelector = mediaCodecSelector;
        this.drmSessionManager = drmSessionManager;
        this.eventHandler = eventHandler;
        this.hasListener = eventListener != null;
    }

    /** Sends an event to the listener on the event handler, if both were given. */
    protected final void post(Runnable event) {
        if (eventHandler != null && hasListener) {
            eventHandler.post(event);
        }
    }

    @Override
    public final int supportsFormat(Format format) throws ExoPlaybackException {
        try {
            return supportsFormat(mediaCodecSelector, drmSessionManager, format);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            throw ExoPlaybackException.createForRenderer(e, C.INDEX_UNSET);
        }
    }

    protected abstract int supportsFormat(MediaCodecSelector mediaCodecSelector,
                                          DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, Format format)
            throws MediaCodecUtil.DecoderQueryException;

    /** How a format is supported given its DRM data, once a decoder for it is known. */
    protected final int supportsDrm(Format format, MediaCodecInfo decoderInfo) {
        if (decoderInfo == null) {
            return FORMAT_UNSUPPORTED_SUBTYPE;
        }
        if (format.drmInitData != null && (drmSessionManager == null
                || !drmSessionManager.canAcquireSession(format.drmInitData))) {
            return FORMAT_UNSUPPORTED_DRM;
        }
        return FORMAT_HANDLED | (decoderInfo.adaptive ? ADAPTIVE_SEAMLESS : ADAPTIVE_NOT_SEAMLESS);
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isEnded() {
        return false;
    }
}
