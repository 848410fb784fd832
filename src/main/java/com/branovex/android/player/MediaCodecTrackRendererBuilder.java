/*
 * Builds ExoPlayer MediaCodec audio and video renderers for the track renderer plugin system,
 * while subclasses decide which types and DRM setups they support and how DRM session managers are
 * made. There are two paths, and both first ask isTypeSupported and return null on a refusal.
 * getRendererCapabilities builds a throwaway renderer with a default codec selector, a placeholder
 * session manager and no handler or listener, only so its capabilities can be queried.
 * createRenderer builds the real renderer, wired to the controller's context, codec selector, main
 * handler and player listeners, and wraps it in a container.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

abstract class MediaCodecTrackRendererBuilder implements TrackRendererPlugin.TrackRendererBuilder {

    @NonNull
    private BaseRenderer createAudioRenderer(@NonNull Context context, @NonNull MediaCodecSelector mediaCodecSelector,
                                             @Nullable DrmSessionManager<FrameworkMediaCrypto> sessionManager, @Nullable DrmConfiguration drmConfig, @Nullable Handler handler,
                                             @Nullable AudioRendererEventListener audioRendererEventListener) {
        // Clear samples play without keys when there is no DRM config at all, or when the config's
        // playClearSamplesWithoutKeys flag allows it. Audio capabilities come from the
        // AudioCapabilitiesManager instance for this context.
        return new MediaCodecAudioRenderer(
                context,
                mediaCodecSelector,
                sessionManager,
                drmConfig == null || drmConfig.playClearSamplesWithoutKeys,
                handler,
                audioRendererEventListener,
                AudioCapabilitiesManager.getInstance(context).getAudioCapabilities());
    }

    /**
     * Session manager used only for capability queries. It reports that every session can be
     * acquired, but it hands back null instead of a session and ignores releases.
     */
    private class DummyDrmSessionManager implements DrmSessionManager<FrameworkMediaCrypto>
    {
        @Override
        public boolean canAcquireSession(DrmInitData drmInitData) {
            return true;
        }

        @Override
        public DrmSession<FrameworkMediaCrypto> acquireSession(Looper playbackLooper, DrmInitData drmInitData) {
            return null;
        }

        @Override
        public void releaseSession(DrmSession<FrameworkMediaCrypto> drmSession) {

        }
    }

    @NonNull
    private BaseRenderer createVideoRenderer(@NonNull Context context, @NonNull MediaCodecSelector mediaCodecSelector,
                                             @Nullable DrmSessionManager<FrameworkMediaCrypto> sessionManager, @Nullable DrmConfiguration drmConfig,
                                             @Nullable Handler handler, @Nullable VideoRendererEventListener videoRendererEventListener) {
        // Uses the same clear-sample rule as the audio path. The two numeric arguments are fixed
        // here and are not taken from the DRM config or the controller.
        return new ExtendedMediaCodecVideoTrackRenderer(
                context,
                mediaCodecSelector,
                5000L,
                sessionManager,
                drmConfig == null || drmConfig.playClearSamplesWithoutKeys,
                handler,
                videoRendererEventListener,
                50);
    }

    /**
     * Throws if the device runs an Android API level below the given minimum.
     */
    void checkApiLevel(int expectedMinimumApi) throws BranovexPlayerException {
        // For example, a minimum of 21 on a device reporting 19 throws an error-severity
        // TYPE_API_MISMATCH exception with the message "Expected Android API 21 but found 19" and
        // a null cause. Nothing in this class calls it; it is there for subclasses.
        if (Build.VERSION.SDK_INT < expectedMinimumApi) {
            throw new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_API_MISMATCH, "Expected " +
                    "Android API " +
                    expectedMinimumApi + " but " +
                    "found " + android.os.Build.VERSION.SDK_INT, null);
        }
    }

    @Override
    @Nullable
    public RendererCapabilities getRendererCapabilities(@NonNull Context context, @NonNull TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfiguration) {
        // The renderer built here is returned directly as the RendererCapabilities object. It is
        // never wired to a handler or listener, so it produces no events.
        if (isTypeSupported(type, drmConfiguration)) {
            switch (type) {
                case Audio:
                    return createAudioRenderer(context, new DefaultMediaCodecSelector(), new DummyDrmSessionManager(), drmConfiguration, null, null);
                case Video:
                    return createVideoRenderer(context, new DefaultMediaCodecSelector(), new DummyDrmSessionManager(), drmConfiguration, null, null);
            }
        }
        // Reached for unsupported type and DRM combinations, and also for any supported type other
        // than Audio or Video.
        return null;
    }

    /**
     * Called exactly once per createRenderer call, before the type switch, for every supported
     * type. It may throw to abort renderer creation. The raw-typed result is passed straight into
     * the renderer constructors.
     */
    protected abstract DrmSessionManager createSessionManager
            (@NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration, TrackRendererPlugin.Type type) throws BranovexPlayerException;

    @Nullable
    @Override
    public TrackRendererPlugin.TrackRendererContainer createRenderer(@NonNull TrackRendererPlugin.Type type, @NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException
    {
        if (isTypeSupported(type, drmConfiguration)) {
            DrmSessionManager sessionManager = createSessionManager(playerController, drmConfiguration, type);
            switch (type) {
                case Audio:
                    // The container's second argument is always null on both the audio and the
                    // video path.
                    return new TrackRendererPlugin.TrackRendererContainer(createAudioRenderer(
                            playerController.getContext(),
                            playerController.getMediaCodecSelector(),
                            sessionManager,
                            drmConfiguration,
                            playerController.getMainHandler(),
                            new AudioTrackListener(playerController.getPlayerListeners())), null);
                case Video:
                    return new TrackRendererPlugin.TrackRendererContainer(createVideoRenderer(
                            playerController.getContext(),
                            playerController.getMediaCodecSelector(),
                            sessionManager,
                            drmConfiguration,
                            playerController.getMainHandler(),
                            new VideoTrackListener(playerController.getPlayerListeners
                                    ())), null);
            }
        }
        return null;
    }

    @Override
    public abstract boolean isTypeSupported(@NonNull TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfiguration);

    @Override
    public abstract boolean isDefault();
}
