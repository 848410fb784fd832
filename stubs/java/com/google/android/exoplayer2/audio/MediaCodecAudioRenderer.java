package com.google.android.exoplayer2.audio;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * Stand-in for ExoPlayer 2.8's MediaCodecAudioRenderer (not served): takes the audio formats the
 * device decodes and reports the enabled track's format to its listener; it decodes nothing.
 */
public class MediaCodecAudioRenderer extends MediaCodecRenderer {
    private final AudioRendererEventListener eventListener;
    private final DecoderCounters counters = new DecoderCounters();

    public MediaCodecAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector,
                                   DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                   boolean playClearSamplesWithoutKeys, Handler eventHandler,
                                   AudioRendererEventListener eventListener, AudioCapabilities audioCapabilities) {
        // Context, playClearSamplesWithoutKeys and audioCapabilities go unused here, while
        // ExoPlayer hands the capabilities to its audio sink for passthrough.
        super(C.TRACK_TYPE_AUDIO, mediaCodecSelector, drmSessionManager, eventHandler, eventListener);
        this.eventListener = eventListener;
    }

    @Override
    protected int supportsFormat(MediaCodecSelector mediaCodecSelector,
                                 DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, Format format)
            throws MediaCodecUtil.DecoderQueryException {
        if (!MimeTypes.isAudio(format.sampleMimeType)) {
            return FORMAT_UNSUPPORTED_TYPE;
        }
        // Only the MIME type and DRM decide support here; ExoPlayer also checks sample rate and
        // channel count against the decoder.
        return supportsDrm(format, mediaCodecSelector.getDecoderInfo(format.sampleMimeType,
                format.drmInitData != null));
    }

    @Override
    protected void onEnabled(boolean joining) {
        post(() -> eventListener.onAudioEnabled(counters));
    }

    @Override
    protected void onStreamChanged(final Format[] formats, long offsetUs) {
        post(() -> eventListener.onAudioInputFormatChanged(formats[0]));
    }

    @Override
    protected void onDisabled() {
        post(() -> eventListener.onAudioDisabled(counters));
    }

}
