/*
 * Extends ExoPlayer's MediaCodec video renderer so that PlayerSDK switches can override codec
 * behaviour: they can force bitrate-switching adaptivity on or off, choose the dummy surface, and
 * report an unknown maximum input size. The renderer also logs the MediaFormat. On devices matched
 * by a Build check made once at construction, canKeepCodec also tracks the largest SPS
 * reference-frame count seen. When a new format needs more reference frames, it refuses to keep
 * the codec, which forces a decoder reset. The running maximum lives in an instance field, so it
 * spans every format change handled by one renderer.
 */
package com.branovex.android.player;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.NalUnitUtil;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

class ExtendedMediaCodecVideoTrackRenderer extends MediaCodecVideoRenderer {

    private static final String TAG = "VideoTrackRenderer";

    /**
     * -1 means no count is known yet; once set, it only grows, through Math.max in canKeepCodec.
     */
    private int maxReferenceFrames = -1;
    private boolean codecNeedsRefFrameWorkaround;

    public ExtendedMediaCodecVideoTrackRenderer(Context context,
                                                MediaCodecSelector mediaCodecSelector,
                                                long allowedJoiningTimeMs,
                                                DrmSessionManager drmSessionManager,
                                                boolean playClearSamplesWithoutKeys,
                                                Handler eventHandler,
                                                VideoRendererEventListener eventListener,
                                                int maxDroppedFrameCountToNotify) {
        super(context, mediaCodecSelector, allowedJoiningTimeMs, drmSessionManager, playClearSamplesWithoutKeys, eventHandler, eventListener, maxDroppedFrameCountToNotify);
        this.codecNeedsRefFrameWorkaround = codecNeedsRefFrameWorkaround();
    }

    private boolean codecNeedsRefFrameWorkaround() {
        boolean codecNeedsRefFrameWorkaround = false;
        // Matching is case-insensitive: DEVICE is compared with equalsIgnoreCase, and HARDWARE is
        // lowercased before equals.
        codecNeedsRefFrameWorkaround =
                Build.DEVICE.equalsIgnoreCase("hwp7") // Huawei P7
                        || Build.DEVICE.equalsIgnoreCase("hwALE-H")  // Huawei P8 LITE
                        || Build.HARDWARE.toLowerCase().equals("qcom")  // Qualcomm
                        || Build.HARDWARE.toLowerCase().equals("qualcomm");  // Qualcomm
        return codecNeedsRefFrameWorkaround;
    }

    @Override
    protected int canKeepCodec(MediaCodec codec, MediaCodecInfo codecInfo, Format oldFormat, Format newFormat) {
        // Force the adaptive flag of the codec info if fast bitrate switching is configured
        boolean codecIsAdaptive = true;
        // Any other FAST_BITRATE_SWITCHING value leaves codecIsAdaptive at true, so a codec
        // reporting itself non-adaptive is still replaced unless switching is explicitly disabled.
        switch (PlayerSDK.FAST_BITRATE_SWITCHING) {
            case SdkConsts.FAST_BITRATE_SWITCHING_ENABLED:
                Log.i(TAG, "Force enabled fast bitrate switching");
                codecIsAdaptive = true;
                break;
            case SdkConsts.FAST_BITRATE_SWITCHING_DISABLED:
                Log.i(TAG, "Force disabled fast bitrate switching");
                codecIsAdaptive = false;
                break;
        }
        if (codecIsAdaptive != codecInfo.adaptive) {
            // The replacement keeps the name, MIME type, capabilities and secure flag, with only
            // the adaptive argument derived from codecIsAdaptive; this copy is the one the
            // superclass judges.
            codecInfo = MediaCodecInfo.newInstance(codecInfo.name, codecInfo.mimeType, codecInfo.capabilities, !codecIsAdaptive, codecInfo.secure);
        }
        if (PlayerSDK.ENABLE_MAX_REF_FRAME_WORKAROUND) {
            if (codecNeedsRefFrameWorkaround) {
                // Seeded lazily from the old format on the first call; if that format yields no
                // SPS count, the field stays -1 and seeding is retried on the next call.
                if (maxReferenceFrames < 0) {
                    maxReferenceFrames = getMaxReferenceFrames(oldFormat);
                }
                if (newFormat != null && oldFormat != null) {
                    int newReferenceFrames = getMaxReferenceFrames(newFormat);
                    if (newReferenceFrames < 0) {
                    // unknown number of reference frames, keep the current state
                    } else {
                        // Example: with a maximum of 4, a new count of 5 gives false, the maximum
                        // becomes 5 and 0 is returned, so the codec is not kept. A new count of 3
                        // gives true, the maximum stays 4 and the superclass decides. While the
                        // maximum is still -1, any known count exceeds it and forces a reset.
                        boolean newTrackHasLessRefFrames = newReferenceFrames <= maxReferenceFrames;
                        maxReferenceFrames = Math.max(maxReferenceFrames, newReferenceFrames);
                        if (!newTrackHasLessRefFrames) {
                            Log.i(TAG, "Number of reference frames increased to " + maxReferenceFrames + ". Resetting decoder!");
                            // Returning here skips the superclass check and with it the adaptive
                            // override computed above.
                            return 0;
                        }
                    }
                }
            }
        }

        return super.canKeepCodec(codec, codecInfo, oldFormat, newFormat);
    }


