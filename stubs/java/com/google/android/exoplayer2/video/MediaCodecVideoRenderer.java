package com.google.android.exoplayer2.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * Stand-in for ExoPlayer 2.8's MediaCodecVideoRenderer (not served): takes the video formats the
 * device decodes and reports the enabled track's size and first frame to its listener; it decodes
 * nothing.
 */
public class MediaCodecVideoRenderer extends MediaCodecRenderer {
    private final VideoRendererEventListener eventListener;
    private final DecoderCounters counters = new DecoderCounters();
    private Surface surface;

    /** The largest sizes a decoder must be configured for. */
    protected static final class CodecMaxValues {
        public final int width;
        public final int height;
        public final int inputSize;

        public CodecMaxValues(int width, int height, int inputSize) {
            this.width = width;
            this.height = height;
            this.inputSize = inputSize;
        }
    }

    public MediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector,
                                   long allowedJoiningTimeMs,
                                   DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                   boolean playClearSamplesWithoutKeys, Handler eventHandler,
                                   VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
        super(C.TRACK_TYPE_VIDEO, mediaCodecSelector, drmSessionManager, eventHandler, eventListener);
        this.eventListener = eventListener;
    }

    @Override
    protected int supportsFormat(MediaCodecSelector mediaCodecSelector,
                                 DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, Format format)
            throws MediaCodecUtil.DecoderQueryException {
        if (!MimeTypes.isVideo(format.sampleMimeType)) {
            return FORMAT_UNSUPPORTED_TYPE;
        }
        return supportsDrm(format, mediaCodecSelector.getDecoderInfo(format.sampleMimeType,
                format.drmInitData != null));
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == C.MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }

    @Override
    protected void onEnabled(boolean joining) {
        post(() -> eventListener.onVideoEnabled(counters));
    }

    @Override
    protected void onStreamChanged(final Format[] formats, long offsetUs) {
        post(() -> {
            eventListener.onVideoInputFormatChanged(formats[0]);
            eventListener.onVideoSizeChanged(formats[0].width, formats[0].height, 0, 1f);
        });
    }

    @Override
    protected void onStarted() {
        final Surface shown = surface;
        if (shown != null) {
            post(() -> eventListener.onRenderedFirstFrame(shown));
        }
    }

    @Override
    protected void onDisabled() {
        post(() -> eventListener.onVideoDisabled(counters));
    }

    /** 1 keeps the decoder across a format change: an adaptive decoder, or the same size. */
    protected int canKeepCodec(MediaCodec codec, MediaCodecInfo codecInfo, Format oldFormat, Format newFormat) {
        return codecInfo.adaptive || oldFormat.width == newFormat.width && oldFormat.height == newFormat.height ? 1 : 0;
    }

    protected boolean shouldUseDummySurface(MediaCodecInfo codecInfo) {
        return false;
    }

    protected CodecMaxValues getCodecMaxValues(MediaCodecInfo codecInfo, Format format, Format[] streamFormats)
            throws MediaCodecUtil.DecoderQueryException {
        int width = format.width;
        int height = format.height;
        int inputSize = format.maxInputSize;
        for (Format streamFormat : streamFormats) {
            width = Math.max(width, streamFormat.width);
            height = Math.max(height, streamFormat.height);
            inputSize = Math.max(inputSize, streamFormat.maxInputSize);
        }
        return new CodecMaxValues(width, height, inputSize);
    }

    protected MediaFormat getMediaFormat(Format format, CodecMaxValues codecMaxValues,
                                         boolean deviceNeedsAutoFrcWorkaround, int tunnelingAudioSessionId) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(format.sampleMimeType, format.width, format.height);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, codecMaxValues.width);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, codecMaxValues.height);
        if (codecMaxValues.inputSize != Format.NO_VALUE) {
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, codecMaxValues.inputSize);
        }
        return mediaFormat;
    }
}
