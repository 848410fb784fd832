package com.branovex.android.utils;

import android.support.annotation.Nullable;

import com.branovex.android.SdkConsts;
import com.branovex.android.drm.DrmConfiguration;

/**
 * Track selection rules shared by the player.
 */
public final class SelectorUtils {

    private SelectorUtils() {
    }

    /**
     * Whether HD tracks may play under an HD content filter (SdkConsts.ALLOW_HD_* bits): never with
     * ALLOW_HD_NEVER, for content without DRM with ALLOW_HD_CLEAR_CONTENT, and for protected
     * content with the bit of the device's security level for its DRM.
     */
    public static boolean isHdPlaybackEnabled(int filter, @Nullable DrmConfiguration drmConfiguration) {
        if ((filter & SdkConsts.ALLOW_HD_NEVER) != 0) {
            return false;
        }
        if (drmConfiguration == null) {
            return (filter & SdkConsts.ALLOW_HD_CLEAR_CONTENT) != 0;
        }
        switch (drmConfiguration.getSecurityLevel()) {
            case SECURE_MEDIA_PATH:
                return (filter & SdkConsts.ALLOW_HD_DRM_SECURE_MEDIA_PATH) != 0;
            case ROOT_OF_TRUST:
                return (filter & SdkConsts.ALLOW_HD_DRM_ROOT_OF_TRUST) != 0;
            default:
                return (filter & SdkConsts.ALLOW_HD_DRM_SOFTWARE) != 0;
        }
    }
}
