package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer 2.8's ExoMediaCrypto (not served): the crypto object of a DRM session. */
public interface ExoMediaCrypto {
}
