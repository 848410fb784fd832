/*
 * Player plugin for Smooth Streaming content. It declares the content type it serves and reports
 * renderer capabilities. It also builds the ExoPlayer SsMediaSource and the video, audio and
 * subtitle renderers through BasePlayerModelBuilder. Manifest and segment loads go through the
 * controller's modifier-aware data source factories. Retry counters, live delay, the event handler
 * and the listener all come from the PlayerController passed in. DRM init data comes from
 * SmoothStreamingDrmInitDataProvider, which reads the same manifest format.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.Request;
import com.branovex.android.SdkConsts;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
class SmoothStreamingPlayerPlugin implements PlayerPlugin {

    private static final String TAG = "SsPlayerPlugin";

    @SuppressWarnings("all")
    @Override
    public boolean isFormatSupported(int contentType, @Nullable DrmConfiguration drmConfiguration) {
        // Only the content type is checked; the DRM configuration is ignored here, so DRM support
        // is decided by the renderer builders.
        return contentType == SdkConsts.CONTENT_TYPE_SMOOTHSTREAMING;
    }

    @Override
    @Nullable
    public RendererCapabilities[] getRendererCapabilities(@NonNull Context context, @Nullable DrmConfiguration drmConfiguration) {
        BasePlayerModelBuilder mediaCodecTrackRendererBuilder = new BasePlayerModelBuilder();
        RendererCapabilities[] rendererCapabilities = null;
        List<RendererCapabilities> capabilities = new ArrayList<>();
        // Video, Audio and Subtitle are queried in that order, and a type with no capabilities is
        // logged and skipped. The array can therefore be shorter than three, and positions are not
        // fixed per type: with no audio capability the result is [video, subtitle].
        RendererCapabilities capability = mediaCodecTrackRendererBuilder.getRendererCapabilities(context, TrackRendererPlugin.Type.Video, drmConfiguration);
        if (capability != null) {
            capabilities.add(capability);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Video);
        }
        capability = mediaCodecTrackRendererBuilder.getRendererCapabilities(context, TrackRendererPlugin.Type.Audio, drmConfiguration);
        if (capability != null) {
            capabilities.add(capability);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Audio);
        }
        capability = mediaCodecTrackRendererBuilder.getRendererCapabilities(context, TrackRendererPlugin.Type.Subtitle, drmConfiguration);
        if (capability != null) {
            capabilities.add(capability);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Subtitle);
        }
        // Returns null rather than an empty array when no type had capabilities.
        if (!capabilities.isEmpty()) {
            rendererCapabilities = capabilities.toArray(new RendererCapabilities[capabilities.size()]);
        }

        return rendererCapabilities;
    }

    @Nullable
    @Override
    public DrmInitDataProvider createDrmInitDataProvider() {
        return new SmoothStreamingDrmInitDataProvider();
    }

    @NonNull
    @Override
    @SuppressWarnings("all")
    public MediaSource createMediaSource(@NonNull String manifestUrl, @NonNull PlayerController playerController) {
        // Segments and manifest use factories made with different data types, DATA_TYPE_SEGMENT
        // and DATA_TYPE_MANIFEST, so request modifiers can tell the two kinds of load apart.
        SsChunkSource.Factory chunkSourceFactory = new DefaultSsChunkSource.Factory(playerController.getModifierDataSourceFactory(Request.DATA_TYPE_SEGMENT));
        SsMediaSource.Factory builder = new SsMediaSource.Factory(chunkSourceFactory, playerController
                .getModifierDataSourceFactory(Request.DATA_TYPE_MANIFEST));
        // Manifest and segment loads each get their own retry counter from the network
        // configuration.
        builder.setManifestRetryCounter(playerController.getNetworkConfiguration()
                .manifestRetryConfiguration.toCounter());
        builder.setSegmentsRetryCounter(playerController.getNetworkConfiguration().segmentsRetryConfiguration.toCounter());
        // The controller's live edge latency sets how far behind the live edge playback starts.
        builder.setLivePresentationDelayMs(playerController.getLiveEdgeLatency());
        // Load events are delivered on the controller's main handler to a
        // ChunkSampleSourceListener bound to the same controller.
        return builder.createMediaSource(Uri.parse(manifestUrl), playerController.getMainHandler(), new ChunkSampleSourceListener(playerController));
    }

    @NonNull
    @Override
    @SuppressWarnings("unused")
    public List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(@NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException {
        // A new builder is made per call, as in getRendererCapabilities, so no renderer state is
        // shared between the two methods.
        BasePlayerModelBuilder mediaCodecTrackRendererBuilder = new BasePlayerModelBuilder();
        List<TrackRendererPlugin.TrackRendererContainer> renderers = new ArrayList<>();
        // The list always holds three entries in the fixed order Video, Audio, Subtitle; an
        // exception from any createRenderer call aborts the whole list.
        renderers.add(mediaCodecTrackRendererBuilder.createRenderer(
                playerController,
                drmConfiguration,
                TrackRendererPlugin.Type.Video
        ));
        renderers.add(mediaCodecTrackRendererBuilder.createRenderer(
                playerController,
                drmConfiguration,
                TrackRendererPlugin.Type.Audio
        ));
        renderers.add(mediaCodecTrackRendererBuilder.createRenderer(
                playerController,
                drmConfiguration,
                TrackRendererPlugin.Type.Subtitle
        ));

        return renderers;
    }
}
