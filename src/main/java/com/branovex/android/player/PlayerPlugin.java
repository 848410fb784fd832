package com.branovex.android.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;

/**
 * Interface that needs to be implemented by all player plugins.
 * <p>
 * Use {@link #getRendererCapabilities(Context, DrmConfiguration)} to provide the capabilities of the
 * renderers of your plugin. Use {@link #isFormatSupported(int, DrmConfiguration)} to get the capabilities
 * of your plugin to play a certain format. Use {@link #createRendererContainers(PlayerController, DrmConfiguration)} to
 * create the actual renderers as needed by the player.
 * <p>
 * Furthermore a plugin may provide a custom {@link MediaSource} via {@link #createMediaSource(String, PlayerController)}.
 */
public interface PlayerPlugin {

    /**
     * Detect whether the given track type can be handled by this plugin.
     *
     * @param trackType  The track type.
     * @param dataSource The DRM configuration or null.
     * @return true, if the plugin can handle the given track type.
     */
    boolean isFormatSupported(int trackType, @Nullable DrmConfiguration dataSource);

    /**
     * Create the renderer containers that provide the {@link com.google.android.exoplayer2.Renderer} used for actual playback.
     *
     * @param playerController The playerController so you can query the player for needed data/status.
     * @param drmConfiguration The DRM configuration or null
     * @return The created renderer containers.
     */
    @NonNull
    List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(@NonNull PlayerController playerController,
                                                                              @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException;

    /**
     * Capabilities of the renderers this plugin would create for the given DRM configuration. May
     * return null, and the configuration may be null.
     */
    @Nullable
    RendererCapabilities[] getRendererCapabilities(@NonNull Context context, @Nullable DrmConfiguration drmConfig);

    /**
     * Creates a media source for the actual data
     *
     * @param url              The URL for the asset to play
     * @param playerController The playerController so you can query the player for needed data/status.
     * @return A compatible media source
     */
    @NonNull
    MediaSource createMediaSource(@NonNull String url, @NonNull PlayerController playerController);

    /**
     * Returns the loader for DRM init data, or null when this plugin offers none.
     */
    @Nullable
    DrmInitDataProvider createDrmInitDataProvider();

    interface DrmInitDataProvider {
        /**
         * Loads the DRM init data for url, fetching through dataSourceFactory. It is declared to
         * throw any Exception, so callers must catch broadly.
         */
        @NonNull
        DrmInitDataContainer loadDrmInitData(@NonNull String url, boolean logStats, @NonNull DataSourceFactory dataSourceFactory) throws Exception;
    }
}
