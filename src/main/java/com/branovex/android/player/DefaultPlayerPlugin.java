/*
 * Reports which content types it can play and collects video, audio and subtitle renderer
 * capabilities and containers in one fixed order through the inherited builder methods. It also
 * builds the ExoPlayer media source that matches the content type in the controller's player
 * configuration. Each media source is wired to the controller's data source factories, retry
 * configuration, live edge latency, main handler and listeners. Creating an instance also calls
 * PlayerSDK.register for several builders and a plugin, so each new instance registers them again.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.Request;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.sdk.R;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.RetryCounter;

import java.util.ArrayList;
import java.util.List;

/**
 * The player plugin for DASH (content type 0), HLS (1) and progressive MP4 (3). Creating it
 * registers the built-in renderer builders (clear, Widevine, PlayReady, ExoPlayer subtitles) and
 * the Smooth Streaming plugin (2); nothing else provides them.
 */
public class DefaultPlayerPlugin extends BasePlayerModelBuilder implements PlayerPlugin {

    private static final String TAG = "DefaultPlayerPlugin";

    /**
     * The component view id of the ExoPlayer subtitle view.
     */
    public static final int EXO_SUBTITLE_VIEW_ID = R.id.exo_subtitles_view;

    /**
     * Both the capability array and the container list follow this order: video, then audio, then
     * subtitles.
     */
    private static final TrackRendererPlugin.Type[] RENDERER_TYPES = {
            TrackRendererPlugin.Type.Video, TrackRendererPlugin.Type.Audio, TrackRendererPlugin.Type.Subtitle};

    public DefaultPlayerPlugin() {
        PlayerSDK.register(new ClearTrackRendererPlugin());
        // The casts give the constructor references a functional target type, so each becomes a
        // TrackRendererPlugin that creates a new builder.
        PlayerSDK.register((TrackRendererPlugin) WidevineTrackRendererBuilder::new);
        PlayerSDK.register((TrackRendererPlugin) PlayreadyTrackRendererBuilder::new);
        PlayerSDK.register(new ExoSubtitlesRendererPlugin());
        PlayerSDK.register(new SmoothStreamingPlayerPlugin());
    }

    @Override
    public boolean isFormatSupported(int contentType, @Nullable DrmConfiguration drmConfiguration) {
        // Only the content type is checked; the DRM configuration is ignored, so a DASH stream
        // counts as supported whatever its DRM.
        return contentType == SdkConsts.CONTENT_TYPE_DASH || contentType == SdkConsts.CONTENT_TYPE_HLS || contentType == SdkConsts.CONTENT_TYPE_MP4;
    }

    /**
     * Video, audio and subtitle capabilities, in that order, leaving out the types no builder
     * supports; null when none does.
     */
    @Nullable
    @Override
    public RendererCapabilities[] getRendererCapabilities(@NonNull Context context,
                                                          @Nullable DrmConfiguration drmConfiguration) {
        // Skipped types shift the later entries: with no video capability, audio lands at index 0
        // and subtitles at index 1, so an index alone does not identify a type.
        List<RendererCapabilities> capabilities = new ArrayList<>();
        for (TrackRendererPlugin.Type type : RENDERER_TYPES) {
            RendererCapabilities capability = getRendererCapabilities(context, type, drmConfiguration);
            if (capability != null) {
                capabilities.add(capability);
            } else {
                Log.w(TAG, "No renderer capabilities for type " + type);
            }
        }
        // An empty result becomes null rather than an empty array.
        return capabilities.isEmpty() ? null : capabilities.toArray(new RendererCapabilities[0]);
    }

    @NonNull
    @Override
    public List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(
            @NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration)
            throws BranovexPlayerException {
        // Unlike the capabilities, every type adds an entry. A BranovexPlayerException from
        // createRenderer ends the loop, and no list is returned.
        List<TrackRendererPlugin.TrackRendererContainer> renderers = new ArrayList<>();
        for (TrackRendererPlugin.Type type : RENDERER_TYPES) {
            renderers.add(createRenderer(playerController, drmConfiguration, type));
        }
        return renderers;
    }

    /**
     * Manifests and MP4 files load through the request type 0 and 1 data sources, retried as the
     * controller's network configuration says; their events go to the controller's listeners.
     */
    @NonNull
    @Override
    public MediaSource createMediaSource(@NonNull String url, @NonNull PlayerController playerController) {
        Uri uri = Uri.parse(url);
        PlayerConfig config = playerController.getPlayerConfig();
        // One new counter from the manifest retry configuration goes into whichever source is
        // built below.
        RetryCounter retryCounter = playerController.getNetworkConfiguration().manifestRetryConfiguration.toCounter();
        ChunkSampleSourceListener listener = new ChunkSampleSourceListener(playerController);
        // Without a player configuration the content is treated as DASH, and its video tracks are
        // merged. Any content type other than HLS or MP4 also falls through to DASH.
        switch (config == null ? SdkConsts.CONTENT_TYPE_DASH : config.contentType) {
            case SdkConsts.CONTENT_TYPE_HLS:
                return new HlsMediaSource(uri, playerController.getModifierDataSourceFactory(Request.DATA_TYPE_MANIFEST), retryCounter,
                        playerController.getLiveEdgeLatency(), playerController.getMainHandler(), listener);
            case SdkConsts.CONTENT_TYPE_MP4:
                // A progressive file is fetched with the segment request type, while HLS and DASH
                // manifests use the manifest request type.
                return new ExtractorMediaSource(uri, playerController.getModifierDataSourceFactory(Request.DATA_TYPE_SEGMENT), retryCounter,
                        playerController.getMainHandler(), listener);
            default:
                // The parser gets the SDK-wide manifest prescan switch and the merge-video-tracks
                // setting from the configuration.
                return new DashMediaSource(uri, playerController.getModifierDataSourceFactory(Request.DATA_TYPE_MANIFEST),
                        new MPDParser(PlayerSDK.PRESCAN_DASH_MANIFESTS, config == null || config.mergeVideoTracks),
                        retryCounter, playerController.getLiveEdgeLatency(), playerController.getMainHandler(),
                        listener);
        }
    }

    @Nullable
    @Override
    public DrmInitDataProvider createDrmInitDataProvider() {
        // Each call returns a new DASH provider, whatever the content type.
        return new DashDrmInitDataProvider();
    }
}
