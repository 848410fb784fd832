/*
 * Wires subtitle support into the player SDK when the plugin is registered: it registers a
 * controller plugin, a track renderer plugin and a view plugin, adds a native library name to the
 * loader, and installs a subtitle preview builder. The controller plugin gives each
 * PlayerController a SubtitlesPluginComponent. The view plugin supplies the subtitles view
 * component. When the player asks for a renderer, the track renderer plugin builds a
 * SubtitlesTrackRenderer bound to that view and component. createRenderer requires the component
 * to already exist in the controller, so the controller plugin must have run for that controller
 * first.
 */
package com.branovex.sdk.subtitles;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.CLLibraryLoader;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.player.PlayerViewPlugin;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.android.player.VisualComponentProxy;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.RendererCapabilities;

/**
 * This plugin enables the SubtitlesView which allows you to show text tracks as subtitles or
 * captions over your video.
 */
public class SubtitlesPlugin extends Plugin {
    private static final String TAG = "SubtitlesPlugin";

    /**
     * createRenderer uses this id to fetch the subtitles view from the PlayerController, and
     * SubtitlesTrackRenderer looks up the same resource id when component views change.
     */
    @IdRes
    public static final int SUBTITLES_VIEW_ID = R.id.presto_branovex_subtitles_view;

    /**
     * Defaults to true and is read on every isTypeSupported call. Changing it affects only later
     * renderer queries, not renderers that already exist.
     */
    private boolean enabled = true;

    @Override
    protected void register() {
        final SubtitlesPlayerControllerPlugin subtitlesPlayerControllerPlugin = new SubtitlesPlayerControllerPlugin();
        PlayerSDK.register(subtitlesPlayerControllerPlugin);
        PlayerSDK.register(new SubtitlesTrackRendererPlugin());
        PlayerSDK.register(new SubtitlesPlayerViewPlugin(this));
        CLLibraryLoader.register("subtitlesplugin");
        // This is a static SDK field, so whichever registration assigns it last wins.
        PlayerSDK.SUBTITLE_PREVIEW_BUILDER = new BranovexSubtitlesPreviewBuilder();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * If false then the {@link SubtitlesPlugin} will not declare any subtitle renderers and will
     * therefore be ignored by the PlayerSDK.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A non-static inner class, so its Builder can call the outer isEnabled().
     */
    private class SubtitlesTrackRendererPlugin implements TrackRendererPlugin {

        @Override
        public
        @NonNull
        TrackRendererBuilder create() {
            return new Builder();
        }

        class Builder implements TrackRendererBuilder {

            @Override
            public boolean isTypeSupported(@NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
                // Only the Subtitle type is claimed, and only while enabled; the DRM configuration
                // plays no part in the decision.
                return isEnabled() && type == Type.Subtitle;
            }

            @Override
            public boolean isDefault() {
                return true;
            }

            @Override
            public
            @Nullable
            RendererCapabilities getRendererCapabilities(@NonNull Context context, @NonNull Type videoSubtitle, @Nullable DrmConfiguration drmConfiguration) {
                // Returns the shared static capabilities object, so every supported query gets the
                // same instance. It returns null both when the plugin is disabled and for
                // non-subtitle types.
                return isTypeSupported(videoSubtitle, drmConfiguration) ? SubtitlesTrackRenderer.RENDERER_CAPABILITIES : null;
            }

            @Override
            @Nullable
            public TrackRendererContainer createRenderer(@NonNull final Type type, @NonNull final PlayerController player, @Nullable final DrmConfiguration drmConfiguration) throws BranovexPlayerException {
                // Returning null tells the caller this builder declines the type.
                if (!isTypeSupported(type, drmConfiguration)) {
                    return null;
                }

                // The cast throws ClassCastException if a view of another class is registered
                // under this id.
                SubtitlesView view = ((SubtitlesView) player.getComponentView(SUBTITLES_VIEW_ID));
                SubtitlesPluginComponent pluginComponent = player.getComponent(SubtitlesPluginComponent.class);
                // The component comes from SubtitlesPlayerControllerPlugin.create. Without it the
                // renderer could not be told about later view changes, so creation fails with an
                // exception instead.
                if (pluginComponent == null) {
                    throw new IllegalStateException("SubtitlesPluginComponent not found in PlayerController");
                }
                // The renderer's handler runs on the player's main looper.
                final SubtitlesTrackRenderer renderer = new SubtitlesTrackRenderer(view, player.getMainHandler().getLooper(), player);
                // Makes the renderer the component's view listener, so it can re-fetch and swap
                // the subtitles view when component views change.
                pluginComponent.setComponentViewListener(renderer);
                return new TrackRendererContainer(renderer, null);
            }
        }
    }

    /**
     * id() returns this class, which is the same key createRenderer passes to player.getComponent.
     */
    private static class SubtitlesPluginComponent extends VisualComponentProxy {
        @Override
        public @NonNull Class id() {
            return SubtitlesPluginComponent.class;
        }
    }


    /**
     * Keeps the plugin so that each created view component is constructed with it.
     */
    private static class SubtitlesPlayerViewPlugin implements PlayerViewPlugin {

        @NonNull
        private SubtitlesPlugin subtitlesPlugin;

        public SubtitlesPlayerViewPlugin(@NonNull SubtitlesPlugin subtitlesPlugin) {
            this.subtitlesPlugin = subtitlesPlugin;
        }

        @Nullable
        @Override
        public PlayerViewComponent create() {
            return new SubtitlesViewComponentImpl(subtitlesPlugin);
        }

        @Override
        public String toString() {
            return "SubtitleViewComponent";
        }
    }

    private static class SubtitlesPlayerControllerPlugin implements PlayerControllerPlugin {
        private SubtitlesPluginComponent subtitlesPluginComponent = null;

        @Override
        @Nullable
        public Component create(PlayerController controller) {
            // Each call builds a fresh component and overwrites the stored field, so the field
            // holds only the most recently created one.
            subtitlesPluginComponent = new SubtitlesPluginComponent();
            return subtitlesPluginComponent;
        }
    }
}
