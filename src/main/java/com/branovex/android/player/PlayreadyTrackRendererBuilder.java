/*
 * Renderer builder that claims audio and video tracks protected with Playready and supplies a DRM
 * session manager for them. The rest of renderer creation is inherited from
 * MediaCodecTrackRendererBuilder.
 */
package com.branovex.android.player;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

@SuppressWarnings("unused")
class PlayreadyTrackRendererBuilder extends MediaCodecTrackRendererBuilder {

    @Override
    public boolean isTypeSupported(@NonNull TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfiguration) {
        // Only Audio and Video pass; Subtitle, DtsAudio and Other are rejected before any DRM
        // check.
        if (!(type == TrackRendererPlugin.Type.Audio ||
                type == TrackRendererPlugin.Type.Video)) {
            return false;
        }

        // The device must support the scheme; otherwise even a Playready configuration is
        // declined.
        if (!DrmUtils.isDrmSupported(Drm.Playready)) {
            return false;
        }

        // Unprotected content (no configuration) is left to other builders.
        if (drmConfiguration == null) {
            return false;
        } else {
            // Audio and video are checked against separate fields, so a stream whose audio uses
            // another DRM gets this builder for video only.
            if (type == TrackRendererPlugin.Type.Audio) {
                return drmConfiguration.audioDrm == Drm.Playready;
            } else {
                return drmConfiguration.drm == Drm.Playready;
            }
        }
    }

    @Override
    public boolean isDefault() {
        return true;
    }

    @Override
    protected DrmSessionManager createSessionManager(@NonNull PlayerController playerController,
                                                     @Nullable DrmConfiguration drmConfiguration,
                                                     TrackRendererPlugin.Type type) throws BranovexPlayerException {
        // The API level is checked against JELLY_BEAN_MR2 before the manager is built. An
        // UnsupportedDrmException is rethrown as an error-severity player exception of type
        // TYPE_UNSUPPORTED_DRM with no message.
        checkApiLevel(Build.VERSION_CODES.JELLY_BEAN_MR2);
        try {
            return BranovexDrmSessionManager.newPlayreadyInstance(playerController, drmConfiguration, type);
        } catch (UnsupportedDrmException e) {
            throw new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_UNSUPPORTED_DRM, null, e);
        }
    }
}
