/*
 * Plugs OMA DRM playback into the player SDK. On registration it adds a track renderer factory,
 * the Oma DRM type, a native library name and a user-agent entry. Each builder from that factory
 * decides per track type whether it handles a stream, judged by the DRM configuration or, when
 * none is given, by the clear-playback flag. The builder creates a session manager from the first
 * DrmTodayConfiguration it receives and hands it to every audio and video renderer it builds
 * later. Static helpers clear cached licenses and choose a storage directory.
 */
package com.branovex.sdk.oma;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.network.UserAgent;
import com.branovex.android.player.AudioCapabilitiesManager;
import com.branovex.android.player.AudioTrackListener;
import com.branovex.android.player.CLLibraryLoader;
import com.branovex.android.player.DefaultMediaCodecSelector;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.android.player.VideoTrackListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.io.File;

public class OmaPlugin extends Plugin {

    public static int HTTP_CONNECTION_TIMEOUT_MS = 5000;

    private static final String TAG = OmaPlugin.class.getSimpleName();

    /**
     * Consulted only when no DrmConfiguration is supplied: it decides whether this plugin claims
     * unencrypted audio and video tracks. It is fixed at construction.
     */
    private final boolean allowClearPlayback;


    public OmaPlugin() {
        // The no-argument form rejects streams that arrive without a DRM configuration.
        this(false);
    }

    public OmaPlugin(boolean allowClearPlayback) {
        this.allowClearPlayback = allowClearPlayback;
    }

    @Override
    protected void register() {
        // Registers the renderer factory, the Oma DRM type, the native library under the name
        // "omaplugin" and a user-agent entry, then logs the registration.
        PlayerSDK.register(new OmaTrackRendererPlugin());
        PlayerSDK.register(Drm.Oma);
        CLLibraryLoader.register("omaplugin");
        UserAgent.register("Oma", "Universal");

        Log.i(TAG, "Registered OMA Plugin version 4.2.2 with keys for: Universal");
    }

    /**
     * Removes all cached licenses.
     */
    public static void deleteLocalLicenses() {
        // The manager is built with no configuration and no controller. It serves only to reach
        // its cache-clearing method, so no playback session is involved.
        OmaDrmSessionManager drmSessionManager = new OmaDrmSessionManager(null, null);
        drmSessionManager.clearCache();
    }

    /**
     * Prefers the app-specific external files directory and falls back to the internal files
     * directory. It returns null when neither is available, so callers must handle a null path.
     */
    static String getWorkingDirectory() {
        String workingDir = null;
        File sdCard = PlayerSDK.getContext().getExternalFilesDir(null);
        if (sdCard != null) {
            workingDir = sdCard.getAbsolutePath();
        } else {
            File fileDir = PlayerSDK.getContext().getFilesDir();
            if (fileDir != null) {
                workingDir = fileDir.getAbsolutePath();
            }
        }
        return workingDir;
    }


    /**
     * Declared as an inner, non-static class so its builders can read allowClearPlayback from the
     * enclosing plugin. Each call to create returns a new Builder, and each Builder has its own
     * session manager.
     */
    private class OmaTrackRendererPlugin implements TrackRendererPlugin {

        @NonNull
        @Override
        public TrackRendererBuilder create() {
            return new Builder();
        }

        class Builder implements TrackRendererBuilder {

            /**
             * Stays null for clear playback and for configurations that are not a
             * DrmTodayConfiguration. Once set, the same manager is shared by this builder's audio
             * and video renderers.
             */
            private OmaDrmSessionManager drmSessionManager;

            @Override
            public boolean isTypeSupported(@NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
                if (!(type == Type.Audio || type == Type.Video)) {
                    return false;
                }

                // Audio is checked against audioDrm and video against drm. For example, with drm =
                // Oma and audioDrm set to a different scheme, video is claimed and audio is
                // rejected.
                if (drmConfiguration != null) {
                    if (type == Type.Audio) {
                        return drmConfiguration.audioDrm == Drm.Oma;
                    }
                    return drmConfiguration.drm == Drm.Oma;
                }
                return allowClearPlayback;
            }

