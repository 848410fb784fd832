package com.google.android.exoplayer2.mediacodec;

import android.media.MediaCodecList;

/** Stand-in for ExoPlayer 2.8's MediaCodecUtil (not served): finds decoders in android.media.MediaCodecList. */
public final class MediaCodecUtil {

    /** A decoder query failed. */
    public static final class DecoderQueryException extends Exception {
        DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }

    private MediaCodecUtil() {
    }

    /** The first decoder of the device for the MIME type (secure if asked), or null. */
    public static MediaCodecInfo getDecoderInfo(String mimeType, boolean secure) throws DecoderQueryException {
        try {
            for (android.media.MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        MediaCodecInfo codec = MediaCodecInfo.newInstance(info.getName(), mimeType,
                                info.getCapabilitiesForType(type), false, false);
                        if (codec.secure || !secure) {
                            return codec;
                        }
                    }
                }
            }
            return null;
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
    }
}
