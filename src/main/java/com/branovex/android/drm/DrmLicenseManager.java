package com.branovex.android.drm;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;

/**
 * A license manager for DRM sessions.
 */
public interface DrmLicenseManager<T extends ExoMediaCrypto> extends DrmSessionManager<T> {

    /**
     * Loads the licenses for the given init data.
     */
    void load(DrmInitData videoDrmInitData, DrmInitData audioDrmInitData) throws Exception;

    /**
     * Removes any saved licenses.
     */
    void remove() throws Exception;

    /**
     * Invoked when there is an error related to a particular component.
     */
    void onComponentError(@NonNull DrmLicenseManagerComponent component, @NonNull Exception e);

    /**
     * Closes the license manager.
     */
    void close();
}
