package com.google.android.exoplayer2.drm;

import java.util.Map;

/** Stand-in for ExoPlayer 2.8's DrmSession (not served): a DRM session and its state. */
public interface DrmSession<T extends ExoMediaCrypto> {
    int STATE_RELEASED = 0;

    /** Why a session failed. */
    class DrmSessionException extends Exception {
        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }

    int getState();

    /** The state of the session for one key (the player SDK's fork can hold a session per key). */
    int getState(byte[] keyId);

    DrmSessionException getError();

    T getMediaCrypto();

    Map<String, String> queryKeyStatus();

    byte[] getOfflineLicenseKeySetId();
}
