package com.google.android.exoplayer2.mediacodec;

import android.media.MediaCodecInfo.CodecCapabilities;

/** Stand-in for ExoPlayer 2.8's MediaCodecInfo (not served): a decoder's name, type and abilities. */
public final class MediaCodecInfo {
    public final String name;
    public final String mimeType;
    public final CodecCapabilities capabilities;
    public final boolean adaptive;
    public final boolean secure;

    private MediaCodecInfo(String name, String mimeType, CodecCapabilities capabilities, boolean adaptive,
                           boolean secure) {
        this.name = name;
        this.mimeType = mimeType;
        this.capabilities = capabilities;
        this.adaptive = adaptive;
        this.secure = secure;
    }

    public static MediaCodecInfo newInstance(String name, String mimeType, CodecCapabilities capabilities,
                                             boolean forceDisableAdaptive, boolean forceSecure) {
        // There is no API-level check or tunneling flag here, while ExoPlayer needs API 19 for
        // adaptive and 21 for secure and tunneled.
        boolean adaptive = !forceDisableAdaptive && capabilities != null
                && capabilities.isFeatureSupported(CodecCapabilities.FEATURE_AdaptivePlayback);
        boolean secure = forceSecure || capabilities != null
                && capabilities.isFeatureSupported(CodecCapabilities.FEATURE_SecurePlayback);
        return new MediaCodecInfo(name, mimeType, capabilities, adaptive, secure);
    }
}
