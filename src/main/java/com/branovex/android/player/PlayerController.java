package com.branovex.android.player;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branovex.LicenseLoader;
import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.analytics.AnalyticsSession;
import com.branovex.analytics.AnalyticsSessionProxy;
import com.branovex.analytics.Crashlog;
import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.SdkConsts;
import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdClientInterface;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.adverts.AdLoader;
import com.branovex.android.adverts.AdProvider;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.adverts.Adverts;
import com.branovex.android.downloader.DownloadInfo;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmEventListener;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.network.DefaultDataSourceFactory;
import com.branovex.android.network.ModifierDataSourceFactory;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.network.Request;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.network.ResponseModifier;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.exceptions.DownloadException;
import com.branovex.android.player.exceptions.FilterException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SideloadedTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.android.player.models.Track;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.subtitles.ExoSubtitlesStyleObserver;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.subtitles.SubtitlesStyleObserver;
import com.branovex.android.utils.SelectorUtils;
import com.branovex.utils.Codecs;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The main entry point for opening and controlling playback.
 */
public class PlayerController {
    private static final String TAG = "PlayerController";
    
    /**
     * This interval is used to poll the playback position for the {@link State#Playing} state.
     */
    private static final long PLAYBACK_POSITION_POLLING_INTERVAL_MS = 1000;
    
    /**
     * This interval is used to poll the playback position for the live catchup (in ms)
     */
    private static final long CATCHUP_POLLING_DELAY_MS = 500;
    
    /**
     * Video renderer.
     */
    public static final int VIDEO_RENDERER = 0;
    /**
     * Audio renderer.
     */
    public static final int AUDIO_RENDERER = 1;
    /**
     * Text and subtitles renderer.
     */
    public static final int TEXT_RENDERER = 2;
    /**
     * Metadata renderer.
     */
    public static final int METADATA_RENDERER = 3;
    /**
     * DTS audio renderer.
     */
    public static final int DTS_RENDERER = 4;
    /**
     * The {@link State} of the {@link PlayerController}.
     */
    public enum State {
        /**
         * The initial state of the {@link PlayerController}, also reached after the player is released.
         */
        Idle,
        /**
         * The content is being prepared for playback.
         */
        Preparing,
        /**
         * The player is buffering data.
         */
        Buffering,
        /**
         * The player is ready but paused.
         */
        Pausing,
        /**
         * The content is playing.
         */
        Playing,
        /**
         * The playback reached the end of the content.
         */
        Finished
    }
    
    /**
     * Always the application context; see the constructor.
     */
    @NonNull
    private final Context context;
    
    @NonNull
    private final PlayerListeners playerListeners;
    
    @NonNull
    private List<Renderer> renderers = new ArrayList<>();
    
    /**
     * The latest {@link PlayerModel} which was available.
     */
    @NonNull
    private PlayerModel playerModel = new PlayerModel();
    
    /**
     * Configuration of the currently opened content.
     */
    @Nullable
    private PlayerConfig originalPlayerConfig;
    
    /**
     * Media source of the current content.
     */
    private MediaSource mediaSource;
    
    @Nullable
    private DefaultMediaCodecSelector mediaCodecSelector;
    
    @Nullable
    private Handler mainHandler;
    
    /**
     * Latest estimate from the bandwidth meter in bits per second, 0 until the first sample.
     */
    private long bitrateBps;
    
    private BranovexLoadControl loadControl;
    
    @Nullable
    private DisplayHelper.MediaRouterCallback mediaRouterCallback;
    
    @NonNull
    private final List<DrmLicenseManager> drmLicenseManagers;
    
    /**
     * The {@link IPlayerView} associated with this {@link PlayerController}.
     */
    @Nullable
    private IPlayerView playerView;
    
    @Nullable
    private Surface pendingSurface;
    
    /**
     * Set when the player is released; renderers created afterwards are ignored.
     */
    private boolean released = true;
    
    /**
     * Filled once in the constructor; components are never added or removed afterwards.
     */
    private final List<PlayerControllerPlugin.Component> playerControllerComponents;
    
    @NonNull
    private final List<RequestModifier> requestModifiers;
    
    @NonNull
    private final List<ResponseModifier> responseModifiers;
    
    @NonNull
    private final AdInterfaceImpl adInterfaceImpl;
    
    @NonNull
    private final AdHelper adHelper;
    
    @NonNull
    private final AdClientInterfaceImpl adClientInterfaceImpl;
    
    private AbrConfiguration abrConfiguration;
    
    private boolean loopingEnabled;
    
    /**
     * When true this flag indicates completion of the first track selection.
     */
    private boolean firstTrackSelectionCompleted;
    
    /**
     * Ad loader of the current content, if any.
     */
    @Nullable
    private AdLoader adLoader;
    
    /**
     * The internal player, {@code null} while no content is prepared.
     */
    @Nullable
    private ExoPlayer player;
    
    /**
     * Set when an ad ends with ENDED. While true, ExoPlayer states are not turned into controller
     * states. play, pause, setPosition, setSpeed, open and release all clear it, so any user
     * action cancels the sequence.
     */
    private boolean waitingForContentFinished;
    /**
     * Guards the seek to the end of the content so that it is issued once per content-finish
     * sequence, not on every state callback.
     */
    private boolean seekToEndRequested;
    
    /**
     * The state of the {@link PlayerController}
     */
    @NonNull
    private PlayerController.State playerState = PlayerController.State.Idle;
    
    /**
     * Requested play-when-ready flag, {@code null} if neither play nor pause was requested.
     */
    @Nullable
    private Boolean playWhenReady;
    
    /**
     * This field is managing HD feature on every playback state.
     */
    private int hdContentFilter = PlayerSDK.PLAYBACK_HD_CONTENT;
    
    /**
     * Keeps the volume value for the playback.
     */
    private float volume = 1;
    
    private int secondaryDisplay = PlayerSDK.SECONDARY_DISPLAY;
    
    /**
     * Speed applied by the live catchup.
     */
    private float catchupSpeed = 1.0f;
    
    /**
     * The {@link ExtendedTrackSelector} of the current playback.
     */
    @Nullable
    private ExtendedTrackSelector trackSelector;
    
    /**
     * 0 means the analytics session starts during preparation or on a seek. 1 means it waits for
     * play(). The value is saved in and read back from PlayerConfig.
     */
    private int analyticsSessionType = SdkConsts.ANALYTICS_SESSION_TYPE_OPEN;
    
    /**
     * The analytics session this controller is reporting to.
     */
    @Nullable
    private AnalyticsSession analyticsSession;
    
    /**
     * The analytics meta data used to start the {@link #analyticsSession}.
     */
    @Nullable
    private AnalyticsMetaData analyticsMetaData;
    
    /**
     * Set when a seek is reported to analytics. The next Playing or Pausing state sends seekEnd
     * and clears it.
     */
    private boolean analyticsSeekRequested;
    
    private float playbackSpeed = 1.0f;
    
    /**
     * This field is managing the configuration about {@link BufferConfiguration} for the playback back-end.
     */
    @NonNull
    private final BufferConfiguration bufferConfiguration = new BufferConfiguration();
    /**
     * Configuration for the live playback handling.
     */
    @NonNull
    private final LiveConfiguration liveConfiguration = new LiveConfiguration();
    
