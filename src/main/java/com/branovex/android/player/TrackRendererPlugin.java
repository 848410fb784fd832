/*
 * Plugin contract for making renderers. create() returns a TrackRendererBuilder, which says
 * whether it handles a renderer Type under a DrmConfiguration. The builder also reports
 * RendererCapabilities and builds the renderer, wrapping it with an optional view id in a
 * TrackRendererContainer.
 */
package com.branovex.android.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.RendererCapabilities;

/**
 * An interface that handles the creation of track {@link BaseRenderer}
 */
public interface TrackRendererPlugin {

    /**
     * Pairs a built renderer with the id of the view it is tied to, if any.
     */
    final class TrackRendererContainer {
        @NonNull
        public final BaseRenderer renderer;
        @Nullable
        public final Integer viewId;

        public TrackRendererContainer(@NonNull BaseRenderer renderer, @Nullable Integer viewId) {
            this.renderer = renderer;
            this.viewId = viewId;
        }
    }

    enum Type {
        /**
         * Video renderer
         */
        Video,

        /**
         * Audio renderer
         */
        Audio,

        /**
         * Subtitle renderer
         */
        Subtitle,

        /**
         * Override for DTS Decoder
         */
        DtsAudio,

        /**
         * Other media track types
         */
        Other
    }

    /**
     * Each method receives the renderer Type, so one builder can serve several track types.
     */
    interface TrackRendererBuilder {

        /**
         * The DRM configuration may be null, which stands for content without a configuration.
         */
        boolean isTypeSupported(@NonNull Type type, @Nullable DrmConfiguration drmConfiguration);

        boolean isDefault();

        /**
         * May return null as well as throw, so callers must handle both outcomes.
         */
        @Nullable TrackRendererContainer createRenderer(@NonNull Type trackRendererType,
                                                        @NonNull PlayerController playerController,
                                                        @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException;

        /**
         * May return null when the builder can report no capabilities for the type.
         */
        @Nullable
        RendererCapabilities getRendererCapabilities(@NonNull Context context,
                                                     @NonNull Type trackRendererType,
                                                     @Nullable DrmConfiguration drmConfiguration);

    }

    @NonNull
    TrackRendererBuilder create();

}
