package com.branovex.android.drm;

/**
 * The DRM systems the SDK can use. Configurations are parcelled by ordinal, so the order is fixed.
 */
public enum Drm {
    Widevine,
    Playready,
    Oma,
    /**
     * The best DRM the device supports, see DrmUtils.selectBestDrm.
     */
    BestAvailable
}
