package com.branovex.android.drm;

/**
 * Receives DRM events of the player.
 */
public interface DrmEventListener {

    /**
     * The license keys of the current content were loaded.
     */
    void onLicenseKeysLoaded();
}
