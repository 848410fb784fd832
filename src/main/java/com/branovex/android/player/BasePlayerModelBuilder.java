/*
 * Finds a renderer builder for a playback type and optional DRM setup, and uses it to create
 * renderers or report renderer capabilities. The candidate builders come from the plugins
 * registered with PlayerSDK, one per plugin, created on first use and cached in this instance.
 * Selection prefers a builder marked as default; creation failures, or having no matching builder,
 * surface as BranovexPlayerException.
 */
package com.branovex.android.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.TrackRendererPlugin.TrackRendererBuilder;
import com.branovex.android.player.TrackRendererPlugin.TrackRendererContainer;
import com.branovex.android.player.TrackRendererPlugin.Type;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.RendererCapabilities;

import java.util.ArrayList;
import java.util.List;

public class BasePlayerModelBuilder {
    
    private static final String TAG = "BasePlayerModelBuilder";

    @Nullable
    private List<TrackRendererBuilder> trackRendererBuilders;


    @Nullable
    public RendererCapabilities getRendererCapabilities(@NonNull final Context context, Type type, @Nullable final DrmConfiguration drmConfiguration)
    {
        // Stays null when no builder supports the type and DRM configuration, so callers must
        // handle a null result.
        RendererCapabilities rendererCapabilities = null;
        final TrackRendererBuilder builder = getTrackRendererBuilder(type, drmConfiguration);
        if (builder != null) {
            rendererCapabilities = builder.getRendererCapabilities(context, type, drmConfiguration);
        }
        return rendererCapabilities;
    }

    @NonNull
    protected TrackRendererContainer createRenderer(@NonNull final PlayerController playerController, @Nullable final DrmConfiguration drmConfiguration, Type type) throws BranovexPlayerException {
        TrackRendererContainer trackRenderer = null;
        final TrackRendererBuilder builder = getTrackRendererBuilder(type, drmConfiguration);

        if (builder != null) {
            // A builder that throws is logged and its exception is passed on to the caller.
            try {
                trackRenderer = builder.createRenderer(type, playerController, drmConfiguration);
            }
            catch (BranovexPlayerException e) {
                Log.w(TAG, "Unable to create track renderer for builder " + builder + " with drm configuration " + drmConfiguration + ": " + e.getMessage(), e);
                throw e;
            }
        }

        // Reached both when no builder matched and when the chosen builder returned null; either
        // way the caller gets a TYPE_NO_RENDERER_FOUND error whose message mentions the DRM
        // configuration only if one was given.
        if (trackRenderer == null) {
            final String msg;
            if (drmConfiguration == null) {
                msg = "No builder to playback type " + type + " was found!";
            }
            else {
                msg = "No builder to playback type " + type + " with DRM configuration " + drmConfiguration + " was found!";
            }
            throw new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_NO_RENDERER_FOUND, msg, null);
        }

        return trackRenderer;
    }

    @Nullable
    protected TrackRendererBuilder getTrackRendererBuilder(Type type, @Nullable final DrmConfiguration drmConfiguration) {
        // Ends up holding the last supporting builder in list order, default or not, and is used
        // only as the fallback.
        TrackRendererBuilder nonDefaultBuilder = null;
        TrackRendererBuilder defaultBuilder = null;
        for (final TrackRendererBuilder builder : getTrackRendererBuilders()) {
            if (builder.isTypeSupported(type, drmConfiguration)) {
                nonDefaultBuilder = builder;
                if (builder.isDefault()) {
                    defaultBuilder = builder;
                }
            }
        }
        // The last supporting builder flagged default wins, otherwise the last supporting one.
        // Example: with A (supports, default) then B (supports, not default) the result is A; if
        // neither is default it is B; if none supports the type it is null.
        return defaultBuilder != null ? defaultBuilder : nonDefaultBuilder;
    }

    @NonNull
    protected List<TrackRendererBuilder> getTrackRendererBuilders() {
        // Built once: later calls reuse this list and do not ask PlayerSDK again, so plugins added
        // after the first call are not seen by this instance.
        if (trackRendererBuilders == null) {
            trackRendererBuilders = new ArrayList<>();
            for (TrackRendererPlugin plugin : PlayerSDK.getTrackRendererPlugins()) {
                trackRendererBuilders.add(plugin.create());
            }
        }
        return trackRendererBuilders;
    }
}
