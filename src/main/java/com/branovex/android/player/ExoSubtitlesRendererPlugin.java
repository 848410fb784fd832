/*
 * Supplies ExoPlayer text renderers for subtitle tracks, choosing each decoder by MIME type and
 * loading it by class name at runtime. The Builder accepts only the Subtitle type. When asked for
 * a renderer, it looks up the ExoSubtitleComponent and the subtitle view on the PlayerController,
 * styles the view, and wires in an ExoTextRenderer that both receives cues and follows view
 * changes. Constructing the plugin also registers the controller plugin that creates
 * ExoSubtitleComponent, and createRenderer throws if that component is absent, so that
 * registration must happen before renderers are created.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.utils.ViewScanner;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleDecoderFactory;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.ui.SubtitleView;

import java.util.Collection;
import java.util.List;

public class ExoSubtitlesRendererPlugin implements TrackRendererPlugin {

    private static final String TAG = "DefaultSubtitles";

    /**
     * Built once per plugin and shared by every TextRenderer its builders create, including the
     * detached ones made only for capability checks.
     */
    private SubtitleDecoderFactory subtitleDecoderFactory;

    public ExoSubtitlesRendererPlugin() {
        subtitleDecoderFactory = new SubtitleDecoderFactory() {
            @Override
            public boolean supportsFormat(Format format) {
                // A format is supported exactly when its MIME type maps to a decoder class that is
                // present at runtime, which keeps supportsFormat and createDecoder consistent.
                return getDecoderClass(format.sampleMimeType) != null;
            }

            @Override
            public SubtitleDecoder createDecoder(Format format) {
                try {
                    Class<?> clazz = getDecoderClass(format.sampleMimeType);
                    if (clazz == null) {
                        throw new IllegalArgumentException("Attempted to create decoder for unsupported format");
                    }

                    // CEA-608 decoders take the MIME type and the format's accessibility channel
                    // as constructor arguments; every other mapped decoder is built with its
                    // no-argument constructor.
                    if (format.sampleMimeType.equals("application/cea-608")
                            || format.sampleMimeType.equals("application/x-mp4-cea-608")) {
                        return clazz
                                .asSubclass(SubtitleDecoder.class)
                                .getConstructor(String.class, int.class)
                                .newInstance(format.sampleMimeType, format.accessibilityChannel);
                    } else {
                        return clazz
                                .asSubclass(SubtitleDecoder.class)
                                .getConstructor()
                                .newInstance();
                    }
                } catch (Exception e) {
                    // Reflection failures and the unsupported-format case above all surface as one
                    // IllegalStateException that wraps the cause.
                    throw new IllegalStateException("Unexpected error instantiating decoder", e);
                }
            }

            private Class<?> getDecoderClass(String mimeType) {
                // A format without a sample MIME type counts as unsupported instead of failing in
                // the switch.
                if (mimeType == null) {
                    return null;
                }
                try {
                    switch (mimeType) {
                        case "text/vtt":
                            return Class.forName("com.google.android.exoplayer2.text.webvtt.WebvttDecoder");
                        case "application/ttml+xml":
                            return Class.forName("com.google.android.exoplayer2.text.ttml.RelaxedTtmlDecoder");
                        case "application/x-mp4-vtt":
                            return Class.forName("com.google.android.exoplayer2.text.webvtt.Mp4WebvttDecoder");
                        case "application/x-subrip":
                            return Class.forName("com.google.android.exoplayer2.text.subrip.SubripDecoder");
                        case "application/x-quicktime-tx3g":
                            return Class.forName("com.google.android.exoplayer2.text.tx3g.Tx3gDecoder");
                        case "application/cea-608":
                        case "application/x-mp4-cea-608":
                            // Both CEA-608 MIME types resolve to the same class; the difference
                            // only affects the constructor arguments chosen in createDecoder.
                            return Class.forName("com.google.android.exoplayer2.text.cea.Cea608Decoder");
                    }
                } catch (ClassNotFoundException e) {
                }
                // Reached for unknown MIME types and when a named class can't be loaded, so a
                // missing decoder class becomes an unsupported format rather than an error.
                return null;
            }
        };

        // Each construction registers a new controller plugin with PlayerSDK; that plugin is what
        // puts ExoSubtitleComponent on a PlayerController, which createRenderer requires.
        PlayerSDK.register(new ExoSubtitlesControllerPlugin());
    }

    @Override
    @NonNull
    public TrackRendererBuilder create() {
        return new Builder();
    }

    class Builder implements TrackRendererBuilder {

        @Override
        public boolean isTypeSupported(@NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
            return type == Type.Subtitle;
        }

        @Override
        public boolean isDefault() {
            return false;
        }

        @Nullable
        @Override
        public RendererCapabilities getRendererCapabilities(@NonNull Context context, @NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
            if (isTypeSupported(type, drmConfiguration)) {
                // Answering capability queries needs no view, looper or component, so a detached
                // renderer is built and returned as the RendererCapabilities.
                return createTextRenderer(null, null, null);
            } else {
                return null;
            }
        }

        @Nullable
        @Override
        public TrackRendererContainer createRenderer(@NonNull Type type, @NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration) {
            if (isTypeSupported(type, drmConfiguration)) {
                // The view is optional but the component is mandatory: a missing view only logs a
                // warning, while a missing component throws.
                SubtitleView subtitleView = (SubtitleView) playerController.getComponentView(DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID);
                ExoSubtitleComponent subtitleComponent = playerController.getComponent(ExoSubtitleComponent.class);

                if (subtitleComponent == null) {
                    throw new IllegalStateException("ExoSubtitleComponent not found in PlayerController");
                }

                if (subtitleView == null) {
                    Log.w(TAG, "SubtitleView component View not found.");
                } else {
                    // Applies the SDK default colours, edge and typeface every time a renderer is
                    // created, replacing any style already set on the view.
                    subtitleView.setStyle(new CaptionStyleCompat(SubtitlesStyle.DEFAULT_FOREGROUND_COLOR, SubtitlesStyle.DEFAULT_BACKGROUND_COLOR, SubtitlesStyle.DEFAULT_WINDOW_COLOR,
                            SubtitlesStyle.DEFAULT_EDGE_TYPE, SubtitlesStyle.DEFAULT_EDGE_COLOR, SubtitlesStyle.DEFAULT_TYPEFACE));
                }
                // Cues are delivered on the controller's main handler looper, so the output may
                // touch the SubtitleView; the container is tagged with the subtitle view id.
                return new TrackRendererContainer(createTextRenderer(subtitleView, playerController.getMainHandler().getLooper(), subtitleComponent), DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID);
            } else {
                return null;
            }
        }

        @NonNull
        private TextRenderer createTextRenderer(@Nullable SubtitleView subtitleView, @Nullable Looper outputLooper, @Nullable ExoSubtitleComponent subtitleComponent) {
            // Registering the output as the component's view listener lets it switch to a new
            // SubtitleView when the controller's component views change.
            ExoTextRenderer output = new ExoTextRenderer(subtitleView);
            if (subtitleComponent != null) {
                subtitleComponent.setComponentViewListener(output);
            }
            return new TextRenderer(output, outputLooper, subtitleDecoderFactory);
        }

        private class ExoTextRenderer implements TextOutput, PlayerControllerPlugin.ComponentViewListener {
            @Nullable
            private SubtitleView view;

            ExoTextRenderer(@Nullable SubtitleView subtitleView) {
                this.view = subtitleView;
            }

            @Override
            public void onCues(@Nullable List<Cue> nativeCues) {
                // Cues are not queued, so any delivered while no view is attached are only logged
                // and then lost.
                if (view != null) {
                    view.setCues(nativeCues);
                } else {
                    Log.i(TAG, "onCues with null SubtitleView");
                }
            }

            @Override
            public void onComponentViewsChanged(@NonNull PlayerController playerController) {
                // May set the view to null if nothing is registered under the subtitle id, and
                // onCues then falls back to logging.
                view = (SubtitleView) playerController.getComponentView(DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID);
            }

            @Nullable
            @Override
            public Collection<Pair<Integer, View>> scanComponentViews(@NonNull ViewGroup rootGroup) {
                // Collects SubtitleView instances under the root group, paired with the subtitle
                // view id, for the controller to register.
                return ViewScanner.scanComponentView(rootGroup, DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID, SubtitleView.class);
            }
        }
    }

    private class ExoSubtitlesControllerPlugin implements PlayerControllerPlugin {

        @Nullable
        @Override
        public Component create(PlayerController playerController) {
            return new ExoSubtitleComponent();
        }
    }

    /**
     * The {@link PlayerControllerPlugin.Component} for the subtitles view; its class serves as its id.
     */
    public static class ExoSubtitleComponent extends VisualComponentProxy {

        @NonNull
        @Override
        public Class id() {
            return ExoSubtitleComponent.class;
        }
    }
}
