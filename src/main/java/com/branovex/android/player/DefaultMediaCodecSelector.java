package com.branovex.android.player;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * Picks the device decoders for the renderers. With {@link PlayerSDK#FORCE_UNSECURED_DECODER} a
 * non-secure decoder is taken when one exists even for protected content; with the codec caps
 * filter only video decoders that report their capabilities are used.
 */
public class DefaultMediaCodecSelector implements MediaCodecSelector {
    private int videoCodecFilter = PlayerSDK.VIDEO_CODEC_FILTER;

    /**
     * @param videoCodecFilter SdkConsts.VIDEO_CODEC_FILTER_CAPS or VIDEO_CODEC_FILTER_NONE
     */
    public void setVideoCodecFilter(int videoCodecFilter) {
        this.videoCodecFilter = videoCodecFilter;
    }

    @Override
    public MediaCodecInfo getDecoderInfo(String mimeType, boolean requiresSecureDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        MediaCodecInfo info = null;
        if (requiresSecureDecoder && PlayerSDK.FORCE_UNSECURED_DECODER) {
            info = MediaCodecUtil.getDecoderInfo(mimeType, false);
        }
        if (info == null) {
            info = MediaCodecUtil.getDecoderInfo(mimeType, requiresSecureDecoder);
        }
        if (info != null && info.capabilities == null && MimeTypes.isVideo(mimeType)
                && videoCodecFilter == SdkConsts.VIDEO_CODEC_FILTER_CAPS) {
            return null;
        }
        return info;
    }
}
