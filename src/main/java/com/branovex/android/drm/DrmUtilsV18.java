/*
 * Fills the per-DRM security level map on API 18 and later. DrmUtils.getDeviceSecurityLevel calls
 * it while holding LOCK. For each of PlayReady and Widevine that the supported list reports, it
 * opens a media DRM instance, reads its "securityLevel" property, maps that to a SecurityLevel and
 * releases the instance.
 */
package com.branovex.android.drm;

import android.annotation.TargetApi;
import android.media.UnsupportedSchemeException;
import android.support.v4.util.SimpleArrayMap;

import com.branovex.android.SdkConsts;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import java.util.List;

@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
class DrmUtilsV18 {

    static void initSecurityLevelsV18(SimpleArrayMap<Drm, SecurityLevel> deviceSecurityLevel) {

        // getSupportedDRM synchronizes on the same LOCK the caller already holds; Java monitors
        // are reentrant, so this returns the cached list without blocking.
        List<Drm> supportedDrm = DrmUtils.getSupportedDRM();
        if (supportedDrm.contains(Drm.Playready)) {
            BranovexMediaDrm mediaDrm = null;
            try {
                mediaDrm = DrmUtils.createMediaDrm(SdkConsts.PLAYREADY_UUID);

                // If creation throws, nothing is put, and getDeviceSecurityLevel later returns
                // null for this DRM.
                deviceSecurityLevel.put(Drm.Playready, getSecurityLevelFromMediaDrm(mediaDrm));
            } catch (UnsupportedSchemeException | UnsupportedDrmException e) {
                // Playready not supported on device
            } finally {
                if (mediaDrm != null) {
                    mediaDrm.release();
                }
            }
        }

        // the Widevine level is read as well, independent of Playready
        if (supportedDrm.contains(Drm.Widevine)) {
            BranovexMediaDrm mediaDrm = null;
            try {
                mediaDrm = DrmUtils.createMediaDrm(SdkConsts.WIDEVINE_UUID);
                // When PlayerSDK.FORCE_WIDEVINE_L3 is set, createMediaDrm tries to set
                // securityLevel to L3 before the value is read here.
                deviceSecurityLevel.put(Drm.Widevine, getSecurityLevelFromMediaDrm(mediaDrm));
            } catch (UnsupportedSchemeException | UnsupportedDrmException e) {
                // Widevine not supported on device
            } finally {
                // Releasing in finally frees the instance even if reading the level or the put
                // throws.
                if (mediaDrm != null) {
                    mediaDrm.release();
                }
            }
        }
    }

    private static SecurityLevel getSecurityLevelFromMediaDrm(BranovexMediaDrm mediaDrm) {
        try {
            String securityLevel = mediaDrm.getPropertyString("securityLevel");
            // Only "L1" and "L2" are mapped. Any other value, such as "L3", and any exception fall
            // through to SOFTWARE; a null property value also ends there, because a switch on a
            // null String throws.
            switch (securityLevel) {
                case "L1":
                    return SecurityLevel.SECURE_MEDIA_PATH;
                case "L2":
                    return SecurityLevel.ROOT_OF_TRUST;

            }
        } catch (Exception e) {
        }
        return SecurityLevel.SOFTWARE;
    }
}
