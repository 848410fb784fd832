package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer 2.8's UnsupportedDrmException (not served): the device lacks the DRM scheme. */
public final class UnsupportedDrmException extends Exception {
    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    public static final int REASON_INSTANTIATION_ERROR = 2;

    public UnsupportedDrmException(int reason, Exception cause) {
        super(cause);
    }
}
