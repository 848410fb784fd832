/*
 * Offers Widevine as the preferred MediaCodec renderer builder for audio and video tracks when the
 * device supports Widevine and the track's DRM configuration asks for it. It also creates the DRM
 * session manager for those renderers. When key selection applies, each call gets a new manager
 * bound to its track type; otherwise one manager, created with Type.Other, is cached and returned
 * for every later call.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

class WidevineTrackRendererBuilder extends MediaCodecTrackRendererBuilder {
    private static final String TAG = "WidevineTrackBuilder";
    DrmSessionManager singleSessionManager;

    @Override
    public boolean isTypeSupported(@NonNull TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfiguration) {
        // Audio tracks are checked against audioDrm and video tracks against drm; a null
        // configuration always yields false.
        return (type == TrackRendererPlugin.Type.Audio || type == TrackRendererPlugin.Type.Video)
                && DrmUtils.isDrmSupported(Drm.Widevine)
                && drmConfiguration != null
                && (type == TrackRendererPlugin.Type.Audio ? drmConfiguration.audioDrm == Drm.Widevine : drmConfiguration.drm == Drm.Widevine);
    }

    @Override
    public boolean isDefault() {
        return true; // preferred
    }

    @Override
    protected DrmSessionManager createSessionManager(@NonNull PlayerController controller, @Nullable DrmConfiguration drm, TrackRendererPlugin.Type targetType) throws BranovexPlayerException {
        // Runs before any manager is built, so an API level below 18 stops the call here.
        checkApiLevel(18);
        try {
            DrmTodayConfiguration drmConfiguration = null;
            if (drm != null && drm instanceof DrmTodayConfiguration) {
                drmConfiguration = (DrmTodayConfiguration) drm;
            }
            // One DRM session per track unless an asset ID is given
            boolean keySelectionEnabled = true;
            if(drmConfiguration != null){
                if(drmConfiguration.assetId != null && !drmConfiguration.assetId.isEmpty()) {
                    keySelectionEnabled = false;
                }else{
                    Log.w(TAG, "Please consider specifying the assetID also for Widevine playback. Only one Key request will be required in that case and you can mix multiple keys (SD/HD) in a representation set.");
                }
            }
            // The global flag overrides the configuration and forces the single shared session.
            if(PlayerSDK.FORCE_SINGLE_DRM_SESSION){
                Log.i(TAG, "Forcing single DRM session");
                keySelectionEnabled = false;
            }
            // Tell the renderer to manage multiple DRM sessions for us.
            if(keySelectionEnabled || singleSessionManager == null){
                singleSessionManager = BranovexDrmSessionManager.newWidevineInstance(controller, drm, keySelectionEnabled ? targetType : TrackRendererPlugin.Type.Other);
                if(keySelectionEnabled) {
                    Log.i(TAG, "Using multiple DRM Sessions. One for each track.");
                }else{
                    Log.i(TAG, "Using a single DRM Sessions for all tracks.");
                }
            }
            return singleSessionManager;
        } catch (UnsupportedDrmException e) {
            // An unsupported DRM scheme is reported as an error-severity TYPE_UNSUPPORTED_DRM
            // player exception.
            throw new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_UNSUPPORTED_DRM, null, e);
        }
    }

}