            @Override
            public boolean isDefault() {
                return true;
            }

            @Nullable
            @Override
            public RendererCapabilities getRendererCapabilities(@NonNull Context context, @NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
                // Builds a throwaway renderer with the default codec selector and no session
                // manager, handler or listener, only to expose its capabilities. Unsupported types
                // yield null.
                if (isTypeSupported(type, drmConfiguration)) {
                    switch (type) {
                        case Audio:
                            return createAudioRenderer(context, new DefaultMediaCodecSelector(), null, drmConfiguration, null, null);
                        case Video:
                            return createVideoRenderer(context, new DefaultMediaCodecSelector(), null, drmConfiguration, null, null);
                    }
                }
                return null;
            }

            @Nullable
            @Override
            public TrackRendererContainer createRenderer(@NonNull Type type, @NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException {
                if (isTypeSupported(type, drmConfiguration)) {
                    // The manager is created once per builder. Later calls reuse it even if they
                    // pass a different configuration. A configuration of any other type leaves it
                    // null, and the renderers then run without a session manager.
                    if (drmSessionManager == null && drmConfiguration != null) {
                        if (drmConfiguration instanceof DrmTodayConfiguration) {
                            drmSessionManager = new OmaDrmSessionManager((DrmTodayConfiguration) drmConfiguration, playerController);
                        }
                    }
                    switch (type) {
                        case Audio:
                            // Audio renderers take the controller's context, codec selector and
                            // main handler, plus a listener that forwards to the player's
                            // listeners. The second container argument is left null.
                            return new TrackRendererContainer(createAudioRenderer(playerController.getContext(),
                                    playerController.getMediaCodecSelector(), drmSessionManager, drmConfiguration,
                                    playerController.getMainHandler(), new AudioTrackListener(playerController.getPlayerListeners())),
                                    null);
                        case Video:
                            return new TrackRendererContainer(createVideoRenderer(playerController.getContext(),
                                    playerController.getMediaCodecSelector(), drmSessionManager, drmConfiguration,
                                    playerController.getMainHandler(),
                                    new VideoTrackListener(playerController.getPlayerListeners())), null);
                    }
                }

                // Returned for track types, or DRM setups, that isTypeSupported rejects.
                return null;
            }

            @NonNull
            private BaseRenderer createAudioRenderer(@NonNull Context context,
                                                     @NonNull MediaCodecSelector mediaCodecSelector,
                                                     @Nullable OmaDrmSessionManager drmSessionManager,
                                                     @Nullable DrmConfiguration drmConfiguration,
                                                     @Nullable Handler eventHandler,
                                                     @Nullable AudioTrackListener eventListener) {
                // Clear samples may play without keys when there is no configuration or when the
                // configuration sets playClearSamplesWithoutKeys. Audio is routed to STREAM_MUSIC
                // using the device's current audio capabilities.
                return new OmaMediaAudioTrackRenderer(
                        mediaCodecSelector, drmSessionManager,
                        drmConfiguration == null || drmConfiguration.playClearSamplesWithoutKeys, eventHandler, eventListener,
                        AudioCapabilitiesManager.getInstance(context).getAudioCapabilities(), AudioManager.STREAM_MUSIC);
            }

            @NonNull
            private BaseRenderer createVideoRenderer(@NonNull Context context,
                                                     @NonNull MediaCodecSelector mediaCodecSelector,
                                                     @Nullable OmaDrmSessionManager drmSessionManager,
                                                     @Nullable DrmConfiguration drmConfiguration,
                                                     @Nullable Handler eventHandler,
                                                     @Nullable VideoTrackListener eventListener) {
                // Video scales to fit the surface and follows the same clear-sample rule as audio.
                return new OmaMediaVideoTrackRenderer(
                        context, mediaCodecSelector, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, drmSessionManager,
                        drmConfiguration == null || drmConfiguration.playClearSamplesWithoutKeys, eventHandler, eventListener, 50);
            }
        }
    }

}