    /**
     * NetworkConfiguration for all http(s) related data
     */
    @NonNull
    private NetworkConfiguration networkConfiguration = SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION;
    /**
     * When true, analytics components get no open or destroy callbacks and no session is created.
     * It must be set before open to apply.
     */
    private boolean disableAnalytics;
    private boolean backgrounded;
    /**
     * This {@link Runnable} is executed every {@link #PLAYBACK_POSITION_POLLING_INTERVAL_MS}
     * in order to report the current playback position, if the playback happens.
     */
    @NonNull
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            // maybeReportContentPosition reposts this runnable only for the Playing state, so the
            // polling stops on its own once playback leaves Playing.
            maybeReportContentPosition(getPlayerState());
        }
    };
    /**
     * Keeps onTimelineChanged from starting a second catchup loop when the timeline changes again.
     * The loop sets it whenever it reposts, and release clears it.
     */
    private boolean catchupActionPosted = false;
    @NonNull
    private final Runnable catchupLiveEdgeAction = new Runnable() {
        @Override
        public void run() {
            maybeDoLiveCatchup();
        }
    };
    @Nullable
    private VideoTrack selectedVideoTrack;
    @Nullable
    private AudioTrack selectedAudioTrack;
    @Nullable
    private SubtitleTrack selectedSubtitleTrack;
    /**
     * Audio selection at the moment speed left 1.0, cleared when it returns.
     */
    @Nullable
    private AudioTrack selectedAudioTrackBeforeSpeedChange;
    
    /**
     * The video size filter to use for playbacks with this player.
     */
    @NonNull
    private Point videoSizeFilter= PlayerSDK.VIDEO_SIZE_FILTER;
    /**
     * Set only when a trick-mode track was switched in, and cleared once the original is restored.
     */
    @Nullable
    private VideoTrack selectedVideoTrackBeforeSpeedChange;
    @Nullable
    private DataSourceFactory dataSourceFactory;
    @Nullable
    private BandwidthSampleSource bandwidthSampleSource;
    @Nullable
    private SubtitlesStyleObserver subtitlesStyleObserver;
    @Nullable
    private SubtitlesStyle subtitlesStyle;
    /**
     * The single modifier built from the open config. Each open replaces it.
     */
    private BaseRequestModifier baseRequestModifier;
    /**
     * Saved state used to resume playback when a secondary display becomes permitted again.
     */
    @Nullable
    private Bundle secondaryDisplayPlayerConfig;
    /**
     * This field represents the set of the views in the current view hierarchy. This set may be restructured over the course
     * of the {@link PlayerController} usage.
     */
    private SparseArray<View> componentViews;
    
    /**
     * Returns a readable name of the given track type.
     *
     * @param track track type
     * @return readable name of the track type
     */
    public static String trackTypeToString(int track) {
        // The cases follow the renderer constants, VIDEO_RENDERER 0 through DTS_RENDERER 4.
        switch (track) {
            case VIDEO_RENDERER:
                return "Video-Track";
            case AUDIO_RENDERER:
                return "Audio-Track";
            case TEXT_RENDERER:
                return "Text-Track";
            case METADATA_RENDERER:
                return "Metadata-Track";
            case DTS_RENDERER:
                return "DTS-Track";
            default:
                return "Unknown-Track-" + track;
        }
    }
    
    public PlayerController(@NonNull Context context) {
        // Only the application context is kept, so the controller never holds an Activity.
        this.context = context.getApplicationContext();
        this.playerListeners = new PlayerListeners(getMainHandler());
        this.renderers = new ArrayList<>();
        this.playerModel = new PlayerModel();
        this.secondaryDisplay = PlayerSDK.SECONDARY_DISPLAY;
        this.drmLicenseManagers = new ArrayList<>();
        this.released = true;
        this.playerControllerComponents = new ArrayList<>();
        this.requestModifiers = new ArrayList<>();
        this.responseModifiers = new ArrayList<>();
        this.adInterfaceImpl = new PlayerController.AdInterfaceImpl();
        this.adHelper = new PlayerController.AdHelper();
        this.adClientInterfaceImpl = new PlayerController.AdClientInterfaceImpl();
        this.componentViews = new SparseArray<>();
        
        // creating the components of the player controller
        
        for (PlayerControllerPlugin plugin : PlayerSDK.getPlayerControllerPlugins()) {
            // A failing or null-returning plugin is skipped. The others are still created.
            try {
                PlayerControllerPlugin.Component component = plugin.create(this);
                if (component == null) {
                    // plugins may return null, those are filtered out
                    Log.i(TAG, "Component is null: " + plugin.getClass().getSimpleName());
                    continue;
                }
                this.playerControllerComponents.add(component);
            } catch (Exception e) {
                // errors in a single plugin should not
                // impact the startup of the SDK
                Log.e(TAG, "Error while creating player controller component for " + plugin.getClass() + ": " + e.getMessage(), e);
            }
        }
    }
    
    /**
     * Returns the requested component if found.
     *
     * @param type class which is implemented by the component interface
     * @param <T>  what component is requested (Component and its sub-types)
     * @return the requested component if found, or {@code null} if not found.
     */
    @Nullable
    public <T> T getComponent(Class<T> type) {
        for (PlayerControllerPlugin.Component component : playerControllerComponents) {
            // Matching is on id() equality, not instanceof, and the first match wins.
            if (component.id().equals(type)) {
                //noinspection unchecked
                return (T) component;
            }
        }
        return null;
    }
    
    /**
     * Attaches a listener to the general player events.
     *
     * @param listener listener to attach
     */
    public void addPlayerListener(@NonNull PlayerListener listener) {
        playerListeners.addListener(listener);
    }
    
    /**
     * Detaches a listener from the general player events.
     *
     * @param listener listener to detach
     */
    public void removePlayerListener(@NonNull PlayerListener listener) {
        playerListeners.removeListener(listener);
    }
    
    /**
     * Attaches a DRM event listener.
     *
     * @param listener listener to attach
     */
    public void addDrmEventListener(@NonNull DrmEventListener listener) {
        playerListeners.addListener(listener);
    }
    
    /**
     * Detaches a DRM event listener.
     *
     * @param listener listener to detach
     */
    public void removeDrmEventListener(@NonNull DrmEventListener listener) {
        playerListeners.removeListener(listener);
    }
    
    /**
     * Attaches a streaming event listener.
     *
     * @param listener listener to attach
     */
    public void addStreamingEventListener(@NonNull StreamingEventListener listener) {
        playerListeners.addListener(listener);
    }
    
    /**
     * Detaches a streaming event listener.
     *
     * @param listener listener to detach
     */
    public void removeStreamingEventListener(@NonNull StreamingEventListener listener) {
        playerListeners.removeListener(listener);
    }
    
    /**
     * Attaches a format change listener.
     *
     * @param listener listener to attach
     */
    public void addFormatChangeListener(@NonNull FormatChangeListener listener) {
        playerListeners.addListener(listener);
    }
    
    /**
     * Detaches a format change listener.
     *
     * @param listener listener to detach
     */
    public void removeFormatChangeListener(@NonNull FormatChangeListener listener) {
        playerListeners.removeListener(listener);
    }
    
    public void addMetadataListener(@NonNull MetadataListener listener) {
        playerListeners.addListener(listener);
    }
    
    public void addTrackSelectionListener(@NonNull TrackSelectionListener listener) {
        playerListeners.addListener(listener);
    }
    
    public void removeTrackSelectionListener(@NonNull TrackSelectionListener listener) {
        playerListeners.removeListener(listener);
    }
    
    public void removeMetadataListener(@NonNull MetadataListener listener) {
        playerListeners.removeListener(listener);
    }
    
    public void addPlayerControllerListener(@NonNull PlayerControllerListener listener) {
        playerListeners.addListener(listener);
    }
    
    public void removePlayerControllerListener(@NonNull PlayerControllerListener listener) {
        playerListeners.removeListener(listener);
    }
    
    /**
     * Adds a request modifier to the PlayerController.
     *
     * @param modifier modifier to add
     */
    public void addRequestModifier(@NonNull RequestModifier modifier) {
        requestModifiers.add(modifier);
    }
    
    /**
     * Removes a request modifier from the PlayerController.
     *
     * @param modifier modifier to remove
     */
    public void removeRequestModifier(@NonNull RequestModifier modifier) {
        requestModifiers.remove(modifier);
    }
    
    /**
     * @return an unmodifiable view of the registered request modifiers
     */
    public List<RequestModifier> getRequestModifiers() {
        return Collections.unmodifiableList(requestModifiers);
    }
    
    /**
     * Adds a response modifier.
     *
     * @param modifier the response modifier to add.
     */
    public void addResponseModifier(@NonNull ResponseModifier modifier) {
        responseModifiers.add(modifier);
    }
    
    /**
     * Removes a response modifier.
     *
     * @param modifier the response modifier to remove.
     */
    public void removeResponseModifier(@NonNull ResponseModifier modifier) {
        responseModifiers.remove(modifier);
    }
    
    /**
     * @return an unmodifiable view of the registered response modifiers
     */
    public List<ResponseModifier> getResponseModifiers() {
        return Collections.unmodifiableList(responseModifiers);
    }
    
    /**
     * @return the secondary display policy of this player
     */
    public int getSecondaryDisplay() {
        return secondaryDisplay;
    }
    
    /**
     * Specifies the secondary display policy which Player SDK should follow.
     *
     * @param secondaryDisplay display type to set
     */
    public void setSecondaryDisplay(int secondaryDisplay) {
        this.secondaryDisplay = secondaryDisplay;
    }
    
    /**
     * Returns the data source factory, creating a default one that reports transfers to the listeners if none is set.
     *
     * @return the data source factory
     */
    @NonNull
    public DataSourceFactory getDataSourceFactory() {
        // Created lazily and kept until destroy or setDataSourceFactory. Transfer callbacks go to
        // the player listeners.
        if (dataSourceFactory == null) {
            dataSourceFactory = new DefaultDataSourceFactory(getContext(), new TransferListener<Object>() {
                @Override
                public void onTransferStart(Object source, DataSpec dataSpec) {
                    playerListeners.fireOnTransferStart(source, dataSpec);
                }
                
                @Override
                public void onBytesTransferred(Object source, int bytesTransferred) {
                    playerListeners.fireOnBytesTransferred(source, bytesTransferred);
                }
                
                @Override
                public void onTransferEnd(Object source) {
                    playerListeners.fireOnTransferEnd(source);
                }
            }, this);
        }
        return dataSourceFactory;
    }
    
    public void setDataSourceFactory(@Nullable DataSourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }
    
    public void setBandwidthSampleSource(@Nullable BandwidthSampleSource bandwidthSampleSource) {
        this.bandwidthSampleSource = bandwidthSampleSource;
    }
    
    @Nullable
    AdLoader getAdLoader() {
        return adLoader;
    }
    
    void setAdLoader(@Nullable AdLoader adLoader) {
        this.adLoader = adLoader;
    }
    
    @NonNull
    public AdInterface getAdInterface() {
        return adInterfaceImpl;
    }
    
    @NonNull
    public AdClientInterface getAdClientInterface() {
        return adClientInterfaceImpl;
    }
    
    @NonNull
    DataSourceFactory getModifierDataSourceFactory(int requestType) {
        // A new wrapper each call around getDataSourceFactory(), so this also creates the default
        // factory when none exists.
        return new ModifierDataSourceFactory(getDataSourceFactory(), requestType, requestModifiers,
                getNetworkConfiguration());
    }
    
    public void setDisableAnalytics(boolean disableAnalytics) {
        this.disableAnalytics = disableAnalytics;
    }
    
    /**
     * Indicates whether the player was put into the backgrounded state with {@link #setBackgrounded(boolean)}.
     *
     * @return {@code true}, if the player is currently in the backgrounded state, otherwise {@code false}
     */
    public boolean isBackgrounded() {
        return backgrounded;
    }
    
    /**
     * Moves the player into or out of the backgrounded state. While backgrounded, the video
     * renderers are disabled and the surface is removed.
     *
     * @param backgrounded {@code true} to disable video rendering, {@code false} to enable it again
     */
    public void setBackgrounded(boolean backgrounded) {
        if (this.backgrounded == backgrounded) // state is the same, pointless, skip
            return;
        if (trackSelector == null) // if track selector null do nothing for now
            return;
        
        // The flag changes only past both guards. A call before preparation leaves
        // isBackgrounded() false.
        this.backgrounded = backgrounded;
        if (backgrounded) {
            // disable video renderers
            setRenderersEnabled(trackSelector, renderers, C.TRACK_TYPE_VIDEO, false);
            // Blocks until the video renderers have let go of the surface.
            setSurface(null);
            
            // report an empty video format to the listeners
            Format noVideoSelectedFormat = Format.createVideoSampleFormat(
                    "", MimeTypes.VIDEO_MP4, null, Format.NO_VALUE,
                    Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null, null);
            // The empty format tells listeners video has stopped. Position goes in as
            // milliseconds, for example 12,000,000 µs as 12,000.
            playerListeners.fireVideoFormatChanged(noVideoSelectedFormat, 2, getPosition() / 1000, null);
            
        } else {
            // re-apply renderers
            setRenderersEnabled(trackSelector, renderers, C.TRACK_TYPE_VIDEO, true);
            
            // let the listeners know the duration, seek range and current state
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The player may be released by the time this runs. The state is reported in
                    // either case.
                    if (player != null) {
                        Timeline currentTimeline = player.getCurrentTimeline();
                        if (!currentTimeline.isEmpty()) {
                            Timeline.Window window = new Timeline.Window();
                            long currentDuration = currentTimeline.getWindow(player.getCurrentWindowIndex(),
                                    window).getDurationUs(); // current duration
                            if (currentDuration >= 0) {
                                playerListeners.fireDurationChanged(currentDuration);
                            }
                            playerListeners.fireSeekRangeChanged(0, window.getDurationMs());
                        }

                    }
                    playerListeners.fireStateChanged(playerState);
                }
            });
        }
    }
    
    @NonNull
    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
    
    /**
     * Returns the start time of live window in microseconds.
     *
     * @return live window start time in microseconds or -1 if no live window information are available.
     */
    public long getLiveStartTime() {
        long result = -1;
        if (player != null) {
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                Timeline.Window window = new Timeline.Window();
                timeline.getWindow(player.getCurrentWindowIndex(), window);
                
                if (window.windowStartTimeMs != C.TIME_UNSET) {
                    // Milliseconds to microseconds. An unset start time keeps the -1 result.
                    result = window.windowStartTimeMs * 1000;
                }
            }
        }
        return result;
    }
    
    /**
     * Returns the position of the current window in the first period.
     *
     * @return position in microseconds, or -1 if not available.
     */
    public long getWindowPositionInFirstPeriod() {
        long result = -1;
        if (player != null) {
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                Timeline.Window window = new Timeline.Window();
                timeline.getWindow(player.getCurrentWindowIndex(), window);
                
                if (window.positionInFirstPeriodUs != C.TIME_UNSET) {
                    result = window.positionInFirstPeriodUs;
                }
            }
        }
        return result;
    }
    
    /**
     * Return the position in microseconds.
     * <p>
     * If the internal player is not available the initial position is returned.
     * If the initial position is not defined 0 is returned.
     *
     * @return current video position in microseconds.
     */
    public long getPosition() {
        if (player == null) {
            // With no player, including after release, this is the configured start position, or 0
            // when nothing is open.
            return originalPlayerConfig != null ? originalPlayerConfig.positionUs : 0;
        }
        // The player reports milliseconds; for example, 12,345 ms becomes 12,345,000 µs. Negative
        // values are clamped to 0.
        long position = player.getContentPosition() * 1000;
        return position >= 0 ? position : 0;
    }
    
    /**
     * Return the position within current period in microseconds.
     * <p>
     * If the internal player is not available the initial position is returned.
     * If the initial position is not defined 0 is returned.
     *
     * @return current position in current period in microseconds.
     */
    public long getPositionInPeriod() {
        if (player == null) {
            return originalPlayerConfig != null ? originalPlayerConfig.positionUs : 0;
        }
        long position = player.getPositionInPeriod() * 1000;
        return position >= 0 ? position : 0;
    }
    
    /**
     * Sets the position within the current period in microseconds.
     *
     * @param newPositionUs absolute position in microseconds.
     */
    public void setPositionInPeriod(long newPositionUs) {
        // Only the offset within the period is moved. For example, period position 5 s, content
        // position 65 s and a target of 10 s give diff 5 s and a seek to 70 s.
        long currentPeriodPositionUs = getPositionInPeriod();
        long diff = newPositionUs - currentPeriodPositionUs;
        setPosition(getPosition() + diff);
    }
    
    /**
     * Sets the playback time to the absolute time provided in microseconds.
     *
     * @param newPositionUs absolute position in microseconds.
     */
    public void setPosition(long newPositionUs) {
        setPosition(newPositionUs, true);
    }
    
    /**
     * Sets the playback time to the absolute time provided in microseconds.
     *
     * @param newPositionUs             absolute position in microseconds.
     * @param shouldReportToAnalyticsSDK whether the seek should be reported to the analytics SDK
     */
    public void setPosition(long newPositionUs, boolean shouldReportToAnalyticsSDK) {
        // Without a player the seek is dropped. The opening position is applied in onRenderers
        // instead.
        if (player == null) {
            return;
        }
        Log.i(TAG, "Seek to position " + newPositionUs);
        // Listeners hear of the seek before the player gets it.
        playerListeners.fireSeekTo(newPositionUs);
        if (shouldReportToAnalyticsSDK && analyticsSession != null) {
            analyticsSession.seekStart(newPositionUs);
            analyticsSeekRequested = true;
        }
        // A user seek cancels any running content-finish sequence after an ad.
        waitingForContentFinished = false;
        // Microseconds become milliseconds by integer division, so 1,500,999 µs seeks to 1,500 ms.
        player.seekTo(newPositionUs / 1000);
        // While playing, the analytics session starts immediately. While paused, starting is
        // deferred to the next play().
        if (player.getPlayWhenReady()) {
            analyticsSessionType = SdkConsts.ANALYTICS_SESSION_TYPE_OPEN;
            maybeStartAnalyticsSessions();
        } else {
            // analytics session is started once playback is requested
            analyticsSessionType = SdkConsts.ANALYTICS_SESSION_TYPE_PLAY;
        }
    }
    
    /**
     * Sets the playback speed to a specific value, allowed, for speeds > 0.
     *
     * @param playbackSpeed the playback speed
     * @throws IllegalArgumentException if the speed is 0 or negative
     */
    public void setSpeed(float playbackSpeed) {

        if (playbackSpeed <= 0) {
            throw new IllegalArgumentException("Playback speed <= 0 not supported!");
        }
        if (playbackSpeed == this.playbackSpeed) {
            // skip event application, the same item
            return;
        }
        Log.d(TAG, "Playback-Speed set to " + playbackSpeed);
        // Without a player or track selector, only the stored speed changes.
        if (!(player == null || trackSelector == null)) {
            // Audio is switched off when leaving 1.0 and back on when returning to it. A change
            // between two non-normal speeds, for example 2.0 to 4.0, leaves it off.
            if (this.playbackSpeed == 1) {
                // disable audio while not playing at normal speed
                setRenderersEnabled(trackSelector, renderers, C.TRACK_TYPE_AUDIO, false);
            }
            Log.d(TAG, "Playback-Speed of " + playbackSpeed + " delegated to player");
            if (playbackSpeed == 1f) {
                selectedAudioTrackBeforeSpeedChange = null; // cleanup
                setRenderersEnabled(trackSelector, renderers, C.TRACK_TYPE_AUDIO, true);
            } else {
                // Remembered so getPlayerConfig can save the normal-speed audio track while a
                // different speed is active.
                selectedAudioTrackBeforeSpeedChange = selectedAudioTrack; // remember
            }
            // The trick-mode swap happens only on the step away from 1.0 and is undone on the step
            // back. Changes between other speeds keep whichever video track is active.
            if (PlayerSDK.ENABLE_TRICK_MODE_TRACK_SWITCH) {
                if (playbackSpeed == 1f) {
                    // Re-store originally selected video track - if there was such.
                    if (selectedVideoTrackBeforeSpeedChange != null) {
                        trackSelector.setOldModel(playerModel);
                        trackSelector.setVideoTrackOverride(selectedVideoTrackBeforeSpeedChange);
                        selectedVideoTrackBeforeSpeedChange = null;
                    }
                } else if (this.playbackSpeed == 1f) {
                    // Enable specific trick mode track for ff/rewind if available for that video group.
                    if (selectedVideoTrack != null) {
                        
                        // Only tracks marked as trick-mode for the selected track's original group
                        // qualify. Without one, the regular track plays at the new speed.
                        VideoTrack trickModeTrack = findTrickModeVideoTrack(selectedVideoTrack.getOriginalGroupIndex());
                        if (trickModeTrack != null) {
                            selectedVideoTrackBeforeSpeedChange = selectedVideoTrack;
                            // switch the track
                            setVideoTrack(trickModeTrack);
                        }
                    }
                }
            }
            // Only the speed changes; the pitch argument stays at 1.
            player.setPlaybackParameters(new PlaybackParameters(playbackSpeed, 1));
            
            if (player != null) {
                // force a seek so the new playback speed gets applied
                waitingForContentFinished = false;
                // A one millisecond forward seek makes the new parameters take effect. For
                // example, at 42,000 ms it seeks to 42,001 ms.
                player.seekTo(player.getContentPosition() + 1);
            }
        }
        // Stored even when no player exists. The audio, trick-mode and seek steps above only run
        // with a player and a track selector.
        this.playbackSpeed = playbackSpeed;
    }
    
    /**
     * Sets the maximum video size for video playback of this player.
     *
     * @param videoSizeFilter max size (width x height) to which a video size should be filtered,
     *                        {@code null} to use the default filter.
     */
    public void setMaxVideoSizeFilter(@Nullable Point videoSizeFilter) {
        // null restores the SDK default. With a selector the filter applies now, otherwise at
        // preparation.
        if (videoSizeFilter == null) {
            // clear it
            videoSizeFilter = PlayerSDK.VIDEO_SIZE_FILTER;
        }
        this.videoSizeFilter = videoSizeFilter;
        if (trackSelector != null) {
            trackSelector.setVideoMaxResolution(videoSizeFilter.x, videoSizeFilter.y);
        }
    }
    
    /**
     * @return the current playback speed
     */
    public float getSpeed() {
        return playbackSpeed;
    }
    
    /**
     * Adds a sideloaded subtitle track to the playback controller.
     *
     * @param url      Mandatory, URL to use for streaming.
     * @param mimeType Mandatory, mime type of the subtitle.
     * @param language Optional, language of the track.
     * @param name     Optional, the name to display for the track.
     */
    public void addSubtitleTrack(@NonNull String url, @NonNull String mimeType, @Nullable String language, @Nullable String name) {
        SubtitleTrack subtitleTrack = new SubtitleTrack();
        subtitleTrack.setUrl(url);
        subtitleTrack.setMimeType(mimeType);
        subtitleTrack.setLanguage(language);
        subtitleTrack.setName(name);
        addSubtitleTrack(subtitleTrack);
    }
    
    private void addSubtitleTrack(@NonNull SubtitleTrack subtitleTrack) {
        // This only updates the model. Sideloaded tracks become part of playback when onRenderers
        // builds the media source, so tracks added after that are not part of the current source.
        subtitleTrack.setSideloaded(true);
        playerModel.addSubtitleTrack(subtitleTrack);
    }
    
    public void addThumbnailTrack(ThumbnailDataTrack thumbnailDataTrack) {
        this.playerModel.addThumbnailTrack(thumbnailDataTrack);
    }
    
    
    /**
     *
     * @return the list of all subtitle tracks of the current player model.
     */
    @NonNull
    public List<SubtitleTrack> getSubtitleTracks() {
        return playerModel.getSubtitleTracks();
    }
    
    /**
     *
     * @return the currently selected subtitle track.
     */
    @Nullable
    public SubtitleTrack getSubtitleTrack() {
        return selectedSubtitleTrack;
    }
    
    /**
     * Selects the subtitle track to use. Ignored while an ad is playing.
     *
     * @param subtitleTrack subtitle track to set, can be null to disable subtitles.
     */
    public void setSubtitleTrack(@Nullable SubtitleTrack subtitleTrack) {
        // During an ad the call is ignored and the cached selection stays unchanged.
        if (trackSelector == null || adInterfaceImpl.isPlaying()) {
            return; // do nothing, not supported during ad playback
        }
        // Every change to a selector override hands over the current model first, as the other
        // track setters and setRenderersEnabled do.
        trackSelector.setOldModel(playerModel);
        trackSelector.setSubtitleTrackOverride(subtitleTrack);
        // The cached selection changes at once. onTrackSelectionChanged later overwrites it with
        // whatever the selector actually chose.
        selectedSubtitleTrack = subtitleTrack;
    }
    
    /**
     * Sets new subtitles style and passes it to the subtitles style observer, if there is one.
     *
     * @param subtitlesStyle the subtitles style
     */
    public void setSubtitlesStyle(@Nullable SubtitlesStyle subtitlesStyle) {
        this.subtitlesStyle = subtitlesStyle;
        if (subtitlesStyleObserver != null) {
            subtitlesStyleObserver.onStyleChange(subtitlesStyle);
        }
    }
    
    /**
     *
     * @return the subtitles style
     */
    @Nullable
    public SubtitlesStyle getSubtitlesStyle() {
        return subtitlesStyle;
    }
    
    /**
     *
     * @return the currently selected audio track.
     */
    @Nullable
    public AudioTrack getAudioTrack() {
        return selectedAudioTrack;
    }
    
    /**
     * Sets the audio track to use. Ignored while an ad is playing.
     *
     * @param audioTrack target audio track to set, {@code null} removes the selection.
     */
    public void setAudioTrack(@Nullable AudioTrack audioTrack) {
        if (trackSelector == null || adInterfaceImpl.isPlaying()) {
            return; // do nothing, this is not supported during ad playback
        }
        trackSelector.setOldModel(playerModel);
        trackSelector.setAudioTrackOverride(audioTrack);
        selectedAudioTrack = audioTrack;
    }
    
    /**
     * Returns the list of all available audio tracks.
     *
     * @return the list of all available audio tracks
     */
    @NonNull
    public List<AudioTrack> getAudioTracks() {
        return playerModel.getAudioTracks();
    }
    
    
    /**
     *
     * @return the list of all available thumbnail tracks
     */
    @NonNull
    public List<ThumbnailDataTrack> getThumbnailTracks() {
        return playerModel.getThumbnailDataTracks();
    }
    
    
    /**
     * @return the currently selected video track
     */
    @Nullable
    public VideoTrack getVideoTrack() {
        return selectedVideoTrack;
    }
    
    
    /**
     * Sets the video track to use. Ignored while an ad is playing.
     *
     * @param videoTrack target video track to set, {@code null} removes the selection.
     */
    public void setVideoTrack(@Nullable VideoTrack videoTrack) {
        if (trackSelector == null || adInterfaceImpl.isPlaying()) {
            return; // do nothing, this is not supported during ad playback
        }
        // Same order as the other setters: old model first, then the override, then the cached
        // selection.
        trackSelector.setOldModel(playerModel);
        trackSelector.setVideoTrackOverride(videoTrack);
        selectedVideoTrack = videoTrack;
    }
    
    /**
     * Returns the list of all available video tracks.
     *
     * @return the list of all available video tracks
     */
    @NonNull
    public List<VideoTrack> getVideoTracks() {
        return playerModel.getVideoTracks();
    }
    
    /**
     * Returns the video qualities of the currently selected video track.
     *
     * @return the list of all available video qualities for the selected track, or an empty list if no track is selected
     */
    @NonNull
    public List<VideoTrackQuality> getVideoQualities() {
        VideoTrack track = getVideoTrack();
        if (track == null) {
            return Collections.emptyList();
        }
        return track.getQualities();
    }
    
    /**
     * Gets the current video track quality.
     *
     * @return the currently selected video quality track or null if no video track selection is performed yet.
     */
    @Nullable
    public VideoTrackQuality getVideoQuality() {
        return playerModel.getCurrentVideoQuality();
    }
    
    /**
     * Specifies the video quality to use as a manual selection in the {@link AbrConfiguration}.
     * Ignored while an ad is playing.
     *
     * @param videoQuality requested quality to set, or {@code null} to clear the particular quality selection.
     */
    public void setVideoQuality(@Nullable VideoTrackQuality videoQuality) {
        if (trackSelector == null || adInterfaceImpl.isPlaying()) {
            return; // do nothing, this is not supported during ad playback
        }
        // The manual choice is kept as a Format inside the ABR configuration. null clears it and
        // leaves the rest of the configuration as it was.
        setAbrConfiguration(getAbrConfiguration()
                .update()
                .manualSelection(videoQuality == null ? null : videoQuality.getFormat()).get());
        
        trackSelector.setOldModel(playerModel);
        // Without the refresh the new ABR configuration would apply only at the next selection.
        trackSelector.refresh();
    }
    
    /**
     * Gets the current video quality mode.
     *
     * @return -2 if the manually selected quality is one of the current video qualities, otherwise -1
     */
    public int getVideoQualityMode() {
        // Returns -2 only if the manual format matches a quality of the selected video track. A
        // manual format from another track, or no selection, gives -1.
        Format manual = getAbrConfiguration().manualSelection;
        if (manual != null) {
            for (VideoTrackQuality quality : getVideoQualities()) {
                if (VideoTrackSelection.matches(manual, quality.getFormat())) {
                    return SdkConsts.VIDEO_QUALITY_MANUAL;
                }
            }
        }
        return SdkConsts.VIDEO_QUALITY_ADAPTIVE;
    }
    
    /**
     * Gets the current ABR configuration.
     *
     * @return the current ABR configuration.
     */
    @NonNull
    public synchronized AbrConfiguration getAbrConfiguration() {
        // A null configuration, including one set through setAbrConfiguration(null), is replaced
        // by a fresh default here.
        if (abrConfiguration == null) {
            // use default
            abrConfiguration = new AbrConfiguration.Builder().get();
        }
        return abrConfiguration;
    }
    
    /**
     * Returns target video size filter for this player.
     *
     * @return video size filter
     */
    @NonNull
    public Point getVideoSizeFilter() {
        return videoSizeFilter;
    }

    /**
     * Sets the ABR configuration.
     *
     * @param abrConfiguration sets the abr configuration, use {@code null} for a reset (default).
     */
    public synchronized void setAbrConfiguration(@Nullable AbrConfiguration abrConfiguration) {
        this.abrConfiguration = abrConfiguration;
    }
    
    @NonNull
    public MediaCodecSelector getMediaCodecSelector() {
        if (mediaCodecSelector == null) {
            // create default
            mediaCodecSelector = new DefaultMediaCodecSelector();
        }
        return mediaCodecSelector;
    }

    private int getSelectedGroupIndex(Track selectedTrack, int originalGroupIndex) {
        // Three cases. A selected track gives its original group index. No selection after the
        // first track selection gives -1. No selection before it keeps the configured value. For
        // example, a config group 2 that has not been applied yet is saved as 2.
        return selectedTrack != null ? selectedTrack.getOriginalGroupIndex() : firstTrackSelectionCompleted ? -1 : originalGroupIndex;
    }

    private int getSelectedTrackIndex(Track selectedTrack, int initialTrackIndex) {
        // Same three cases as the group index, using the original track index of the selected
        // track.
        return selectedTrack != null ? selectedTrack.getOriginalTrackIndex() : firstTrackSelectionCompleted ? -1 : initialTrackIndex;
    }

    
    /**
     * Return a {@link PlayerConfig} for the currently playing item.
     * The state of the {@link PlayerConfig} object can be used for instance to store the current state of the playback on app restart.
     * <p>
     * If no playback state exists the method returns null.
     *
     * @return {@link PlayerConfig} for the currently playing item or null.
     */
    @Nullable
    public PlayerConfig getPlayerConfig() {
        if (originalPlayerConfig == null) {
            return null;
        }

        // While a non-normal speed is active, the track chosen before the speed change is saved,
        // so a restored session starts with the normal-speed selection.
        AudioTrack currentAudioTrack = selectedAudioTrack;
        if (selectedAudioTrackBeforeSpeedChange != null) {
            currentAudioTrack = selectedAudioTrackBeforeSpeedChange;
        }

        // Same for video: a trick-mode track switched in by setSpeed is never written into the
        // saved state.
        VideoTrack currentVideoTrack = selectedVideoTrack;
        if (selectedVideoTrackBeforeSpeedChange != null) {
            currentVideoTrack = selectedVideoTrackBeforeSpeedChange;
        }

        int videoTrackGroupIndex = getSelectedGroupIndex(currentVideoTrack, originalPlayerConfig.videoTrackGroupIndex);

        return originalPlayerConfig.buildUpon()
                .positionUs(this.getPosition())
                .audioTrackGroupIndex(getSelectedGroupIndex(currentAudioTrack, originalPlayerConfig.audioTrackGroupIndex))
                .audioTrackIndex(getSelectedTrackIndex(currentAudioTrack, originalPlayerConfig.audioTrackIndex))
                .subtitlesTrackGroupIndex(getSelectedGroupIndex(selectedSubtitleTrack, originalPlayerConfig.subtitlesTrackGroupIndex))
                .subtitlesTrackIndex(getSelectedTrackIndex(selectedSubtitleTrack, originalPlayerConfig.subtitlesTrackIndex))
                .autoPlay(isPlaying())
                .volume(getVolume())
                .videoTrackGroupIndex(videoTrackGroupIndex)
                .videoSizeFilter(getVideoSizeFilter())
                .analyticsSessionType(this.analyticsSessionType)
                .abrConfiguration(getAbrConfiguration())
                .bufferConfiguration(getBufferConfiguration())
                .liveConfiguration(getLiveConfiguration())
                .networkConfiguration(getNetworkConfiguration())
                .get();
    }
    
    public boolean isTunnelingEnabled() {
        return originalPlayerConfig != null && originalPlayerConfig.enableTunneling;
    }
    
    /**
     * Returns buffered position of the player.
     * <p>
     * If ExoPlayer is not available 0 is returned.
     *
     * @return buffered position in microseconds.
     */
    public long getPreBufferTime() {
        // Milliseconds from the player, returned as microseconds.
        return player == null ? 0 : player.getBufferedPosition() * 1000;
    }
    
    /**
     * @return current backbuffer position of the player in microseconds.
     * If ExoPlayer is not available 0 is returned.
     */
    public long getBackBufferTime() {
        return player == null ? 0 : player.getBackBufferedPosition() * 1000;
    }
    
    /**
     * @return true if the player is playing, false if paused.
     */
    public boolean isPlaying() {
        // A player that reached ENDED is not playing, even with play-when-ready still set.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() != ExoPlayer.STATE_ENDED;
    }
    
    /**
     * @return the last requested play-when-ready state, or the auto play flag of the
     * opened configuration if neither {@link #play()} nor {@link #pause()} was called.
     */
    public boolean isPlayWhenReady() {
        // null means neither play() nor pause() was called since the last release, so the config's
        // autoPlay decides.
        return playWhenReady != null ? playWhenReady : originalPlayerConfig != null && originalPlayerConfig.autoPlay;
    }
    
    /**
     * Gets the absolute length of the current running content in microseconds
     *
     * @return length in microseconds or -1 if the content length is invalid
     */
    public long getDuration() {
        if (player == null) {
            return -1;
        }
        // The content duration excludes ads. An unset, negative duration maps to -1; for example,
        // 90,000 ms becomes 90,000,000 µs.
        long duration = player.getContentDuration();
        return duration >= 0 ? duration * 1000 : -1;
    }
    
    /**
     * Obtains the volume of the current {@link PlayerController}.
     *
     * @return volume in [0f...1f] interval
     */
    public float getVolume() {
        return volume;
    }
    
    /**
     * Sets the volume of the audio renderers.
     *
     * @param volume volume, in interval between [0f...1f]
     */
    public void setVolume(float volume) {
        this.volume = volume;
        
        if (player != null) {
            // Only audio renderers get the volume. Before preparation the list is empty, and
            // onRenderers re-sends the stored value.
            List<ExoPlayer.ExoPlayerMessage> messages = new ArrayList<>();
            for (Renderer renderer : renderers) {
                if (renderer.getTrackType() == C.TRACK_TYPE_AUDIO) {
                    messages.add(new ExoPlayer.ExoPlayerMessage(renderer, C.MSG_SET_VOLUME, volume));
                }
            }
            // Not blocking, so the volume may apply shortly after this returns.
            player.sendMessages(messages.toArray(new ExoPlayer.ExoPlayerMessage[messages.size()]));
        }
    }
    
    /**
     * Returns the content URL of the opened configuration.
     *
     * @return content URL, or {@code null} if nothing is opened
     */
    @Nullable
    public String getPath() {
        return originalPlayerConfig == null ? null : originalPlayerConfig.contentUrl;
    }
    
    /**
     * Returns the playback state of the {@link PlayerController}.
     *
     * @return playback state requested
     */
    @NonNull
    public State getPlayerState() {
        return playerState;
    }
    
    /**
     * Returns the internal instance of the {@link ExoPlayer} which is used as backend for this {@link PlayerController}.
     *
     * @return {@link ExoPlayer} instance, or {@code null} if not allocated yet
     */
    @Nullable
    public ExoPlayer getPlayer() {
        return player;
    }
    
    /**
     * Returns whether looping of the content is enabled.
     *
     * @return boolean indicating if {@link #setLoopingEnabled(boolean)} was called with true as a parameter before.
     */
    public boolean isLoopingEnabled() {
        return loopingEnabled;
    }
    
    /**
     * Loops the content when it reaches its end if set to true.
     *
     * @param loop true to set looping mode
     */
    public void setLoopingEnabled(boolean loop) {
        this.loopingEnabled = loop;
    }
    
    /**
     * Obtains the current instance of the {@link AnalyticsSession}.
     *
     * @return current analytics session, or {@code null} if there is none.
     */
    @Nullable
    public AnalyticsSession getAnalyticsSession() {
        return analyticsSession;
    }
    
    /**
     * Sets analytics session to use. {@code null} is ignored.
     *
     * @param analyticsSession session to use
     */
    public void setAnalyticsSession(@Nullable AnalyticsSession analyticsSession) {
        if (analyticsSession != null) {
            this.analyticsSession = analyticsSession;
        }
    }
    
    /**
     * Returns the analytics meta data in use.
     *
     * @return the analytics meta data, or {@code null} if none is set.
     */
    @Nullable
    public AnalyticsMetaData getAnalyticsMetaData() {
        return analyticsMetaData;
    }
    
    /**
     * Sets {@link AnalyticsMetaData} object to be used.
     *
     * @param analyticsMetaData data object to set for data access
     */
    public void setAnalyticsMetaData(@NonNull AnalyticsMetaData analyticsMetaData) {
        this.analyticsMetaData = analyticsMetaData;
    }
    
    /**
     * Opens a bundle, for example one written by {@link PlayerController#saveState(Bundle)}, and starts playback.
     *
     * @param playerConfig player bundle to load
     */
    public void open(@NonNull Bundle playerConfig) throws Exception {
        // Components see the raw bundle before it is parsed. Analytics components are skipped when
        // analytics is disabled.
        for (PlayerControllerPlugin.Component componentInstance : playerControllerComponents) {
            if (componentInstance instanceof AnalyticsSession && disableAnalytics) {
                continue; // skip
            }
            try {
                componentInstance.onOpenBundle(this, playerConfig);
            } catch (Exception e) {
                // errors in a single plugin should not
                // impact the startup of the SDK
                Log.e(TAG, "Error while delegating open bundle to player controller component for " + componentInstance.getClass() + ": " + e.getMessage(), e);
            }
        }
        PlayerConfig config = new PlayerConfig.Builder(playerConfig).get();
        
        // fetch extra about analytics and secondary display from the bundle
        AnalyticsMetaData analyticsMetaData = playerConfig.getParcelable("INTENT_ANALYTICS_DATA");
        if (analyticsMetaData != null) {
            this.setAnalyticsMetaData(analyticsMetaData);
        }
        
        // The current values are the defaults for these keys. Looping defaults to false, so a
        // bundle without the key switches looping off.
        setSecondaryDisplay(playerConfig.getInt("INTENT_SECONDARY_DISPLAY", getSecondaryDisplay()));
        setHdPlaybackEnabled(playerConfig.getInt("INTENT_HD_CONTENT_FILTER", hdContentFilter));
        setLoopingEnabled(playerConfig.getBoolean("INTENT_ENABLE_LOOPING", false));
        open(config);
    }
    
    /**
     * Opens a player configuration and prepares the player. Ignored if the configuration is
     * {@code null} or has an empty content URL.
     *
     * @param playerConfig playback configuration
     */
    public void open(@Nullable PlayerConfig playerConfig) {
        // A null config or an empty content URL leaves all current state untouched.
        if (playerConfig == null || playerConfig.contentUrl.isEmpty()) {
            return;
        }
        
        // Stored first because preparePlayer and the asynchronous renderer creation read the
        // field, not the parameter.
        originalPlayerConfig = playerConfig;
        
        // apply base request modifiers in order to make sure
        // the user has the right parameters set on the RequestModifier interface
        setUpRequestModifier(playerConfig);
        
        // add the sideloaded subtitles of the configuration and of the download as subtitle tracks
        loadSideloadedSubtitles(playerConfig);
        
        // reset playback speed
        Log.d(TAG, "Playback-Speed reset to 1.0f while opening content");
        waitingForContentFinished = false;
        playbackSpeed = 1.0f;
        catchupSpeed = 1.0f;
        // Until the selector reports again, getPlayerConfig falls back to the track indices of
        // this configuration.
        firstTrackSelectionCompleted = false;
        
        // Crash log keys are set on every open and keep the values of the last opened content.
        Crashlog.set("CL-Playback-URL", playerConfig.contentUrl);
        if (playerConfig.drmConfiguration != null) {
            Crashlog.set("CL-DRM-URL", playerConfig.drmConfiguration.url);
            Crashlog.set("CL-DRM-Offline-Id", playerConfig.drmConfiguration.offlineId);
            
            if (playerConfig.drmConfiguration instanceof DrmTodayConfiguration) {
                DrmTodayConfiguration dtc = (DrmTodayConfiguration) playerConfig.drmConfiguration;
                Crashlog.set("CL-DRM-RequestID", dtc.requestId);
                Crashlog.set("CL-DRM-AssetID", dtc.assetId);
                Crashlog.set("CL-DRM-VariantID", dtc.variantId);
                Crashlog.set("CL-DRM-Type", dtc.drm.toString());
                Crashlog.set("CL-DRM-Audio-Type", dtc.audioDrm.toString());
                
                Crashlog.set("CL-DRM-Device-Level", dtc.getSecurityLevel().toString());
            }
        }
        
        // Establish a single analytics session if there is none yet.
        if (analyticsSession == null) {
            // Components get onOpenState only when no session exists. release() clears the
            // session, so this runs on the first open after every release; a second open without
            // release skips it.
            List<AnalyticsSession> sessions = new ArrayList<>();
            for (PlayerControllerPlugin.Component componentInstance : playerControllerComponents) {
                
                boolean isAnalytics = componentInstance instanceof AnalyticsSession;
                
                // Analytics components are collected for the proxy and skipped for the callback
                // when analytics is disabled.
                if (isAnalytics && !disableAnalytics) {
                    sessions.add((AnalyticsSession) componentInstance);
                }
                
                if (isAnalytics && disableAnalytics) {
                    continue; // skip call
                }
                try {
                    componentInstance.onOpenState(this, playerConfig);
                } catch (Exception e) {
                    // errors in a single plugin should not
                    // impact the startup of the SDK
                    Log.e(TAG, "Error while delegating open state to player controller component for " + componentInstance.getClass() + ": " + e.getMessage(), e);
                }
            }
            analyticsSeekRequested = false;
            if (!disableAnalytics) {
                // The proxy is created even for an empty list, so analyticsSession is non-null
                // whenever analytics is enabled.
                analyticsSession = new AnalyticsSessionProxy(sessions);
            }
        }
        
        // Values from the config overwrite anything set through the setters before open.
        analyticsSessionType = playerConfig.analyticsSessionType;
        videoSizeFilter = playerConfig.videoSizeFilter;
        
        setAbrConfiguration(playerConfig.abrConfiguration);
        setBufferConfiguration(playerConfig.bufferConfiguration);
        setLiveConfiguration(playerConfig.liveConfiguration);
        setNetworkConfiguration(playerConfig.networkConfiguration);
        
        // A no-op when a player already exists. Opening without release only updates the stored
        // configuration and settings.
        preparePlayer();
    }
    
    /**
     * Starts or resumes playback.
     */
    public void play() {
        // Kept even without a player. onRenderers calls play() again when isPlayWhenReady() is
        // true.
        playWhenReady = true;
        waitingForContentFinished = false;
        
        // A session deferred by a seek while paused, or by the opening config, starts with the
        // first play.
        if (analyticsSessionType == SdkConsts.ANALYTICS_SESSION_TYPE_PLAY) {
            analyticsSessionType = SdkConsts.ANALYTICS_SESSION_TYPE_OPEN; // the pending analytics session is started now
            maybeStartAnalyticsSessions();
        }
        
        if (player == null) {
            return;
        }
        Log.i(TAG, "Play");
        player.setPlayWhenReady(playWhenReady);
    }
    
    /**
     * Pauses the playback.
     */
    public void pause() {
        playWhenReady = false;
        waitingForContentFinished = false;
        
        if (player == null) {
            return;
        }
        Log.i(TAG, "Pause");
        player.setPlayWhenReady(playWhenReady);
    }
    
    /**
     * Releases the player, removes all the listeners and frees the held resources.
     */
    public void destroy() {
        // Release comes first, so the player is gone before views, components and listeners are
        // torn down.
        release();
        Log.i(TAG, "Destroying controller");
        
        // cleanup all views and listener states
        componentViews.clear();
        
        // Visual components see the empty view set before their onDestroy runs.
        notifyVisualComponents();
        
        for (PlayerControllerPlugin.Component componentInstance : playerControllerComponents) {
            
            boolean isAnalytics = componentInstance instanceof AnalyticsSession;
            
            if (isAnalytics && disableAnalytics) {
                continue; // skip call
            }
            
            try {
                componentInstance.onDestroy(this);
            } catch (Exception e) {
                // errors in a single plugin should not
                // impact the other components
                Log.e(TAG, "Error while delegating onDestroy to player controller component: " + componentInstance.getClass() + ": " + e.getMessage(), e);
            }
        }
        
        // wipe all data caches
        
        dataSourceFactory = null;
        mediaCodecSelector = null;
        
        volume = 1f;
        // Main thread callbacks were removed in release. A later getMainHandler call creates a new
        // handler.
        mainHandler = null;
        
        DisplayHelper.removeCallback(context.getApplicationContext(), mediaRouterCallback);
        mediaRouterCallback = null;
        
        // cleanup all listeners and detach external views
        playerListeners.fireOnDestroy(this);
        // Listeners hear onDestroy before the list is cleared.
        playerListeners.clear();
        
        if (playerView != null) {
            // The player view is detached only if it still points at this controller.
            if (playerView.tryPlayerController() == this) {
                // the player view still belongs to us
                // we can just detach it from it
                playerView.setPlayerController(null);
            }
        }
    }
    
    /**
     * Releases the player together with its resources; listeners and player controller components remain.
     */
    public void release() {
        // Set before the early return on purpose. A release that comes while AsyncPlayerLoader is
        // still waiting must still stop onRenderers from building a player.
        released = true;
        
        if (player == null) {
            return;
        }
        Log.i(TAG, "Releasing player");
        // Clearing the config makes getPosition() return 0, getPlayerConfig() return null and
        // saveState() return false until the next open.
        originalPlayerConfig = null;
        mediaSource = null;
        waitingForContentFinished = false;
        
        if (analyticsSession != null) {
            analyticsSession.stop(); // stopping any open session
            analyticsSession = null;
        }
        
        analyticsSessionType = SdkConsts.ANALYTICS_SESSION_TYPE_OPEN;
        // Stops content progress polling. Ad progress polling uses its own runnable.
        getMainHandler().removeCallbacks(updateProgressAction); // removing any playback progress runnable
        // isLive() needs the player, so this check has to run before player.release() below. The
        // catchup runnable is only ever posted under the same condition.
        if (isLive() && getLiveConfiguration().catchupConfiguration.type != CatchupConfiguration.Type.NONE) {
            getMainHandler().removeCallbacks(catchupLiveEdgeAction);
        }
        catchupActionPosted = false;
        player.release();
        player = null;
        adLoader = null;
        
        renderers.clear();
        
        subtitlesStyleObserver = null;
        if (playerView != null) {
            if (adHelper.uiView != null) {
                playerView.getRootView().removeView(adHelper.uiView);
            }
            playerView.removeSurface();
        }
        
        // The model is replaced, not cleared, and listeners are told. Sideloaded subtitle tracks
        // added before release are therefore gone.
        playerModel = new PlayerModel();
        playerListeners.firePlayerModelChanged();
        
        trackSelector = null;
        // Resets to the config's autoPlay for the next open.
        playWhenReady = null;
        
        // Managers are closed and forgotten on every release. Each new playback has to register
        // them again.
        for (DrmLicenseManager licenseManager : drmLicenseManagers) {
            licenseManager.close();
        }
        
        drmLicenseManagers.clear();
        
        // Idle is a valid target from every state except Idle itself. Once the player existed,
        // this transition always goes through.
        maybeChangePlayerState(State.Idle);
        // Dropped so that the next preparation builds a load control from the buffer configuration
        // current at that time.
        loadControl = null;
        // Fired last, after the player, DRM managers and model are gone.
        playerListeners.fireOnRelease(this);
    }
    
    @Nullable
    public static KeyStore getKeyStore() {
        return PlayerSDK.DEFAULT_KEY_STORE;
    }
    
    /**
     * Return whether HD playback is enabled for the opened content.
     *
     * @return whether the HD part of playback is enabled
     * @see #setHdPlaybackEnabled(int)
     */
    public boolean isHdPlaybackEnabled() {
        return originalPlayerConfig != null && SelectorUtils.isHdPlaybackEnabled(hdContentFilter, originalPlayerConfig.drmConfiguration);
    }
    
    /**
     * Sets the HD content filter.
     *
     * @param filter HD content filter
     */
    public void setHdPlaybackEnabled(int filter) {
        this.hdContentFilter = filter;
    }
    
    /**
     * Gets the current buffer configuration.
     *
     * @return buffer configuration for the controller
     */
    @NonNull
    public BufferConfiguration getBufferConfiguration() {
        return bufferConfiguration;
    }
    
    /**
     * Gets the current live configuration.
     *
     * @return live configuration, guaranteed to be non null.
     */
    @NonNull
    public LiveConfiguration getLiveConfiguration() {
        return liveConfiguration;
    }
    
    /**
     * Configures buffer parameters.
     *
     * @param bufferConfiguration buffer configuration to set or {@code null} to use the default.
     */
    public void setBufferConfiguration(@Nullable BufferConfiguration bufferConfiguration) {
        if (bufferConfiguration == null) {
            bufferConfiguration = SdkConsts.DEFAULT_BUFFER_CONFIGURATION;
        }
        // The final instance is updated in place through apply, so existing references to it stay
        // valid.
        this.bufferConfiguration.apply(bufferConfiguration);
    }
    
    /**
     * Configures live parameters.
     *
     * @param liveConfiguration live configuration to set or {@code null} to use the default.
     */
    public void setLiveConfiguration(@Nullable LiveConfiguration liveConfiguration) {
        if (liveConfiguration == null) {
            liveConfiguration = SdkConsts.DEFAULT_LIVE_CONFIGURATION;
        }
        this.liveConfiguration.apply(liveConfiguration);
    }
    
    /**
     * @return network configuration, guaranteed to never be null.
     */
    @NonNull
    public NetworkConfiguration getNetworkConfiguration() {
        if (networkConfiguration == null) { // defensive
            // fall back to defaults
            networkConfiguration = SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION;
        }
        return networkConfiguration;
    }
    
    /**
     * Sets a network configuration which sets up the default HTTP/S configuration
     * for this player. May be {@code null} to fall back to default configuration.
     *
     * @param networkConfiguration sets the given nw. config or a default one if {@code null} is passed.
     */
    void setNetworkConfiguration(@Nullable NetworkConfiguration networkConfiguration) {
        if (networkConfiguration == null) {
            // null falls back to the SDK default; getNetworkConfiguration never returns null.
            networkConfiguration = SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION;
        }
        this.networkConfiguration = networkConfiguration;
    }
    
    /**
     * @return {@code true} if the current window is dynamic and not a joined DASH manifest.
     */
    public boolean isLive() {
        boolean liveStream = false;
        if (player != null) {
            final Object manifest = player.getCurrentManifest();
            // A joined DASH manifest never counts as live, even with a dynamic window.
            boolean joined = manifest instanceof DashManifest && ((DashManifest) manifest).joined;
            liveStream = player.isCurrentWindowDynamic() && !joined;
        }
        return liveStream;
    }
    
    /**
     * @return latency to the live edge in milliseconds.
     */
    public int getLiveEdgeLatency() {
        // 30,000 ms is used when neither a configured value nor a DASH suggested presentation
        // delay exists. A configured value always wins.
        int liveEdgeLatency = 30000;
        if (isLiveEdgeLatencySet()) {
            liveEdgeLatency = getLiveConfiguration().liveEdgeLatencyMs;
        } else {
            if (player != null) {
                Object manifest = player.getCurrentManifest();
                if (manifest instanceof DashManifest) {
                    long suggestedPresentationDelay = ((DashManifest) manifest).suggestedPresentationDelayMs;
                    if (suggestedPresentationDelay != C.TIME_UNSET) {
                        // The manifest's long milliseconds are narrowed to int.
                        liveEdgeLatency = (int) suggestedPresentationDelay;
                    }
                }
            }
        }
        return liveEdgeLatency;
    }
    
    /**
     * Saves the current state of the {@link PlayerController} to the provided {@link Bundle}
     * so it can be restored later with {@link #open(Bundle)}.
     *
     * @param targetBundle target bundle to store player controller state into.
     * @return {@code true} if the state was saved, {@code false} if nothing is opened
     */
    public boolean saveState(@NonNull Bundle targetBundle) {
        // Everything saved here is read back by open(Bundle) and PlayerConfig.Builder.
        PlayerConfig playerConfig = getPlayerConfig();
        if (playerConfig != null) {
            playerConfig.save(targetBundle);
            // writes extra data not covered by PlayerConfig
            targetBundle.putInt("INTENT_HD_CONTENT_FILTER", hdContentFilter);
            targetBundle.putInt("INTENT_SECONDARY_DISPLAY", secondaryDisplay);
            targetBundle.putBoolean("INTENT_ENABLE_LOOPING", isLoopingEnabled());
            targetBundle.putParcelable("INTENT_BUFFER_CONFIGURATION", getBufferConfiguration());
            targetBundle.putParcelable("INTENT_LIVE_CONFIGURATION", getLiveConfiguration());
            // May create the default data source factory as a side effect.
            DataSourceFactory factory = getDataSourceFactory();
            Map<String, String> queryParameter = factory.getQueryParameter();
            // Query and header bundles are written only when they are non-empty.
            if (queryParameter.size() > 0) {
                // put query parameters into the bundle
                Bundle requestParameters = new Bundle();
                for (Map.Entry<String, String> entry : queryParameter.entrySet()) {
                    requestParameters.putString(entry.getKey(), entry.getValue());
                }
                targetBundle.putBundle("INTENT_QUERY_PARAMS_BUNDLE", requestParameters);
            }
            
            Map<String, String> headerParameters = factory.getHeaderParameter();
            if (headerParameters.size() > 0) {
                // put header parameters into the bundle
                Bundle requestParameters = new Bundle();
                for (Map.Entry<String, String> entry : headerParameters.entrySet()) {
                    requestParameters.putString(entry.getKey(), entry.getValue());
                }
                targetBundle.putBundle("INTENT_HEADER_PARAMS_BUNDLE", requestParameters);
            }
            
            // save all the sideloaded subs
            List<SubtitleTrack> sideloadedTracks = playerModel.getSideloadedSubtitleTracks();
            saveSideloadedSubtitleTracks(targetBundle, sideloadedTracks);
            targetBundle.putParcelable("INTENT_ABR_CONFIGURATION", getAbrConfiguration());
            AnalyticsMetaData dataObject = getAnalyticsMetaData();
            if (dataObject != null) {
                targetBundle.putParcelable("INTENT_ANALYTICS_DATA", dataObject);
            }
            return true;
        }
        return false;
    }
    
    @NonNull
    public Context getContext() {
        return context;
    }
    
    @NonNull
    public PlayerListeners getPlayerListeners() {
        return playerListeners;
    }
    
    /**
     * Sets the surface to the player backend.
     *
     * @param surface to set as video output, can be <code>null</code> to disconnect
     */
    public void setSurface(@Nullable Surface surface) {
        // Without a player, the surface is kept until onRenderers applies it. A later call
        // replaces an earlier pending one.
        if (player == null) {
            this.pendingSurface = surface;
            return;
        }

        final List<ExoPlayer.ExoPlayerMessage> messages = new ArrayList<>();
        for (Renderer renderer : renderers) {
            if (renderer.getTrackType() == C.TRACK_TYPE_VIDEO) {
                messages.add(new ExoPlayer.ExoPlayerMessage(renderer, C.MSG_SET_SURFACE, surface));
            }
        }
        
        if (surface == null) {
            // block so the surface is disconnected before returning
            Log.d(TAG, "Removing surface view from player");
            player.blockingSendMessages(messages.toArray(new ExoPlayer.ExoPlayerMessage[messages.size()]));
        } else {
            Log.d(TAG, "Pushing surface view to player");
            player.sendMessages(messages.toArray(new ExoPlayer.ExoPlayerMessage[messages.size()]));
        }
        // Cleared once the messages were sent, so onRenderers does not apply the same surface
        // twice.
        this.pendingSurface = null;
    }
    
    /**
     * Queries if the given audio codec is not in the list of unsupported audio codecs.
     *
     * @param codec codec name or {@code null} if not known
     * @return {@code true} if the codec is {@code null} or not known to be unsupported
     */
    public static boolean isSupportedAudioCodec(String codec) {
        return codec == null || !Codecs.UNSUPPORTED_AUDIO_CODECS.contains(codec);
    }
    
    /**
     * Registers a {@link DrmLicenseManager} used by {@link PlayerController#fetchLicenses(DrmInitData, DrmInitData)}
     * and {@link PlayerController#removeLicense()}.
     *
     * @param drmSessionManager drm license manager to register with this {@link PlayerController}
     */
    public void registerDrmSession(@NonNull DrmLicenseManager drmSessionManager) {
        // A manager registered twice is kept once, so it is loaded and closed only once.
        if (!drmLicenseManagers.contains(drmSessionManager)) {
            drmLicenseManagers.add(drmSessionManager);
        }
    }

    synchronized BranovexLoadControl getLoadControl() {
        // Built lazily from the buffer configuration current at first use. release drops it.
        if (loadControl == null) {
            loadControl = new BranovexLoadControl(getBufferConfiguration());
        }
        return loadControl;
    }

    boolean isLiveEdgeLatencySet() {
        // -1 marks the live edge latency as not configured.
        return getLiveConfiguration() != null && getLiveConfiguration().liveEdgeLatencyMs != -1;
    }

    /**
     * Creates the request modifier for the given player config and switches it in place of the previous one.
     *
     * @param playerConfig the player config
     */
    void setUpRequestModifier(@NonNull PlayerConfig playerConfig) {
        // Only the modifier of the latest open stays registered. User-added modifiers are left
        // untouched.
        if (baseRequestModifier != null) {
            removeRequestModifier(baseRequestModifier);
        }
        this.baseRequestModifier = new BaseRequestModifier(playerConfig);
        addRequestModifier(this.baseRequestModifier);
    }

    public long getLiveEdgeUs() {
        return getLiveEdgeUs(true);
    }

    /**
     * @param applyLiveOffset whether the live offset is applied
     * @return the live edge in microseconds, or {@link C#TIME_UNSET} if the content is not live
     */
    public long getLiveEdgeUs(boolean applyLiveOffset) {
        // Needs both a built media source and live content; otherwise this returns C.TIME_UNSET.
        if (mediaSource != null && isLive()) {
            return mediaSource.getLiveEdge(applyLiveOffset);
        }
        return C.TIME_UNSET;
    }

    /**
     * Sets a component view and notifies all {@link PlayerControllerPlugin.VisualComponent}s.
     *
     * @param componentId id of the component to set view for
     * @param view        a view to associate with the component
     */
    public void setComponentView(@IdRes int componentId, View view) {
        // append behaves like put for an existing id, replacing the earlier view.
        componentViews.append(componentId, view);
        notifyVisualComponents(); // inform the managed components about the change
    }

    /**
     * Removes a component view and notifies all {@link PlayerControllerPlugin.VisualComponent}s.
     *
     * @param componentId component id to unset view for
     */
    public void unsetComponentView(@IdRes int componentId) {
        componentViews.remove(componentId);
        notifyVisualComponents(); // inform the managed components about the change
    }

    /**
     * Removes all component views and notifies all {@link PlayerControllerPlugin.VisualComponent}s.
     */
    public void unsetComponentViews() {
        componentViews.clear();
        // dispatch the managed components for the change
        notifyVisualComponents();
    }

    public void scanComponentViews(@NonNull ViewGroup viewGroup) {
        for (PlayerControllerPlugin.Component component : this.playerControllerComponents) {
            if (component instanceof PlayerControllerPlugin.VisualComponent) {
                PlayerControllerPlugin.VisualComponent visualComponent = (PlayerControllerPlugin.VisualComponent) component;
                Collection<Pair<Integer, View>> scannedViews = visualComponent.scanComponentViews(viewGroup);
                if (scannedViews != null) {
                    for (Pair<Integer, View> stringViewPair : scannedViews) {
                        // Views scanned by later components replace those of earlier ones under
                        // the same id.
                        componentViews.put(stringViewPair.first, stringViewPair.second);
                    }
                }
            }
        }
        // inform the managed components about the change
        notifyVisualComponents();
    }


    /**
     * Returns the component view registered for the given id.
     *
     * @param componentId id for the component
     * @return the view, or {@code null} if none is registered
     */
    @Nullable
    public View getComponentView(@IdRes int componentId) {
        return componentViews.get(componentId);
    }

    private void notifyVisualComponents() {
        for (PlayerControllerPlugin.Component component : this.playerControllerComponents) {
            if (component instanceof PlayerControllerPlugin.VisualComponent) {
                PlayerControllerPlugin.VisualComponent visualComponent = (PlayerControllerPlugin.VisualComponent) component;
                visualComponent.onComponentViewsChanged(this);
            }
        }
    }

    /**
     * Waits for the SDK initialization in the background and then creates the renderers.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private class AsyncPlayerLoader extends AsyncTask<Void, Void, Throwable> {
        @NonNull
        private final PlayerPlugin plugin;
        
        AsyncPlayerLoader(@NonNull PlayerPlugin plugin) {
            this.plugin = plugin;
        }
        
        @Override
        protected Throwable doInBackground(Void... voids) {
            try {
                // Blocks on a background thread until the SDK finishes initializing.
                PlayerSDK.waitForInitialization();
            } catch (Throwable e) {
                return e;
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Throwable throwable) {
            // Runs on the main thread. An initialization failure is reported and no renderers are
            // created.
            if (throwable != null) {
                playerListeners.fireError(new BranovexPlayerException(2, 8,
                        "Error while initializing the SDK",
                        throwable));
            } else {
                // null if release ran while the initialization wait was going on.
                if (originalPlayerConfig == null) {
                    Log.w(TAG, "No PlayerConfig available, unable to start playback");
                    return;
                }
                
                List<TrackRendererPlugin.TrackRendererContainer> renderers;
                try {
                    renderers = this.plugin.createRendererContainers(PlayerController.this, originalPlayerConfig.drmConfiguration);
                } catch (BranovexPlayerException e) {
                    Log.e(TAG, "Error while creating renderers: " + e.getMessage());
                    playerListeners.fireError(e);
                    return;
                }
                // Registered once per controller, across repeated opens, and removed only in
                // destroy.
                if (mediaRouterCallback == null) {
                    PlayerController.this.mediaRouterCallback = DisplayHelper.createCallback(PlayerController.this.getContext().getApplicationContext(), PlayerController.this);
                    DisplayHelper.addCallback(PlayerController.this.context.getApplicationContext(), PlayerController.this.mediaRouterCallback);
                }
                // Preparing is entered right before the renderers are handled, a transition that
                // is valid only from Idle.
                maybeChangePlayerState(State.Preparing);
                //noinspection ConstantConditions,ResultOfMethodCallIgnored
                onRenderers(plugin, renderers);
            }
        }
    }

    private void onRenderers(@NonNull PlayerPlugin plugin, @NonNull List<TrackRendererPlugin.TrackRendererContainer> renderers) {
        
        // released is cleared only in preparePlayer. A release during the background wait sets it
        // again, and the renderers created afterwards are dropped here.
        if (released) {
            // the player was released while the renderers were created
            Log.w(TAG, "Ignoring preparation of already disposed player!");
            return;
        }
        
        Renderer videoRenderer = null;
        // Renderers are appended to the controller list in the order the plugin returned them.
        for (int i = 0; i < renderers.size(); i++) {
            this.renderers.add(renderers.get(i).renderer);
            
            if (renderers.get(i).renderer.getTrackType() == C.TRACK_TYPE_TEXT) {
                // looking for a text renderer if there is one so we could apply subtitle style later if user sets one
                TrackRendererPlugin.TrackRendererContainer textRenderer = renderers.get(i);
                // A renderer that observes styles itself wins over a SubtitleView found through
                // the view id. With several text renderers, the last match is kept.
                if (textRenderer.renderer instanceof SubtitlesStyleObserver) {
                    // text renderer handles subtitles style via observer interface
                    subtitlesStyleObserver = ((SubtitlesStyleObserver) textRenderer.renderer);
                } else if (textRenderer.viewId != null) {
                    View view = this.getComponentView(textRenderer.viewId);
                    if (view instanceof SubtitleView) {
                        subtitlesStyleObserver = new ExoSubtitlesStyleObserver((SubtitleView) view);
                    }
                }
            } else if (renderers.get(i).renderer.getTrackType() == C.TRACK_TYPE_VIDEO) {
                // the last video renderer found is used
                videoRenderer = renderers.get(i).renderer;
            }
        }
        
        // setup subtitles style over observer interface
        setSubtitlesStyle(subtitlesStyle);
        
        // The config can be null if release ran after AsyncPlayerLoader's check, although released
        // then returns earlier.
        if (this.originalPlayerConfig != null) {
            // time to create a track selector
            VideoTrackSelection.Factory videoTrackSelectionFactory = new VideoTrackSelection.Factory(
                    this,
                    videoRenderer,
                    bandwidthSampleSource,
                    getMainHandler(),
                    new BranovexBandwidthMeter.EventListener() {
                        @Override
                        public void onBandwidthSample(int elapsedMs, long totalBytes, long downloadedBytes, long bitrate) {
                            // Kept for getBitrateEstimate before the listeners are told.
                            PlayerController.this.bitrateBps = bitrate;
                            playerListeners.fireOnBandwidthSample(elapsedMs, totalBytes, downloadedBytes, bitrate);
                        }
                    });
            this.trackSelector = new ExtendedTrackSelector(videoTrackSelectionFactory, new ExtendedTrackSelector.ManifestProvider() {
                @Nullable
                @Override
                public Object getManifest() {
                    return player != null ? player.getCurrentManifest() : null;
                }
                
                @Override
                public int getCurrentPeriodIndex() {
                    return player != null ? player.getCurrentPeriodIndex() : C.INDEX_UNSET;
                }
            }, new ExtendedTrackSelector.EventListener() {
                
                @Override
                public void onTrackSelectionChanged(@NonNull ExtendedTrackSelector.ModelSelection modelSelection) {
                    
                    // Selections made while an ad plays are ignored. Otherwise ad tracks would
                    // replace the content model and the cached selections.
                    if (!modelSelection.isAd) {
                        // From here on, getPlayerConfig reports -1 for any track type with no
                        // selection, instead of the index from the opening configuration.
                        firstTrackSelectionCompleted = true;
                        
                        // Compared before migrateFromPlayerModel replaces this.playerModel.
                        // Computed afterwards, it would always compare the new model with itself.
                        boolean changed = !playerModel.equals(modelSelection.playerModel);
                        
                        // Migrate sideloaded tracks from the previous playerModel.
                        migrateFromPlayerModel(modelSelection.playerModel);
                        
                        // cache the track selection
                        //noinspection unchecked
                        selectedVideoTrack = modelSelection.selectedVideoTrack;
                        //noinspection unchecked
                        selectedAudioTrack = modelSelection.selectedAudioTrack;
                        //noinspection unchecked
                        selectedSubtitleTrack = modelSelection.selectedSubtitleTrack;
                        
                        if (changed) {
                            // fire the player model listener about it
                            playerListeners.firePlayerModelChanged();
                        }
                    }
                }
                
                @Override
                public void onUnsupportedContent(int type, int reason) {
                    playerListeners.fireError(FilterException.create(type, reason, SdkConsts.filterReasonToString(reason)));
                }
                
                @Override
                public void onNoRendererFound(int type) {
                    playerListeners.fireError(new BranovexPlayerException(BranovexPlayerException.SEVERITY_WARNING, BranovexPlayerException.TYPE_NO_RENDERER_FOUND,
                            "No renderer found for content type: " + SdkConsts.mediaTypeToString(type),
                            null, FilterException.class.getSimpleName()));
                }
            }, isTunnelingEnabled());
            
            // All preselection happens before ExoPlayer exists, so the first track selection
            // already uses it.
            setDownloaderPreselectedTracks(trackSelector, originalPlayerConfig);
            setVideoHdEnabled(trackSelector, this.isHdPlaybackEnabled());
            setInitialVideoTrack(trackSelector, originalPlayerConfig);
            // Runs after the selector exists, so the size filter reaches it immediately.
            setVideoFilterForDefaultDisplay();
            setVideoCodecFilter(trackSelector, (DefaultMediaCodecSelector) this.getMediaCodecSelector(), originalPlayerConfig);
            setAudioPreferredTrack(trackSelector, originalPlayerConfig);
            setSubtitlePreferredTrack(trackSelector, originalPlayerConfig);
            if (playerView != null) {
                playerView.prepareSurface();
            }
            
            // The content source already includes sideloaded subtitles and clipping. Ads wrap
            // around all of it.
            MediaSource mediaSource = createContentMediaSource(originalPlayerConfig, plugin);
            if (originalPlayerConfig != null && originalPlayerConfig.adRequest != null) {
                // wrap the content into an ads media source if an ad loader is available
                mediaSource = maybeCreateAdsMediaSource(mediaSource, originalPlayerConfig.adRequest);
            }
            
            // The renderer array order fixes the renderer indices used by setRenderersEnabled and
            // the track selector.
            player = ExoPlayerFactory.newInstance(this.renderers.toArray(new Renderer[this.renderers.size()]),
                    trackSelector,
                    getLoadControl());
            player.addListener(new ExoPlayerEventListener());
            
            // Prepared before the surface, speed, position and volume are applied. Those are all
            // sent as messages to the now existing player.
            player.prepare(mediaSource);
            
            
            // setup the surface on the listener as soon as possible
            if (pendingSurface != null) {
                // A surface handed over before the player existed is applied now.
                this.setSurface(pendingSurface);
                pendingSurface = null;
            }
            Log.d(TAG, "Playback-Speed of " + playbackSpeed + " applied when preparing renderer");
            float requestedSpeed = playbackSpeed;
            // The new player starts at 1.0, so the stored speed has not been applied to it yet.
            playbackSpeed = 1.0f;
            setSpeed(requestedSpeed);
            // Only positive positions seek, and this seek is kept out of analytics.
            if (originalPlayerConfig.positionUs > 0) {
                setPosition(originalPlayerConfig.positionUs, false);
            }
            
            // The default volume needs no message. Any other stored value is re-sent to the new
            // audio renderers.
            if (volume != 1f) {
                setVolume(volume);
            }
            
            // Issue a play command if any
            if (isPlayWhenReady()) {
                play();
            }
        }
    }
    
    /**
     * Moves the sideloaded thumbnail tracks of the current model into the new player model and
     * makes it the current one.
     *
     * @param playerModel new player model to inherit tracks to.
     */
    private void migrateFromPlayerModel(@NonNull PlayerModel playerModel) {
        // Only sideloaded thumbnail tracks carry over. Thumbnail tracks from the old manifest are
        // dropped with the old model.
        List<ThumbnailDataTrack> thumbnailDataTracks = this.playerModel.getThumbnailDataTracks();
        for (ThumbnailDataTrack thumbnailDataTrack : thumbnailDataTracks) {
            if (thumbnailDataTrack.isSideloaded()) {
                // keep migrating only sideloaded thumbnail tracks into this one
                playerModel.addThumbnailTrack(thumbnailDataTrack);
            }
        }
        this.playerModel = playerModel;
    }
    
    /**
     * Completes initialization of the {@link ExtendedTrackSelector} by applying initial preselected set of track (if downloaded) to be played
     *
     * @param trackSelector  track selector to be initialized
     * @param playerConfig configuration used for opening
     */
    private void setDownloaderPreselectedTracks(@NonNull ExtendedTrackSelector trackSelector, @NonNull PlayerConfig playerConfig) {
        
        DownloadInfo downloadInfo = DownloadInfo.load(playerConfig.contentUrl);
        
        // try preset video tracks qualities
        trackSelector.setPreselectedVideoQualities(downloadInfo.videoTracks);
        
        // try preset audio track
        List<TrackIndexOverride> preselectedTracks = downloadInfo.getAudioTracks();
        // For mp4 content an empty downloaded audio list becomes null, meaning no audio
        // preselection.
        if (preselectedTracks!= null && preselectedTracks.size() == 0 && playerConfig.contentType== SdkConsts.CONTENT_TYPE_MP4) {
            // no audio tracks downloaded for content type 3 (mp4)
            preselectedTracks = null;
        }
        trackSelector.setPreselectedAudio(preselectedTracks);
        
        // try preset subtitle tracks
        trackSelector.setPreselectedSubtitle(downloadInfo.getSubtitleTracks());
        // Sideloaded subtitles from the model are offered to the selector alongside the downloaded
        // tracks.
        trackSelector.setPreselectedSideloadedTracks(this.playerModel.getSideloadedSubtitleTracks());
    }
    
    /**
     * Completes initialization of the {@link ExtendedTrackSelector} by applying video HD policy
     */
    private void setVideoHdEnabled(@NonNull ExtendedTrackSelector trackSelector, boolean enabled) {
        trackSelector.setVideoHdEnabled(enabled);
    }
    
    /**
     * Completes initialization of the {@link ExtendedTrackSelector} by trying to preselect initial video track
     *
     * @param trackSelector  track selector to be initialized
     * @param playerConfig configuration used for opening
     */
    private void setInitialVideoTrack(@NonNull ExtendedTrackSelector trackSelector, @NonNull PlayerConfig playerConfig) {
        trackSelector.setInitialVideoTrackGroupIndex(playerConfig.videoTrackGroupIndex);
    }
    
    /**
     * Applies the video size filter, using the physical display size if the filter is set to auto.
     */
    private void setVideoFilterForDefaultDisplay() {
        Point videoSize;
        // The auto filter is resolved to the physical display size at preparation time.
        if (videoSizeFilter.equals(SdkConsts.VIDEO_SIZE_FILTER_AUTO)) {
            videoSize = Util.getPhysicalDisplaySize(context);
        } else {
            // use explicitly
            videoSize = videoSizeFilter;
        }
        // Goes through setMaxVideoSizeFilter, which stores the result in videoSizeFilter as well.
        setMaxVideoSizeFilter(videoSize);
    }
    
    /**
     * Applies the requested video codec filter to the {@link DefaultMediaCodecSelector} and the {@link ExtendedTrackSelector}.
     *
     * @param trackSelector the track selector
     * @param mediaCodecSelector codec selector used by renderers
     * @param playerConfig opening configuration
     */
    private void setVideoCodecFilter(@NonNull ExtendedTrackSelector trackSelector, @NonNull DefaultMediaCodecSelector mediaCodecSelector, @NonNull PlayerConfig playerConfig) {
        
        mediaCodecSelector.setVideoCodecFilter(playerConfig.videoCodecFilter);
        trackSelector.setVideoCodecFilter(playerConfig.videoCodecFilter);
    }
    
    /**
     * Initializes audio track selection policy
     *
     * @param trackSelector  track selector to initialize
     * @param playerConfig configuration used to open playback
     */
    private void setAudioPreferredTrack(@NonNull ExtendedTrackSelector trackSelector, @NonNull PlayerConfig playerConfig) {
        // -2 selects by preferred language. A group index of 0 or more sets an explicit override,
        // and -1 clears it for automatic selection.
        if (playerConfig.audioTrackGroupIndex != SdkConsts.PREFFERED_TRACK) {
            // -2 indicates that language selection has to be used
            if (playerConfig.audioTrackGroupIndex >= 0) {
                trackSelector.setAudioTrackIndexOverride(new TrackIndexOverride(playerConfig.audioTrackGroupIndex, playerConfig.audioTrackIndex));
            } else if (playerConfig.audioTrackGroupIndex == -1) {
                // -1 handled "auto"
                trackSelector.setAudioTrackIndexOverride(null);
            }
        } else {
            trackSelector.setPreferredAudioLanguage(playerConfig.preferredAudioLanguage);
        }
    }
    
    /**
     * Initializes subtitle track selection policy
     *
     * @param trackSelector  track selector to initialize
     * @param playerConfig configuration used to open playback
     */
    private void setSubtitlePreferredTrack(@NonNull ExtendedTrackSelector trackSelector, @NonNull PlayerConfig playerConfig) {
        // -2 selects by preferred language when one is given. Any group index of 0 or more is
        // explicit, and any other value means no subtitles.
        if (playerConfig.subtitlesTrackGroupIndex != SdkConsts.PREFFERED_TRACK) {
            // -2 indicates that language selection has to be used
            if (playerConfig.subtitlesTrackGroupIndex >= 0) {
                trackSelector.setSubtitleTrackIndexOverride(new TrackIndexOverride(playerConfig.subtitlesTrackGroupIndex, playerConfig.subtitlesTrackIndex));
            } else { // no subtitles
                trackSelector.setSubtitleTrackIndexOverride(null);
            }
        } else if (playerConfig.preferredTextLanguage != null) {
            trackSelector.setPreferredSubtitleLanguage(playerConfig.preferredTextLanguage);
        } else {
            trackSelector.setSubtitleTrackIndexOverride(null);
        }
    }
    
    /**
     * Enables or disables all renderers of the given track type.
     *
     * @param trackSelector track selector to tune
     * @param renderers     renderer list
     * @param type          track type to be enabled/disabled. Use {@link C#TRACK_TYPE_AUDIO}, {@link C#TRACK_TYPE_TEXT}, etc.
     * @param enable        should be track of this type enabled
     */
    private void setRenderersEnabled(
            @NonNull ExtendedTrackSelector trackSelector,
            @NonNull List<Renderer> renderers,
            int type, boolean enable) {
        List<Integer> indices = null;
        // Only disabling builds an index list. Enabling passes null, which clears the whole
        // disabled set, so enabling one track type also re-enables any other type disabled through
        // this method.
        if (!enable) {
            indices = new ArrayList<>();
            int ri = 0;
            while (ri < renderers.size()) {
                Renderer renderer = renderers.get(ri);
                if (renderer.getTrackType() == type) {
                    // Indices are positions in the renderer list, which is the same order as the
                    // array handed to ExoPlayerFactory.newInstance.
                    indices.add(ri);
                }
                ri++;
            }
        }
        trackSelector.setOldModel(playerModel);
        trackSelector.setDisabledRendererIndices(indices);
    }
    
    public void setPlayerView(@Nullable IPlayerView playerView) {
        
        // The ad UI view moves with the player view only while an ad loader exists.
        if (adLoader != null) {
            FrameLayout uiView = adHelper.getUiView();
            if (playerView != null) {
                if (uiView.getParent() == null) {
                    // Add the view to the hierarchy if it's not there
                    playerView.getRootView().addView(uiView);
                }
            } else {
                if (this.playerView != null) {
                    // Remove the UI view from its previous parent.
                    this.playerView.getRootView().removeView(uiView);
                }
            }
        }
        this.playerView = playerView;
    }

    @Nullable
    public IPlayerView getPlayerView() {
        return playerView;
    }
    
    void videoFormatChange(@NonNull Format newFormat, int selectionReason, long positionMS) {
        Log.i(TAG, "Video format change triggered: " + SdkConsts.selectionReasonToString(selectionReason) + ". New format:" + newFormat.codecs + " " + newFormat.width + "x" + newFormat.height + " " + newFormat.bitrate);
        // Updates the model's current quality before the listeners get it.
        VideoTrackQuality trackQuality = playerModel.videoTrackChanged(newFormat);
        playerListeners.fireVideoFormatChanged(newFormat, selectionReason, positionMS, trackQuality);
    }
    
    void audioFormatChange(@NonNull Format newFormat, int selectionReason, long positionMS) {
        Log.i(TAG, "Audio format changed triggered: " + SdkConsts.selectionReasonToString(selectionReason) + ". New format:" + newFormat.codecs + " " + newFormat.language + " " + newFormat.sampleRate + " " + newFormat.bitrate);
        playerListeners.fireAudioFormatChanged(newFormat, selectionReason, positionMS);
    }
    
    /**
     * @param info new display information
     * @see DisplayInfo
     */
    void onDisplayInfoChanged(@NonNull DisplayInfo info) {
        Log.i(TAG, "Display information changed: " + info.toString());
        // The permission check uses the current policy and the DRM configuration of the opened
        // content. It is false-safe when nothing is open.
        boolean allowed = DisplayHelper.secondaryDisplayAllowed(
                info,
                getSecondaryDisplay(),
                originalPlayerConfig != null ? originalPlayerConfig.drmConfiguration : null);
        
        if (!allowed) {
            Log.w(TAG, "Secondary display not permitted");
            // State is saved only on the first disallowed change, so repeated events do not
            // overwrite it with a released player's empty state.
            if (secondaryDisplayPlayerConfig == null) {
                // store the current player state so we can resume
                // after the display becomes allowed again
                Log.d(TAG, "Saving secondary display state");
                secondaryDisplayPlayerConfig = new Bundle();
                saveState(secondaryDisplayPlayerConfig);
            }
            if (playerView != null) {
                playerView.setVisible(false);
            }
            pause(); // must set play when ready to false and stop everything
            // After release, saveState would save nothing, which is why the bundle is captured
            // first.
            release();
            playerListeners.fireDisplayChanged(info, false);
            playerListeners.fireError(new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_SECONDARY_DISPLAY,
                    "Secondary display not permitted",
                    null));
            
        } else {
            playerListeners.fireDisplayChanged(info, true);
            
            if (playerView != null) {
                playerView.setVisible(true);
            }
            
            // reopen the saved state and continue
            if (secondaryDisplayPlayerConfig != null) {
                try {
                    Log.i(TAG, "Display state changed, resuming playback");
                    // The saved state is cleared only after a successful reopen. A failed reopen
                    // keeps it for the next allowed display change.
                    this.open(secondaryDisplayPlayerConfig);
                    secondaryDisplayPlayerConfig = null;
                } catch (Exception e) {
                    Log.e(TAG, "Error while resuming playback: " + e.getMessage(), e);
                }
            }
        }
    }

    void fetchLicenses(@Nullable DrmInitData videoDrmInitData, @Nullable DrmInitData audioDrmInitData) throws BranovexPlayerException {
        // throw exception when we do not have any drm init data
        if (videoDrmInitData == null && audioDrmInitData == null) {
            // Thrown only when both video and audio init data are missing. One of them is enough.
            throw new BranovexPlayerException(2, 19,
                    "No DRM init data found!",
                    null);
        } else {
            for (DrmLicenseManager drmLicenseManager : drmLicenseManagers) {
                try {
                    // Managers are loaded in registration order, and the first failure stops the
                    // rest.
                    drmLicenseManager.load(videoDrmInitData, audioDrmInitData);
                } catch (Exception ex) {
                    throw new BranovexPlayerException(2, 19,
                            "Error while fetching licenses: " + ex.getMessage(),
                            ex);
                }
            }
        }
    }

    void removeLicense() throws BranovexPlayerException {
        for (DrmLicenseManager drmLicenseManager : drmLicenseManagers) {
            try {
                // Same as loading: the first failing manager stops removal for the remaining ones.
                drmLicenseManager.remove();
            } catch (Exception ex) {
                throw new BranovexPlayerException(2, 19,
                        "Error while removing licenses: " + ex.getMessage(),
                        ex);
            }
        }
    }

    private final class AdInterfaceImpl implements AdInterface {
        
        @Override
        public void addAdListener(@NonNull Listener listener) {
            playerListeners.addListener(listener);
        }
        
        @Override
        public void removeAdListener(@NonNull Listener listener) {
            playerListeners.removeListener(listener);
        }
        
        @Override
        public boolean isPlaying() {
            // Ad playback counts only when an ad loader exists. Without one, the track setters
            // below are never blocked.
            return adLoader != null && player != null && player.isPlayingAd();
        }
        
        @Override
        public long getPosition() {
            if (player != null && player.isPlayingAd()) {
                // The player reports milliseconds; the result is in microseconds and never
                // negative.
                long position = player.getCurrentPosition() * 1000;
                return position >= 0 ? position : 0;
            }
            return 0;
        }
    }
    
    private final class AdClientInterfaceImpl implements AdClientInterface {
        @Nullable
        private Listener clientListener;
        
        @Override
        public void setClientListener(@Nullable Listener clientListener) {
            this.clientListener = clientListener;
        }
        
        @Nullable
        @Override
        public Listener getClientListener() {
            return clientListener;
        }
    }
    
    private static final class BaseRequestModifier implements RequestModifier {
        @NonNull
        private final PlayerConfig playerConfig;
        
        BaseRequestModifier(@NonNull PlayerConfig playerConfig) {
            this.playerConfig = playerConfig;
        }
        
        @NonNull
        @Override
        public Request onRequest(@NonNull Request request) {
            // Request types other than 0 and 1 pass through unchanged.
            Bundle parameters = null;
            Bundle queries = null;
            // type 0: content (manifest) request, type 1: segment request
            if (request.type == Request.DATA_TYPE_MANIFEST) {
                parameters = playerConfig.contentParameters;
                queries = playerConfig.contentQueryParameters;
            } else if (request.type == Request.DATA_TYPE_SEGMENT) {
                parameters = playerConfig.segmentParameters;
                queries = playerConfig.segmentQueryParameters;
            }
            
            // apply all parameters as request headers
            if (parameters != null) {
                for (String key : parameters.keySet()) {
                    // Map put means a config header replaces an existing header of the same name.
                    request.headers.put(key, parameters.getString(key));
                }
            }
            
            if (queries != null) {
                // append the query parameters to the request URI
                Uri oldUri = request.getUri();
                Uri.Builder newUriBuilder = oldUri.buildUpon();
                for (String key : queries.keySet()) {
                    // appendQueryParameter never replaces, so a key already in the URI ends up in
                    // it twice.
                    newUriBuilder.appendQueryParameter(key, queries.getString(key));
                }
                request.setUri(newUriBuilder.build());
            }
            
            return request;
        }
    }
    
    private final class ExoPlayerEventListener implements Player.EventListener {
        
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            
            if (player != null && !timeline.isEmpty()) {
                Timeline.Window window = new Timeline.Window();
                long currentDuration = timeline.getWindow(player.getCurrentWindowIndex(),
                        window).getDurationUs();
                
                // report the current duration to the listeners
                if (currentDuration >= 0) {
                    playerListeners.fireDurationChanged(currentDuration);
                }
                
                // Inform about the seek range change.
                playerListeners.fireSeekRangeChanged(0, window.getDurationMs());
                
                // start watching for live catchup if configured
                if (isLive() && getLiveConfiguration().catchupConfiguration.type != CatchupConfiguration.Type.NONE && !catchupActionPosted) {
                    Log.i(TAG, "Start watching for catchup");
                    catchupActionPosted = true;
                    getMainHandler().postDelayed(catchupLiveEdgeAction, CATCHUP_POLLING_DELAY_MS);
                }
            }
        }
        
        @Override
        public void onLoadingChanged(boolean isLoading) {
        }
        
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Ad start and stop are evaluated before the content-finish logic, on every playback
            // state change.
            adHelper.maybeChangeAdsState(playbackState, playWhenReady);
            
            if (player != null) {
                // An ad that reaches ENDED arms the content-finish sequence. Resetting
                // seekToEndRequested makes the seek below run exactly once for each armed
                // sequence.
                if (player.isPlayingAd() && playbackState == ExoPlayer.STATE_ENDED) {
                    waitingForContentFinished = true;
                    seekToEndRequested = false;
                }
                
                // While an ad has just ended, the content is driven to its end. It is seeked once
                // to one millisecond before its duration, and the flag clears only when the player
                // reports ENDED or IDLE.
                if (waitingForContentFinished && !player.isPlayingAd()) {
                    if (!seekToEndRequested) {
                        // seek to the end of the content stream to indicate the content is finished
                        player.seekTo(player.getContentDuration() - 1);
                        seekToEndRequested = true;
                    }
                    if (playbackState == ExoPlayer.STATE_ENDED || playbackState == ExoPlayer.STATE_IDLE) {
                        waitingForContentFinished = false;
                    }
                }
            }
            
            // State changes are swallowed while the sequence runs, so listeners never see the
            // buffering and ready states caused by the seek to the end. The final ENDED or IDLE
            // first clears the flag and is then translated.
            if (!waitingForContentFinished) {
                maybeChangePlayerState(translateExoPlayerState(playbackState, playWhenReady));
            }
        }
        
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }
        
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Throwable cause = error.getCause();
            // A DRM session error held by a BranovexDrmSessionManager replaces the ExoPlayer
            // cause, because the wrapped exception may not carry it.
            if (drmLicenseManagers.size() > 0) {
                for (DrmLicenseManager drmLicenseManager : drmLicenseManagers) {
                    if (drmLicenseManager != null && drmLicenseManager instanceof BranovexDrmSessionManager) {
                        DrmSession.DrmSessionException drmError = ((BranovexDrmSessionManager) drmLicenseManager).getError();
                        if (drmError != null) {
                            // use the error of the drm session manager instead of the wrapped exception
                            cause = drmError;
                            break;
                        }
                    }
                }
            }
            // The cause chain is searched type by type in a fixed order, and the first match
            // decides the error report. A DRM-today error wrapped in a session error is therefore
            // reported as the former.
            if (cause != null) {
                // check for DrmTodayException with detailed reason
                DrmTodayException drmTodayException = instanceOf(cause, DrmTodayException.class);
                if (drmTodayException != null) {
                    PlayerController.this.onPlayerException(drmTodayException, cause);
                    return;
                }
                // check for DRM session errors
                DrmSession.DrmSessionException drmSessionException = instanceOf(cause, DrmSession.DrmSessionException.class);
                if (drmSessionException != null) {
                    PlayerController.this.onPlayerException(drmSessionException, cause);
                    return;
                }
                // check for expired keys
                KeysExpiredException keysExpiredException = instanceOf(cause, KeysExpiredException.class);
                if (keysExpiredException != null) {
                    PlayerController.this.onPlayerException(keysExpiredException, cause);
                    return;
                }
                // check behind live window exception
                BehindLiveWindowException behindLiveWindowException = instanceOf(cause, BehindLiveWindowException.class);
                if (behindLiveWindowException != null) {
                    PlayerController.this.onPlayerException(behindLiveWindowException, cause);
                    return;
                }
                // check for invalid response code exception
                HttpDataSource.InvalidResponseCodeException invalidResponseCodeException = instanceOf(cause, HttpDataSource.InvalidResponseCodeException.class);
                if (invalidResponseCodeException != null) {
                    PlayerController.this.onPlayerException(invalidResponseCodeException, cause);
                    return;
                }
                MediaCodec.CryptoException cryptoException = instanceOf(cause, MediaCodec.CryptoException.class);
                if (cryptoException != null) {
                    PlayerController.this.onPlayerException(cryptoException, cause);
                    return;
                }
                // Only the direct cause's message is compared, and the comparison is exact and
                // case-sensitive.
                if ("License Expired".equals(cause.getMessage())) {
                    PlayerController.this.onPlayerException(new BranovexPlayerException(2, 18,
                            "The current license key expired",
                            cause));
                    return;
                }
            }
            // all other exceptions that are not handled here.
            PlayerController.this.onPlayerException(new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_PLAYBACK_ERROR,
                    "An error occurred during playback",
                    error));
        }
        
        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }
        
        @Override
        public void onPositionDiscontinuity(int reason) {
            adHelper.maybeChangeAdsState(reason);
        }
        
        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }
        
        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }
        
        @Override
        public void onSeekProcessed() {
            if (analyticsSession != null) {
                analyticsSession.seekProcessed();
            }
        }
        
        @Override
        public void onFullyBuffered() {
            playerListeners.fireOnFullyBuffered();
        }
    }
    
    /**
     * Thread which registers the playback with the license registration service and
     * reports license errors.
     */
    @SuppressWarnings("ConstantConditions")
    private final class ViewLoader extends Thread {
        
        @Nullable
        private final String sessionId;
        @Nullable
        private final String assetId;
        @NonNull
        private final String userId;
        private final boolean live;
        private final int contentType;
        @NonNull
        private final PlayerController controller;
        @Nullable
        private final DrmConfiguration drmConfiguration;
        
        /**
         * Runs on the thread that changes the state, so getDuration() is read from the player
         * there, not on the registration thread.
         */
        private ViewLoader(@NonNull PlayerController controller, @NonNull PlayerConfig playerConfig) {
            
            String userId, assetId, sessionId;
            
            if (playerConfig.drmConfiguration != null && playerConfig.drmConfiguration instanceof DrmTodayConfiguration) {
                DrmTodayConfiguration dtc = (DrmTodayConfiguration) playerConfig.drmConfiguration;
                userId = dtc.userId;
                assetId = dtc.assetId;
                sessionId = dtc.sessionId;
            } else {
                // Without a DrmTodayConfiguration all three values are empty strings, so the
                // headers below are never null.
                userId = assetId = sessionId = "";
            }
            
            // User-ID of the player config overrides the DRM user id
            if (playerConfig.userID != null && playerConfig.userID.length() > 0) {
                // A non-empty user id from the player config takes precedence over the one in the
                // DRM configuration.
                userId = playerConfig.userID;
            }
            
            this.userId = userId;
            this.assetId = assetId;
            this.sessionId = sessionId;
            
            // getDuration() returns -1 while the length is unknown, so anything without a positive
            // duration at this point counts as live.
            this.live = controller.getDuration() <= 0;
            
            this.contentType = playerConfig.contentType;
            
            this.controller = controller;
            this.drmConfiguration = playerConfig.drmConfiguration;
        }

        @Override
        public void run() {
            
            LicenseLoader loader = PlayerSDK.licenseLoader;
            
            if (loader == null) {
                postErrorAndDestroy(23,
                        "Unable to access License Loader (PlayerSDK.licenseLoader is null)");
                return;
            }
            
            byte[] licenseData = new byte[0];
            try {
                licenseData = loader.getLicenseData();
            } catch (Exception e) {
                Log.e(TAG, "Failed to load license data: " + e.getMessage(), e);
                postErrorAndDestroy(23,
                        "Failed to load license data: " + e.getMessage());
            }
            
            String branovexTokenVerifyText = null;
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            
            int responseCode = 0;
            
            try {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    Log.w(TAG, "Skipping registration, no content resolver");
                    return;
                }
                
                // Retrieve all Plugin IDs as unique set
                Collection<Plugin> plugins = PlayerSDK.getPlugins();
                // A TreeSet gives a sorted list without duplicates. Ids are lowercased with spaces
                // replaced, so "My Plugin" becomes "my_plugin".
                Set<String> pluginList = new TreeSet<>();
                for (Plugin plugin : plugins) {
                    if (plugin.getId() != null) {
                        pluginList.add(plugin.getId().replaceAll(" ", "_").toLowerCase());
                    }
                }
                
                // joins the plugins by space
                String pluginsString = StringUtils.join(pluginList, " ");
                
                String secureId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
                
                // stub.url, when set, stands in for the registry's scheme://host[:port].
                final URL tokenVerifyURL = new URL(System.getProperty("stub.url", "https://registry.player-sdk.example") + "/r/register/");
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(tokenVerifyURL.openConnection());
                // The connect timeout is 5 seconds and the read timeout 20 seconds. A timeout ends
                // up in the generic catch and only logs.
                urlConnection.setConnectTimeout(5 * 1000);
                urlConnection.setReadTimeout(20 * 1000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("CL-KEY", new String(licenseData));
                urlConnection.setRequestProperty("CL-SDK-VERSION", PlayerSDK.getVersion());
                
                urlConnection.setRequestProperty("CL-USER-ID", userId);
                urlConnection.setRequestProperty("CL-ASSET-ID", assetId);
                urlConnection.setRequestProperty("CL-SESSION-ID", sessionId);
                urlConnection.setRequestProperty("CL-PLAYBACK-TYPE", live ? "live" : "vod");

                urlConnection.setRequestProperty("CL-CONTENT-TYPE", getContentType(contentType));
                
                
                // device id, brand and model
                urlConnection.setRequestProperty("CL-DEVICE-ID", secureId);
                urlConnection.setRequestProperty("CL-DEVICE-BRAND", Build.MANUFACTURER);
                urlConnection.setRequestProperty("CL-DEVICE-MODEL", Build.MODEL);
                
                urlConnection.setRequestProperty("CL-OS-FAMILY", "Android");
                urlConnection.setRequestProperty("CL-OS-VERSION", Integer.toString(Build.VERSION.SDK_INT));
                
                // Plugins: all are enumerated
                urlConnection.setRequestProperty("CL-PLUGINS", pluginsString);
                
                // DRM type and CDM
                urlConnection.setRequestProperty("CL-DRM", getDrmType(drmConfiguration));
                urlConnection.setRequestProperty("CL-DRM-CDM", getCdmType(drmConfiguration));
                urlConnection.setRequestProperty("CL-DRM-SEC-LEVEL", getDrmSecurityLevel(drmConfiguration));
                urlConnection.setRequestProperty("CL-DRM-OFFLINE", getDrmOfflineFlag(drmConfiguration));
                
                urlConnection.connect();
                
                responseCode = urlConnection.getResponseCode();
                // For error codes the body comes from the error stream, so a 403 message can be
                // shown to the user below.
                if (responseCode >= 400) {
                    inputStream = urlConnection.getErrorStream();
                    branovexTokenVerifyText = inputStream == null ? "" : IOUtils.toString(inputStream);
                } else {
                    inputStream = urlConnection.getInputStream();
                    branovexTokenVerifyText = IOUtils.toString(inputStream);
                }
            } catch (FileNotFoundException e) {
                // treat a missing resource as 404 if no response code was received
                if (responseCode == 0) {
                    // HttpURLConnection throws FileNotFoundException from getInputStream on a 404.
                    // A code already read is kept, and 0 means none was received.
                    responseCode = 404; // not set?
                }
            } catch (Exception e) {
                Log.w(TAG, "Error while registering view: " + e.getMessage(), e);
                return;
            } finally {
                if (inputStream != null)
                    IOUtils.closeQuietly(inputStream);
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            
            // only 403, 404 and 412 are reported, all other responses are ignored
            String errorMessage;
            int errorCode;
            // Only 403, 404 and 412 lead to an error and destroy. Success codes, other failures
            // and connection errors end silently.
            switch (responseCode) {
                case 404:
                case 403:
                    // license message
                    errorMessage = "Vendor Player License invalid";
                    errorCode = 23;
                    if (responseCode == 404) {
                        errorMessage += "!";
                    } else {
                        errorMessage += ": " + branovexTokenVerifyText;
                    }
                    break;
                case 412:
                    errorMessage = "UserID is required for playback";
                    errorCode = 29;
                    break;
                default:
                    return; // exit
            }
            
            postErrorAndDestroy(errorCode, errorMessage);
        }

        private void postErrorAndDestroy(final int errorCode, final String errorMessage) {
            // Posted to the main handler because destroy() touches the player and the views, and
            // this runs on a background thread.
            controller.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    controller.playerListeners.fireError(new BranovexPlayerException(
                            2,
                            errorCode,
                            null,
                            null,
                            errorMessage));
                    controller.destroy();
                }
            });
        }
        
        @NonNull
        private String getContentType(int contentType) {
            // Uses the same content type numbering as PlayerConfig.contentType, where 3 stands for
            // mp4.
            switch (contentType) {
                case 0:
                    return "dash";
                case 1:
                    return "hls";
                case 2:
                    return "ss";
                case 3:
                    return "mp4";
                default:
                    return "";
            }
        }
        
        @NonNull
        private String getDrmType(@Nullable DrmConfiguration drmConfiguration) {
            String drmType = "no";
            if (drmConfiguration != null) {
                if (drmConfiguration instanceof DrmTodayConfiguration) {
                    drmType = "drmtoday";
                } else {
                    drmType = "custom";
                }
            }
            return drmType;
        }
        
        @NonNull
        private String getCdmType(@Nullable DrmConfiguration drmConfiguration) {
            String cdmType = "";
            if (drmConfiguration != null) {
                switch (DrmUtils.selectBestDrm(drmConfiguration.drm)) {
                    case Widevine:
                        cdmType = "wv";
                        break;
                    case Oma:
                        cdmType = "oma";
                        break;
                    case Playready:
                        cdmType = "pr";
                        break;
                    default:
                        break;
                }
            }
            return cdmType;
        }
        
        @NonNull
        private String getDrmSecurityLevel(@Nullable DrmConfiguration drmConfiguration) {
            String securityLevel = "";
            if (drmConfiguration != null) {
                switch (drmConfiguration.getSecurityLevel()) {
                    case SECURE_MEDIA_PATH:
                        securityLevel = "L1";
                        break;
                    case ROOT_OF_TRUST:
                        securityLevel = "L2";
                        break;
                    case SOFTWARE:
                        securityLevel = "L3";
                        break;
                    default:
                        break;
                }
            }
            return securityLevel;
        }
        
        @NonNull
        private String getDrmOfflineFlag(@Nullable DrmConfiguration drmConfiguration) {
            String offline = "false";
            if (drmConfiguration != null) {
                if (drmConfiguration.offlineId != null) {
                    // The flag is "true" only when the key store holds an entry for the offline
                    // id. An offline id without a stored key reports "false".
                    if (PlayerController.getKeyStore() != null) {
                        if (PlayerController.getKeyStore().get(drmConfiguration.offlineId) != null) {
                            offline = "true";
                        }
                    }
                }
            }
            return offline;
        }
    }
    
    private final class AdHelper {
        @Nullable
        private FrameLayout uiView;
        
        @Nullable
        private Ad ad;
        
        private void maybeChangeAdsState(int playbackState, boolean playWhenReady) {
            if (adLoader == null || player == null) {
                return;
            }
            
            if (player.isPlayingAd()) {
                if (playbackState == Player.STATE_READY) {
                    adStarted(adLoader.getCurrentAd());
                } else if (playbackState == Player.STATE_ENDED) {
                    adCompleted();
                }
            } else {
                // An ad counts as finished when the player is back in content and ready or
                // buffering, even without an ENDED state for the ad.
                if (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING) {
                    adCompleted();
                }
            }
        }
        
        private void maybeChangeAdsState(int reason) {
            // Only ad-insertion discontinuities matter. Seeks and period transitions inside the
            // content are ignored.
            if (adLoader == null || reason != Player.DISCONTINUITY_REASON_AD_INSERTION || player == null) {
                return;
            }
            
            if (player.isPlayingAd()) {
                adStarted(adLoader.getCurrentAd());
            } else {
                adCompleted();
            }
        }
        
        private boolean adStarted() {
            return ad != null;
        }
        
        private void adStarted(@Nullable Ad ad) {
            // Idempotent: the ad field doubles as the started flag, so repeated READY states
            // during one ad report one start.
            if (adStarted()) {
                return;
            }
            this.ad = ad;
            
            // A null ad from the loader records no start, so adCompleted later does nothing for
            // it.
            if (ad != null) {
                if (analyticsSession != null) {
                    analyticsSession.adStart(ad.streamType, ad.playerType, ad.position);
                }
                
                playerListeners.fireOnAdStarted(ad);
                playerListeners.fireOnAdSetPlaybackPosition(0);
                // The first progress report comes one polling interval after the start. Position 0
                // is reported right away.
                getMainHandler().postDelayed(updateProgressAction, PLAYBACK_POSITION_POLLING_INTERVAL_MS);
            }
        }
        
        private void adCompleted() {
            if (!adStarted()) {
                return;
            }
            // Stops the ad progress polling before analytics and listeners hear of the completion.
            getMainHandler().removeCallbacks(updateProgressAction);
            
            if (analyticsSession != null) {
                analyticsSession.adStop();
            }
            
            // Reports the ad's full length as its final position, for example 15 seconds as 15,000
            // ms.
            if (ad != null) {
                // report the end position of the ad
                playerListeners.fireOnAdSetPlaybackPosition(ad.durationSeconds * 1000L);
                ad = null;
            }
            playerListeners.fireOnAdCompleted();
        }
        
        @NonNull
        private FrameLayout getUiView() {
            if (uiView == null) {
                // Created lazily with the SDK context; it fills the parent in both directions.
                uiView = new FrameLayout(PlayerSDK.getContext());
                uiView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return uiView;
        }
        
        /**
         * This runnable is separate from the controller field of the same name. Ad progress
         * polling and content progress polling are posted and removed independently.
         */
        @NonNull
        private final Runnable updateProgressAction = new Runnable() {
            @Override
            public void run() {
                maybeReportAdsPosition();
            }
        };
        
        private void maybeReportAdsPosition() {
            if (player != null && player.isPlayingAd()) {
                // Milliseconds here, while AdInterfaceImpl.getPosition reports microseconds.
                playerListeners.fireOnAdSetPlaybackPosition(player.getCurrentPosition());
                getMainHandler().postDelayed(updateProgressAction, PLAYBACK_POSITION_POLLING_INTERVAL_MS);
            }
        }
    }
    
    private void loadSideloadedSubtitles(@NonNull PlayerConfig playerConfig) {
        // Tracks from the config are added first, then those stored with a download of the same
        // content URL.
        for (SideloadedTrack sideloadedTrack : playerConfig.sideloadedTracks) {
            if (sideloadedTrack.trackType == SideloadedTrack.Type.SUBTITLE) {
                addSubtitleTrack(sideloadedTrack.url, sideloadedTrack.mimeType, sideloadedTrack.language, sideloadedTrack.label);
            }
        }
        DownloadInfo info = DownloadInfo.load(playerConfig.contentUrl);
        List<Track> sideloadedTracks = info.getSideloadedTracks();
        if (sideloadedTracks != null) {
            for (Track track : sideloadedTracks) {
                if (track instanceof SubtitleTrack) {
                    addSubtitleTrack((SubtitleTrack) track);
                }
            }
        }
    }
    
    @NonNull
    private List<MediaSource> getSideloadedSubtitleMediaSources(@NonNull List<SubtitleTrack> sideloadedTracks) {
        // create media source for each sideloaded track
        List<MediaSource> mediaSources = new ArrayList<>();
        for (SubtitleTrack sideloadedTrack : sideloadedTracks) {
            
            // The sideloaded track id becomes the format id. Duration and sample values are left
            // unset.
            Format format = Format.createTextSampleFormat(
                    sideloadedTrack.getId(),
                    sideloadedTrack.getMimeType(),
                    null,
                    Format.NO_VALUE,
                    0,
                    sideloadedTrack.getLanguage(),
                    Format.NO_VALUE,
                    null);
            
            // The URL and name travel inside the format metadata, so the text track can be matched
            // to its sideloaded entry later.
            Metadata metadata = new Metadata(new TextTrackMetadata(sideloadedTrack.getUrl(), sideloadedTrack.getName()));
            format = format.copyWithMetadata(metadata); // wrap trackData into format to be recognizable down the line
            // Request type 1 means BaseRequestModifier adds the segment headers and query
            // parameters to subtitle requests.
            MediaSource sideloadedMediaSource = new SingleSampleMediaSource(Uri.parse(sideloadedTrack.getUrl()),
                    getModifierDataSourceFactory(Request.DATA_TYPE_SEGMENT),
                    format,
                    C.TIME_UNSET);
            mediaSources.add(sideloadedMediaSource);
        }
        return mediaSources;
    }
    
    private void saveSideloadedSubtitleTracks(@NonNull Bundle playerConfig, @NonNull List<SubtitleTrack> sideloadedTracks) {
        // Nothing is written when there are no sideloaded subtitles, so the key is missing rather
        // than empty.
        if (sideloadedTracks.size() > 0) {
            // save all the sideloaded subs
            ArrayList<Bundle> sideSubBundleList = new ArrayList<>();
            for (SubtitleTrack track : sideloadedTracks) {
                Bundle sidSub = new Bundle();
                sidSub.putString("INTENT_SUBTITLE_URL", track.getUrl());
                sidSub.putString("INTENT_SUBTITLE_MIME_TYPE", track.getMimeType());
                sidSub.putString("INTENT_SUBTITLE_LANGUAGE", track.getLanguage());
                sidSub.putString("INTENT_SUBTITLE_NAME", track.getName());
                sideSubBundleList.add(sidSub);
            }
            playerConfig.putParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST", sideSubBundleList);
        }
    }
    
    /**
     * @param mainVideoTrackGroupIndex group index of the main video track
     * @return the first trick mode video track for the given group index, null if not found.
     */
    @Nullable
    private VideoTrack findTrickModeVideoTrack(int mainVideoTrackGroupIndex) {
        VideoTrack foundTrack = null;
        
        int ti = 0;
        // The first matching track in model order is returned.
        while (ti < playerModel.getVideoTracks().size() && foundTrack == null) {
            VideoTrack candidate = playerModel.getVideoTracks().get(ti);
            if (candidate.isTrickModeTrack(mainVideoTrackGroupIndex)) {
                foundTrack = candidate;
            }
            ti++;
        }
        return foundTrack;
    }
    
    /**
     * Creates the media source for the content, merged with the sideloaded subtitles and clipped if configured.
     *
     * @param playerConfig playback state
     * @param plugin       plugin to ask for the media source
     */
    @NonNull
    private MediaSource createContentMediaSource(@NonNull PlayerConfig playerConfig, @NonNull PlayerPlugin plugin) {
        // The main source must stay at index 0 of the merge, because MergingMediaSource uses the
        // first source's timeline.
        MediaSource mediaSource = plugin.createMediaSource(playerConfig.contentUrl, this);
        // append sideloaded subtitles
        List<MediaSource> sideloadedMediaSources = getSideloadedSubtitleMediaSources(playerModel.getSideloadedSubtitleTracks());
        if (!sideloadedMediaSources.isEmpty()) {
            // prepend main source to sideloaded media sources
            sideloadedMediaSources.add(0, mediaSource);
            mediaSource = new MergingMediaSource(sideloadedMediaSources.toArray(new MediaSource[sideloadedMediaSources.size()]));
        }
        
        // apply clipping if set
        if (playerConfig.clippingStartUs != C.TIME_UNSET || playerConfig.clippingEndUs != C.TIME_UNSET) {
            long startUs = playerConfig.clippingStartUs == C.TIME_UNSET ? 0 : playerConfig.clippingStartUs;
            long endUs = playerConfig.clippingEndUs == C.TIME_UNSET ? C.TIME_END_OF_SOURCE : playerConfig.clippingEndUs;
            Log.d(TAG, "Applying ClippingMediaSource, from " + startUs + " until " + endUs);
            // Clipping wraps the merged source, so sideloaded subtitles are clipped with the
            // content.
            mediaSource = new ClippingMediaSource(mediaSource, startUs, endUs);
        }
        // Kept for getLiveEdgeUs, which asks this source for the live edge.
        this.mediaSource = mediaSource;
        return mediaSource;
    }
    
    @NonNull
    private MediaSource maybeCreateAdsMediaSource(@NonNull MediaSource mediaSource, @NonNull AdRequest adRequest) {
        // ask the registered ad providers for an ad loader
        if (adLoader == null) {
            // An ad loader from an earlier call is reused. Otherwise the first provider that
            // returns a loader wins.
            for (int i = 0; i < Adverts.getProviders().size() && adLoader == null; i++) {
                AdProvider provider = Adverts.getProviders().get(i);
                AdLoader loader = provider.createAdLoader(adRequest);
                if (loader != null) {
                    // found!
                    adLoader = loader;
                }
            }
        }
        
        // no ad loader, so fallback to consuming only media source
        if (adLoader == null) {
            return mediaSource;
        }
        
        // Ad loader found, now create the ads media source
        if (playerView != null) {
            // The ad UI view is attached only if a player view exists now. setPlayerView attaches
            // it later otherwise.
            playerView.getRootView().addView(adHelper.getUiView());
        }
        
        return new AdsMediaSource(mediaSource, getDataSourceFactory(), adLoader, adHelper.getUiView());
    }
    
    @Nullable
    private PlayerPlugin getPlayerPlugin(@NonNull PlayerConfig playerConfig) {
        // The first registered plugin that supports the content type and DRM configuration is
        // used.
        for (PlayerPlugin plugin : PlayerSDK.getPlayerPlugins()) {
            if (plugin.isFormatSupported(playerConfig.contentType, playerConfig.drmConfiguration)) {
                // Plugin found
                return plugin;
            }
        }
        return null;
    }
    
    /**
     * Prepares the player back-end; the renderers are created asynchronously once the SDK is initialized.
     */
    @SuppressLint("WrongConstant")
    private void preparePlayer() {
        
        // One prepared player at a time. A new player needs release first.
        if (player != null) {
            return; // already prepared
        }
        
        if (originalPlayerConfig == null) {
            Log.w(TAG, "No playback state available, unable to prepare player!");
            return;
        }
        
        Log.d(TAG, "Initializing player backend for: " + originalPlayerConfig.contentUrl);
        BufferConfiguration bufferConfig = getBufferConfiguration();
        Log.d(TAG, "" + bufferConfig);
        LiveConfiguration liveConfig = getLiveConfiguration();
        Log.d(TAG, "" + liveConfig);
        
        PlayerPlugin selectedPlayer = getPlayerPlugin(originalPlayerConfig);
        if (selectedPlayer != null) {
            // Cleared before the asynchronous loader starts. A release before onRenderers sets it
            // again and the preparation is dropped.
            released = false;
            // With type 1 the session is left for play() to start.
            if (analyticsSessionType == SdkConsts.ANALYTICS_SESSION_TYPE_OPEN) {
                maybeStartAnalyticsSessions();
            }
            
            AsyncPlayerLoader asyncPlayerLoader = new AsyncPlayerLoader(selectedPlayer);
            asyncPlayerLoader.execute();
        } else {
            onPlayerException(new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_PLAYBACK_ERROR,
                    "No playback plugin is found",
                    null));
        }
    }

    private void maybeStartAnalyticsSessions() {
        // Both meta data and a session are required. A session without meta data only logs a
        // warning.
        AnalyticsMetaData data = getAnalyticsMetaData();
        if (data != null && analyticsSession != null) {
            analyticsSession.start(this, data);
            return;
        }
        if (analyticsSession != null) {
            String message = "Analytics plugin registered, but not meta-data specified! Unable to initialize Analytics session!";
            Log.w(TAG, message);
            Crashlog.log(TAG, message);
        }
    }
    
    /**
     * Changes the player state if the transition is valid.
     * @param newState new state to which change is suggested.
     */
    private void maybeChangePlayerState(@NonNull State newState) {
        // Repeating the current state is ignored silently. Only transitions missing from the table
        // below are logged as invalid.
        if (playerState != newState) {
            if (isValidPlayerStateTransition(playerState, newState)) {
                // The requested hook sees the old state in playerState; listeners are notified
                // only after the field changes.
                onPlayerStateChangeRequested(playerState, newState);
                Log.d(TAG, "Playback state changed. Last: " + playerState + " New: " + newState);
                playerState = newState;
                onPlayerStateChangeCompleted(newState);
            } else {
                Log.w(TAG, "Invalid playback state transition. Last: " + playerState + " New: " + newState);
            }
        }
    }
    
    private boolean isValidPlayerStateTransition(@NonNull State lastState, @NonNull State newState) {
        boolean valid = false;
        // Idle can only lead to Preparing, and Preparing can never go straight to Playing.
        switch (lastState) {
            case Idle:
                valid = newState == State.Preparing;
                break;
            case Preparing:
                valid = newState == State.Idle ||
                        newState == State.Buffering ||
                        newState == State.Pausing ||
                        newState == State.Finished;
                break;
            case Buffering:
                valid = newState == State.Idle ||
                        newState == State.Pausing ||
                        newState == State.Playing ||
                        newState == State.Finished;
                break;
            
            case Pausing:
                valid = newState == State.Idle ||
                        newState == State.Buffering ||
                        newState == State.Playing ||
                        newState == State.Finished;
                break;
            
            case Playing:
                valid = newState == State.Idle ||
                        newState == State.Buffering ||
                        newState == State.Pausing ||
                        newState == State.Finished;
                break;
            
            case Finished:
                valid = newState == State.Idle ||
                        newState == State.Buffering ||
                        newState == State.Pausing ||
                        newState == State.Playing;
                break;
        }
        return valid;
    }
    
    private void onPlayerStateChangeRequested(@NonNull State lastState, @NonNull State newState) {
        if (lastState == State.Preparing) {
            // The registration thread starts only on the step from Preparing to Buffering, so at
            // most once per preparation.
            if (newState == State.Buffering) { // start the view registration once buffering starts
                if (originalPlayerConfig != null) {
                    // creates an instance of the current view loader thread and starts it
                    ViewLoader viewLoader = new ViewLoader(this, originalPlayerConfig);
                    viewLoader.start();
                    
                    Log.d(TAG, "View loader started");
                } else {
                    Log.e(TAG, "Cannot start view loader with invalid playback state");
                }
            }
        }

        // Runs before playerState is updated, so the content progress polling begins when the
        // state is entered.
        maybeReportContentPosition(newState);

        // A pending analytics seek ends with the next Playing or Pausing. The flag stays set if no
        // analytics session exists.
        if ((newState == State.Playing || newState == State.Pausing) && analyticsSeekRequested) {
            // report the end of a requested seek to analytics
            if (analyticsSession != null) {
                analyticsSeekRequested = false;
                analyticsSession.seekEnd();
            }
        }
    }

    private void onPlayerStateChangeCompleted(@NonNull State newState) {

        playerListeners.fireStateChanged(newState);

        checkLoopingAfterStateChange(newState);

        Crashlog.set("CL-Playback-State", newState.toString());
    }

    private void maybeReportContentPosition(@NonNull State newState) {
        switch (newState) {
            case Playing:
                // report the position and schedule the next update
                playerListeners.firePlaybackPositionChanged(player != null ? player.getContentPosition() : 0);
                // Each report schedules the next one, one second later.
                getMainHandler().removeCallbacks(updateProgressAction);
                getMainHandler().postDelayed(updateProgressAction, PLAYBACK_POSITION_POLLING_INTERVAL_MS);
                break;
            case Finished:
                playerListeners.firePlaybackPositionChanged(player != null ? player.getContentPosition() : 0);
                break;
        }
    }
    
    /**
     * @return the most recent bitrate estimation in bps
     */
    public long getBitrateEstimate() {
        return bitrateBps;
    }
    
    private void checkLoopingAfterStateChange(PlayerController.State playerState) {
        // Looping is a seek to 0 on reaching Finished. It is not reported to analytics.
        if (playerState == PlayerController.State.Finished && isLoopingEnabled()) {
            setPosition(0, false);
        }
    }
    
    /**
     * Translates an {@link ExoPlayer} playback state into a {@link State}.
     *
     * @param playbackState the ExoPlayer playback state
     * @param playWhenReady whether the player plays when ready
     * @return the corresponding state
     */
    @NonNull
    private static PlayerController.State translateExoPlayerState(int playbackState, boolean playWhenReady) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                return State.Buffering;
            case Player.STATE_ENDED:
                return PlayerController.State.Finished;
            case Player.STATE_IDLE:
                return State.Idle;
            case Player.STATE_READY:
                return playWhenReady ? State.Playing : State.Pausing;
        }
        // Unknown ExoPlayer states map to Idle.
        Log.e(TAG, "Unknown ExoPlayer state: " + playbackState);
        return State.Idle;
    }
    
    /**
     * Method called repeatedly during playback to check if the live catchup
     * mode has to be updated
     */
    private void maybeDoLiveCatchup() {
        // Returning here ends the polling loop, because nothing reposts the runnable.
        if (player == null) {
            return;
        }
        CatchupConfiguration catchupConfiguration = getLiveConfiguration().catchupConfiguration;
        if (catchupConfiguration.type == CatchupConfiguration.Type.NONE) {
            return; // skip possible further actions
        }
        // Distances are only acted on while Playing. Other states simply reschedule the check.
        if (getPlayerState() == State.Playing) {
            // The buffered position is used as the live edge, converted from microseconds back to
            // milliseconds. diff is how far playback trails the buffered data.
            long liveEdge = getPreBufferTime() / 1000;
            long diff = liveEdge - player.getCurrentPosition();
            switch (catchupConfiguration.type) {
                case SPEED:
                    // Catchup never overrides a speed set through setSpeed. It only adjusts speed
                    // while the user speed is 1.0.
                    if (playbackSpeed == 1) {
                        if (diff > 0) {
                            // For example, with an upper threshold of 10,000 ms, buffered at
                            // 40,000 ms and position at 25,000 ms, diff is 15,000 and playback
                            // speeds up.
                            if (diff > catchupConfiguration.upperTimeThresholdMs) {
                                // too far from the live edge, speed up
                                catchupSpeed = catchupConfiguration.speedCoefficient;
                                player.setPlaybackParameters(new PlaybackParameters(catchupConfiguration.speedCoefficient, 1));
                                // check again in 20 seconds
                                catchupActionPosted = true;
                                // After a speed-up the next check is 20 seconds away instead of
                                // the usual polling delay, giving the faster playback time to
                                // close the gap.
                                getMainHandler().postDelayed(catchupLiveEdgeAction, 20 * 1000);
                                Log.i(TAG, "Performing live edge catchup: Speedup");
                                return;
                            } else if (diff < catchupConfiguration.lowerTimeThresholdMs) {
                                // close enough, back to normal speed
                                catchupSpeed = 1;
                                player.setPlaybackParameters(new PlaybackParameters(1, 1));
                                Log.i(TAG, "Speedup completed");
                            }
                        } else if (diff < 0) {
                            // playing beyond the buffered position, back to normal speed
                            catchupSpeed = 1;
                            player.setPlaybackParameters(new PlaybackParameters(1, 1));
                            Log.i(TAG, "Speedup completed");
                        }
                    } else {
                        // a user defined playback speed is active
                        catchupSpeed = 1f;
                    }
                    break;
                case SEEK:
                    if (diff > 0) {
                        if (diff > catchupConfiguration.upperTimeThresholdMs) {
                            Log.i(TAG, "Performing live edge catchup: Seeking");
                            // too far from the live edge, seek to it
                            setPositionInPeriod(getLiveEdgeUs());
                            // check again in 10 seconds
                            catchupActionPosted = true;
                            // After a catchup seek the next check waits 10 seconds, so the seek
                            // can settle before the distance is measured again.
                            getMainHandler().postDelayed(catchupLiveEdgeAction, 10 * 1000);
                            return;
                        }
                    }
                    break;
            }
        }
        // Every path that does not return early reposts the check, so the loop runs until release
        // removes the callback or the player is gone.
        catchupActionPosted = true;
        getMainHandler().postDelayed(catchupLiveEdgeAction, CATCHUP_POLLING_DELAY_MS);
    }
    
    @Nullable
    private <T> T instanceOf(@Nullable Throwable e, @NonNull Class<T> clazz) {
        // Walks the cause chain and returns the first throwable of the requested type. For
        // example, an ExoPlaybackException wrapping an IOException wrapping the requested type
        // returns that innermost one.
        while (e != null) {
            if (clazz.isInstance(e)) {
                return clazz.cast(e);
            }
            e = e.getCause();
        }
        return null;
    }
    
    /**
     * Thrown during playback
     *
     * @param e     the DrmTodayException encountered
     * @param cause the original playback exception reported by {@link ExoPlayer}
     */
    private void onPlayerException(@NonNull DrmTodayException e, @NonNull Throwable cause) {
        // Every playback error handler reports first and then releases the player. Listeners see
        // the error while the player still exists.
        playerListeners.fireError(new BranovexPlayerException(2, 15,
                "An error occurred during license acquisition",
                cause));
        release();
    }
    
    /**
     * Reports a DRM session error, or an expired license if the session error was caused by expired keys.
     *
     * @param e     the DrmSessionException encountered
     * @param cause the original playback exception reported by {@link ExoPlayer}
     */
    private void onPlayerException(@NonNull DrmSession.DrmSessionException e, @NonNull Throwable cause) {
        // A session error caused by expired keys is reported as an expired license, with the keys
        // exception as its own cause.
        KeysExpiredException keysExpiredException = instanceOf(e.getCause(), KeysExpiredException.class);
        if (keysExpiredException != null) {
            onPlayerException(keysExpiredException, keysExpiredException);
        } else {
            playerListeners.fireError(new BranovexPlayerException(2, 25,
                    "An error occurred during license acquisition",
                    cause));
            release();
        }
    }
    
    /**
     * Thrown during playback
     *
     * @param e     the KeysExpiredException encountered
     * @param cause the original playback exception reported by {@link ExoPlayer}
     */
    private void onPlayerException(@NonNull KeysExpiredException e, @NonNull Throwable cause) {
        playerListeners.fireError(new BranovexPlayerException(2, 18,
                "The current license key expired",
                cause));
        release();
    }
    
    /**
     * Thrown during playback
     *
     * @param e     the BehindLiveWindowException encountered
     * @param cause the original playback exception reported by {@link ExoPlayer}
     */
    private void onPlayerException(@NonNull BehindLiveWindowException e, @NonNull Throwable cause) {
        playerListeners.fireError(new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_BEHIND_LIVE_WINDOW,
                "Playback position behind live window",
                e.getCause()));
        release();
    }
    
    /**
     * Thrown during playback
     *
     * @param e     the InvalidResponseCodeException encountered
     * @param cause the original playback exception reported by {@link ExoPlayer}
     */
    private void onPlayerException(@NonNull HttpDataSource.InvalidResponseCodeException e, @NonNull Throwable cause) {
        // -1 is passed as the code of the download exception, and the HTTP exception is kept as
        // its cause.
        DownloadException detected = new DownloadException(-1, e);
        playerListeners.fireError(new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_DOWNLOAD_ERROR,
                "Download error: ",
                detected));
        release();
    }
    
    /**
     * @param e     the CryptoException encountered
     * @param cause the original playback exception reported by {@link ExoPlayer}
     */
    private void onPlayerException(@NonNull MediaCodec.CryptoException e, @NonNull Throwable cause) {
        playerListeners.fireError(new BranovexPlayerException(2, 6,
                "Error decrypting video data",
                e,
                e.getMessage() + " " + e.getErrorCode()));
        release();
    }
    
    /**
     * Reports the error to the listeners and releases the player.
     *
     * @param e the BranovexPlayerException to report
     */
    private void onPlayerException(@NonNull BranovexPlayerException e) {
        playerListeners.fireError(e);
        release();
    }
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackType {}
}