    @Override
    protected boolean shouldUseDummySurface(MediaCodecInfo codecInfo) {
        // AUTO defers to ExoPlayer's own decision; any other mode enables the dummy surface unless
        // it is DISABLED.
        if (PlayerSDK.DUMMY_SURFACE_MODE == SdkConsts.DUMMY_SURFACE_AUTO) {
            return super.shouldUseDummySurface(codecInfo);
        } else {
            return PlayerSDK.DUMMY_SURFACE_MODE != SdkConsts.DUMMY_SURFACE_DISABLED;
        }
    }

    @Override
    protected CodecMaxValues getCodecMaxValues(MediaCodecInfo codecInfo, Format format, Format[] streamFormats) throws MediaCodecUtil.DecoderQueryException {
        CodecMaxValues maxValues = super.getCodecMaxValues(codecInfo, format, streamFormats);

        // Only the maximum input size becomes -1; the width and height computed by the superclass
        // are kept.
        if (PlayerSDK.FORCE_VIDEO_CODEC_MAX_INPUT_SIZE_UNKNOWN) {
            // Report an unknown max input size
            return new CodecMaxValues(maxValues.width, maxValues.height, -1);
        }
        return maxValues;
    }

    @Override
    protected MediaFormat getMediaFormat(Format format, CodecMaxValues codecMaxValues, boolean deviceNeedsAutoFrcWorkaround, int tunnelingAudioSessionId) {
        MediaFormat mediaFormat = super.getMediaFormat(format, codecMaxValues, deviceNeedsAutoFrcWorkaround, tunnelingAudioSessionId);
        Log.i(TAG, "Media Format use to configure codec: " + mediaFormat.toString());
        return mediaFormat;
    }

    private int getMaxReferenceFrames(Format format) {
        // -1 tells canKeepCodec the count is unknown, and it then keeps its current state.
        if (format == null || format.initializationData == null || format.initializationData.size() == 0) {
            return -1;
        }
        // Buffers are checked in order, and the first one containing an SPS decides the result.
        for (byte[] initialization : format.initializationData) {
            NalUnitUtil.SpsData spsData = null;
            // Look for a NAL unit with a start code.
            int offset = 0;
            int limit = initialization.length;
            boolean[] prefixFlags = new boolean[3];
            while (true) {
                // findNalUnit returns limit once no further start code exists, which ends the scan
                // of this buffer.
                offset = NalUnitUtil.findNalUnit(initialization, offset, limit, prefixFlags);
                if (offset == limit) {
                    break;
                }
                int nalUnitType = NalUnitUtil.getNalUnitType(initialization, offset);
                if (nalUnitType == NalUnitUtil.NAL_UNIT_TYPE_SPS) {
                    // Parsing starts three bytes past the offset findNalUnit returned, skipping
                    // the start code.
                    spsData = NalUnitUtil.parseSpsNalUnit(initialization, offset + 3, limit);
                    break;
                } else {
                    // Stepping past the current start code stops findNalUnit from returning the
                    // same position again and looping forever.
                    offset += 3;
                }
            }
            if (spsData != null) {
                return spsData.maxNumRefFrames;
            }
        }
        return -1;
    }
}
