/*
 * Supplies the default renderer builder for unencrypted audio and video tracks. The builder
 * accepts a track type only when it is Audio or Video and no DRM configuration is given, and both
 * getRendererCapabilities and createRenderer check this before building anything. Capabilities
 * come from a bare renderer built with a fresh DefaultMediaCodecSelector and no event handler or
 * listener. createRenderer instead wires in the controller's context, codec selector and main
 * handler, plus a listener that passes renderer events to the player listeners.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * The implementation for clear tracks.
 */
public class ClearTrackRendererPlugin implements TrackRendererPlugin {

    @NonNull
    @Override
    public TrackRendererBuilder create() {
        return new Builder();
    }

    class Builder implements TrackRendererBuilder {

        @Override
        public boolean isTypeSupported(@NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
            // A non-null DrmConfiguration makes even Audio and Video unsupported; every other type
            // is unsupported regardless of DRM.
            if (type == Type.Audio || type == Type.Video) {
                return drmConfiguration == null;
            }
            return false;
        }

        @Override
        public boolean isDefault() {
            return true;
        }

        @Override
        @Nullable
        public RendererCapabilities getRendererCapabilities(@NonNull Context context, @NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
            if (isTypeSupported(type, drmConfiguration)) {
                // Only Audio and Video can pass isTypeSupported, so the switch covers every
                // accepted type and the trailing null is reached only for rejected ones.
                switch (type) {
                    case Audio:
                        return createAudioRenderer(context, new DefaultMediaCodecSelector(), null, null);
                    case Video:
                        return createVideoRenderer(context, new DefaultMediaCodecSelector(), null, null);
                }
            }
            return null;
        }

        @Override
        @Nullable
        public TrackRendererContainer createRenderer(@NonNull Type type, @NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration) {
            if (isTypeSupported(type, drmConfiguration)) {
                switch (type) {
                    case Audio:
                        // Both renderers get the controller's main handler, so their listener
                        // callbacks run on that handler's thread.
                        return new TrackRendererContainer(createAudioRenderer(
                            playerController.getContext(),
                            playerController.getMediaCodecSelector(),
                            playerController.getMainHandler(),
                            new AudioTrackListener(playerController.getPlayerListeners())), null);
                    case Video:
                        return new TrackRendererContainer(createVideoRenderer(
                            playerController.getContext(),
                            playerController.getMediaCodecSelector(),
                            playerController.getMainHandler(),
                            new VideoTrackListener(playerController.getPlayerListeners())), null);
                }
            }
            return null;
        }

        @NonNull
        private BaseRenderer createAudioRenderer(@NonNull Context context,
                                                 @NonNull MediaCodecSelector mediaCodecSelector,
                                                 @Nullable Handler eventHandler,
                                                 @Nullable AudioRendererEventListener eventListener) {
            // The arguments follow MediaCodecAudioRenderer's constructor: no DRM session manager,
            // clear samples allowed to play without keys, and the audio capabilities from the
            // AudioCapabilitiesManager instance for this context.
            return new MediaCodecAudioRenderer(
                context,
                mediaCodecSelector,
                null,
                true,
                eventHandler,
                eventListener,
                AudioCapabilitiesManager.getInstance(context).getAudioCapabilities());
        }

        @NonNull
        private BaseRenderer createVideoRenderer(@NonNull Context context,
                                                 @NonNull MediaCodecSelector mediaCodecSelector,
                                                 @Nullable Handler eventHandler,
                                                 @Nullable VideoRendererEventListener eventListener) {
            // The constants 5000L and 50 and the null and true arguments are handed to
            // ExtendedMediaCodecVideoTrackRenderer unchanged, so their meaning is defined by that
            // class.
            return new ExtendedMediaCodecVideoTrackRenderer(
                context,
                mediaCodecSelector,
                5000L,
                null,
                true,
                eventHandler,
                eventListener,
                50);
        }

    }
}
