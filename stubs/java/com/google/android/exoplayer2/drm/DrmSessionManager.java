package com.google.android.exoplayer2.drm;

import android.os.Looper;

/** Stand-in for ExoPlayer 2.8's DrmSessionManager (not served): hands out the DRM sessions of renderers. */
public interface DrmSessionManager<T extends ExoMediaCrypto> {
    boolean canAcquireSession(DrmInitData drmInitData);

    DrmSession<T> acquireSession(Looper playbackLooper, DrmInitData drmInitData);

    void releaseSession(DrmSession<T> drmSession);
}
