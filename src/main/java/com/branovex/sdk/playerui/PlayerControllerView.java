/*
 * Shows playback controls for a player and keeps them in step with it: bind() attaches a player
 * listener and an ad listener to a PlayerController, and player state, position and seek-range
 * events then update the buttons, time labels and seek bar. User input arrives as button clicks,
 * seek bar drags, key events and taps or flings on the bound player view, and is turned into calls
 * on the PlayerController or the optional PlaylistController. Show and hide go through a
 * VisibilityController, and input handling brackets its work with
 * interactionStarted/interactionStopped around the action. The controller, player view, playlist
 * and seek bar listener are held only through weak references, and unbind() detaches everything
 * that bind() attached. Positions and durations are handled in microseconds, while seek range
 * bounds and skip intervals are kept in milliseconds and scaled by 1000 before use.
 */
package com.branovex.sdk.playerui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.PlaylistController;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.views.PlayerViewProvider;
import com.branovex.sdk.playerui.dialogs.AudioTrackSelectionDialogFragment;
import com.branovex.sdk.playerui.dialogs.ScalingModeSelectionDialogFragment;
import com.branovex.sdk.playerui.dialogs.SubtitleSelectionDialogFragment;
import com.branovex.sdk.playerui.dialogs.VideoQualitySelectionDialogFragment;
import com.branovex.utils.Codecs;
import com.branovex.utils.Converter;
import com.branovex.utils.LanguageUtils;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * This view can be used to show player controls.
 *
 * You might need to call {@link #bind(IPlayerView, PlaylistController)} if you want to use this view for playlists.
 */
public class PlayerControllerView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Listener for subscribing to changes in the visibility of this view.
     */
    public interface Listener {
        /**
         * Called when the visibility of this view changed.
         *
         * @param visibility the new visibility
         */
        void onVisibilityChanged(int visibility);
    }

    /**
     * Optional callback for seek bar scrubbing, set with setSeekBarListener. It is held weakly, so
     * the caller must keep its own strong reference or the callbacks stop arriving.
     */
    public interface SeekBarListener {
        /**
         * Called when the user is releasing the seekbar thumb.
         */
        void onSeekbarReleased();

        /**
         * Called when the user is dragging / scrubbing the seekbar thumb.
         *
         * @param timePositionUs the time position of the seekbar cursor.
         * @param progress       the progress ratio. Value between 0...1
         */
        void onSeekbarScrubbed(long timePositionUs, double progress);
    }

    /**
     * Shows the controls through the visibility controller and then moves focus to the play/pause
     * button, so that D-pad navigation starts from a known control. The flag is passed on as is,
     * and the ad listener passes false when it restores the controls after an ad.
     */
    public void showControlsAndFocus(boolean userInteraction) {
        visibilityController.show(userInteraction);
        if (playPause != null) {
            playPause.requestFocus();
        }
    }

    /**
     * Log tag used by the dialog helpers when they can't find a player view or fragment manager.
     */
    private static final String TAG = "PlayerControlsView";

    /**
     * All view fields below are looked up again by id in initializeViews. Each one is null when
     * the current layout has no view with that id, so every use checks for null first.
     */
    @Nullable
    protected View previous;
    @Nullable
    protected View next;
    @Nullable
    protected View playPause;
    @Nullable
    protected View rewind;
    @Nullable
    protected View forward;
    @Nullable
    protected View skipForward;
    @Nullable
    protected View skipBackward;
    @Nullable
    protected View settingsVideoQuality;
    @Nullable
    protected View settingsAudioTracks;
    @Nullable
    protected View settingsSubtitleTracks;
    @Nullable
    protected View settingsScale;
    @Nullable
    protected TextView speedTextField;
    @Nullable
    protected SeekBar seekBar;
    @Nullable
    protected TextView currentTime;
    @Nullable
    protected TextView totalTime;
    /**
     * Weak, so binding doesn't keep the player alive. Every use checks both the reference and its
     * referent before using it.
     */
    @Nullable
    private WeakReference<PlayerController> controllerRef;
    @Nullable
    private WeakReference<IPlayerView> viewRef;
    @Nullable
    private WeakReference<PlaylistController> playlistControllerRef;
    // Listeners
    @Nullable
    private WeakReference<SeekBarListener> seekBarListener;

    // The color state list used to change the button icons color
    @ColorRes
    protected int colorStateList = R.color.presto_controls_button_state_colors;
    /**
     * True while the user drags the seek bar. State and position events are ignored meanwhile, so
     * the thumb and the time labels follow the finger and not playback.
     */
    private boolean trackingSeekBar;

    /**
     * Seek window bounds in milliseconds from onSeekRangeChanged. The value -1 means no range has
     * been reported yet, and the skip methods then fall back to 0 and the duration.
     */
    private long seekRangeStartMs = -1;
    private long seekRangeEndMs = -1;
    /**
     * Target position in microseconds worked out during a drag in onProgressChanged.
     * onStopTrackingTouch applies it when the finger is lifted.
     */
    private long seekToPosition;
    /**
     * Last state handled by updateStateAndPosition. The Buffering case reads the old value to
     * decide whether the controls stay enabled, and updatePlaybackPosition reads it to choose the
     * label text.
     */
    private PlayerController.State currentPlayerState = PlayerController.State.Idle;
    private boolean isLiveStream;

    /**
     * Skip intervals in milliseconds, 10 s by default. seekForward and seekBackward multiply them
     * by 1000 to get microseconds, so 10,000 ms becomes 10,000,000 µs.
     */
    private int skipIncreaseMs = 10 * 1000;
    private int skipDecreaseMs = 10 * 1000;

    /**
     * Copy-on-write, so a listener can add or remove listeners while a visibility event is being
     * sent out without breaking the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Decides when the controls are shown or hidden. The constructor sets it to a
     * DefaultVisibilityController and it can be replaced later.
     */
    @NonNull
    private VisibilityController visibilityController;

    /**
     * If false, touch gestures on the player view are ignored (e.g. while an ad is playing).
     */
    private boolean handleTouchEvents = true;

    /**
     * If disabled, tapping on the PlayerView only shows the controls instead of toggling them.
     * DEFAULT: Enabled
     */
    private boolean enableTouchToggle = true;

    /**
     * If enabled we will append extended track info (e.g. codecs, bitrate) to the label.
     */
    private boolean showExtendedTrackInfo;
    /**
     * Read by setTranslationY. When true, every change in vertical translation also rewrites the
     * subtitle bottom margin on the bound controller.
     */
    private boolean animateSubtitleMargins;

    /**
     * Forwards player events into the view. It is added to the controller in bind() and removed in
     * unbind().
     */
    private final PlayerListener playerListener = new AbstractPlayerListener() {
        @Override
        public void onStateChanged(@NonNull PlayerController.State state) {
            // Skipped while the user drags, so that an incoming state doesn't move the thumb away
            // from the finger. As a result, currentPlayerState isn't updated during a drag.
            if (!trackingSeekBar && controllerRef != null && controllerRef.get() != null) {
                final PlayerController pc = controllerRef.get();
                updateStateAndPosition(state, pc);
            }
        }

        @Override
        public void onSeekRangeChanged(long startTimeMs, long endTimeMs) {
            // The bounds are stored even when no controller is bound. They are later used to scale
            // the seek bar and to limit skips for streams that report a window.
            seekRangeStartMs = startTimeMs;
            seekRangeEndMs = endTimeMs;
            final PlayerController pc;
            if (controllerRef != null) {
                pc = controllerRef.get();
            } else {
                pc = null;
            }
            // Decides the "Live " prefix that updatePlaybackPosition puts on the total time label.
            isLiveStream = pc != null && pc.isLive();
        }

        @Override
        public void onPlaybackPositionChanged(long playbackPositionMs) {
            if (!trackingSeekBar && controllerRef != null && controllerRef.get() != null) {
                final PlayerController pc = controllerRef.get();
                // Reads position and duration from the controller itself instead of using the
                // millisecond argument, because updatePlaybackPosition works in microseconds.
                updatePlaybackPosition(pc.getPosition(), pc.getDuration());
            }
        }

        @Override
        public void onPlayerModelChanged() {
            // Re-enabling recomputes which track settings buttons are usable, based on the new
            // model's audio, video and subtitle lists.
            PlayerControllerView.this.setEnabled(true);
        }
    };

    // Track if controls were visible before
    private boolean wasVisible;

    /**
     * Hides and locks the controls while an ad plays and restores them afterwards. It is added in
     * bind() and removed in unbind().
     */
    private AdInterface.Listener adListener = new AdInterface.Listener() {
        @Override
        public void onAdStarted(@NonNull Ad ad) {
            PlayerControllerView.this.setEnabled(false);
            // Remembers whether the controls were on screen, so onAdCompleted can bring them back
            // only in that case.
            wasVisible = visibilityController.isVisible();
            // Stops the player view's touch listener from toggling the controls during the ad.
            handleTouchEvents = false;
            visibilityController.hide(false);
        }

        @Override
        public void onAdCompleted() {
            PlayerControllerView.this.setEnabled(true);
            handleTouchEvents = true;
            if (wasVisible) {
                // Passes false as the user-interaction flag, because the restore is triggered by
                // the ad ending and not by the user.
                showControlsAndFocus(false);
            }
        }

        @Override
        public void onAdPlaybackPositionChanged(long playbackPositionMs) {

        }
    };

    /**
     * Default subtitle label. A null track is the "off" entry and reads "Disable". With extended
     * info on, the mime type is appended after a comma.
     */
    @NonNull
    private Converter<SubtitleTrack, String> subtitleTrackConverter = new Converter<SubtitleTrack, String>() {
        @Override
        @Nullable
        public String convert(@Nullable SubtitleTrack source) {
            if (source == null) {
                return "Disable";
            }
            if (showExtendedTrackInfo) {
                return source.getLabel() + ", " + source.getMimeType();
            } else {
                return source.getLabel();
            }
        }
    };

    @NonNull
    private Converter<VideoTrackQuality, String> videoTrackConverter = new Converter<VideoTrackQuality, String>() {
        @Override
        @Nullable
        public String convert(@Nullable VideoTrackQuality source) {
            if (source == null) {
                return "Auto";
            }
            // The bitrate is shown only when known and extended info is on. Integer division gives
            // whole kbps, so 2,500,000 becomes "2500kbps".
            if (source.getBitrate() > 0 && showExtendedTrackInfo) {
                return source.getLabel() + " @ " + source.getBitrate() / 1000 + "kbps";
            } else {
                return source.getLabel();
            }
        }
    };

    @NonNull
    private Converter<AudioTrack, String> audioTrackConverter = new Converter<AudioTrack, String>() {
        @Override
        @Nullable
        public String convert(@Nullable AudioTrack source) {
            if (source == null) {
                return "Disable";
            }
            // With extended info on, the label is built from the parts that are present, joined by
            // ", ", in this order: name, display language, codec name (or mime type when there are
            // no codecs), then bitrate in bps. For example: "Main, English, <codec>, 128000 bps".
            // When none is present the result stays null.
            String label = null;
            if (showExtendedTrackInfo) {
                // Name
                if (source.getName() != null) {
                    label = source.getName();
                }
                // Language
                if (source.getLanguage() != null) {
                    // The display language is taken from the device's default locale, so "en"
                    // shows as "English" on an English device.
                    final Locale locale = LanguageUtils.fromString(source.getLanguage());
                    if (label != null) {
                        label += ", " + locale.getDisplayLanguage();
                    } else {
                        label = locale.getDisplayLanguage();
                    }
                }
                // Codecs
                if (source.getCodecs() != null) {
                    if (label != null) {
                        label += ", " + Codecs.getCodecName(source.getCodecs());
                    } else {
                        label = Codecs.getCodecName(source.getCodecs());
                    }
                } else {
                    // Fall back to the mime type
                    final String mimeType = source.getMimeType();
                    if (mimeType != null && !mimeType.isEmpty()) {
                        if (label != null) {
                            label += ", " + mimeType;
                        } else {
                            label = mimeType;
                        }
                    }
                }
                // Bitrate
                if (source.getBitrate() > 0) {
                    if (label != null) {
                        label += ", " + String.valueOf(source.getBitrate()) + " bps";
                    } else {
                        label = String.valueOf(source.getBitrate()) + " bps";
                    }
                }
            } else {
                // Without extended info, only the track's own label is used, which may be null.
                label = source.getLabel();
            }
            return label;
        }
    };

    @NonNull
    private Converter<Integer, String> scalingModeConverter = new ScalingModeSelectionDialogFragment.ScalingModeConverter();

    /**
     * Layout inflated by initializeViews. It can be set from XML with controller_layout_id or
     * later with setControllerLayoutId.
     */
    @LayoutRes
    private int controllerLayoutId = R.layout.cl_player_controller_view;

    public PlayerControllerView(Context context) {
        this(context, null);
    }

    public PlayerControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public PlayerControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default visibility controller is set up from XML attributes before initializeViews
        // runs, because inflation reads controllerLayoutId. Defaults: auto-hide on after 5000 ms,
        // a 200 ms animation that is on, and bottom placement.
        DefaultVisibilityController defaultVisibilityController = new DefaultVisibilityController(this);
        if (attrs != null) {
            // Load attributes
            final TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.PlayerControllerView,
                    0, 0);
            controllerLayoutId = a.getResourceId(R.styleable.PlayerControllerView_controller_layout_id, R.layout.cl_player_controller_view);
            enableTouchToggle = a.getBoolean(R.styleable.PlayerControllerView_toggle_visibility, true);
            defaultVisibilityController.setAutoHideEnabled(a.getBoolean(R.styleable.PlayerControllerView_auto_hide, true));
            defaultVisibilityController.setAutoHideDelayMs(a.getInt(R.styleable.PlayerControllerView_auto_hide_delay, 5000));
            defaultVisibilityController.setAnimationDurationMs(a.getInt(R.styleable.PlayerControllerView_animation_duration, 200));
            defaultVisibilityController.setAnimationEnabled(a.getBoolean(R.styleable.PlayerControllerView_animation_enabled, true));
            defaultVisibilityController.setViewPosition(a.getInt(R.styleable.PlayerControllerView_animation_view_position, Gravity.BOTTOM));
            // The TypedArray is recycled once all attributes are read. It must not be used after
            // this.
            a.recycle();
        }
        // Must come before any show or hide call. initializeViews ends with setEnabled, which
        // doesn't touch the visibility controller.
        setVisibilityController(defaultVisibilityController);
        initializeViews(context);

    }

    /**
     * Null and duplicate listeners are ignored, so each listener gets each event only once.
     */
    public void addListener(Listener listener) {
        if (listener == null) {
            return;
        }
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    protected void fireVisibilityChangedEvent(int visibility) {
        for (Listener listener : listeners) {
            listener.onVisibilityChanged(visibility);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The old value is read before the change, so listeners hear only real changes. Setting
        // VISIBLE twice fires once.
        int oldValue = getVisibility();
        super.setVisibility(visibility);
        if (oldValue != visibility) {
            fireVisibilityChangedEvent(visibility);
        }
    }

    /**
     * Change the layout id of the controller view.
     *
     * @param layoutId the id of the view
     */
    public void setControllerLayoutId(@LayoutRes int layoutId) {
        this.controllerLayoutId = layoutId;
        // Inflates the new layout at once, replacing the current child views and their listeners,
        // and leaves the controls disabled until the next state update.
        initializeViews(getContext());
        requestLayout();
    }

    /**
     * Change the skip increase interval
     *
     * @param increaseMs the time to forward the playback
     */
    public void setSkipIncreaseMs(int increaseMs) {
        this.skipIncreaseMs = increaseMs;
    }

    /**
     * Change the skip decrease interval
     *
     * @param decreaseMs the time to rewind the playback
     */
    public void setSkipDecreaseMs(int decreaseMs) {
        this.skipDecreaseMs = decreaseMs;
    }

    /**
     * Set a track converter to customize the labels for a subtitle track.
     *
     * @param subtitleTrackConverter the converter to use when creating a new subtitle track label
     */
    public void setSubtitleTrackConverter(@NonNull Converter<SubtitleTrack, String> subtitleTrackConverter) {
        this.subtitleTrackConverter = subtitleTrackConverter;
    }

    /**
     * Set a track converter to customize the labels for a video track.
     *
     * @param videoTrackConverter the converter to use when creating a new video track label
     */
    public void setVideoTrackConverter(@NonNull Converter<VideoTrackQuality, String> videoTrackConverter) {
        this.videoTrackConverter = videoTrackConverter;
    }

    /**
     * Set a track converter to customize the labels for an audio track.
     *
     * @param audioTrackConverter the converter to use when creating a new audio track label
     */
    public void setAudioTrackConverter(Converter<AudioTrack, String> audioTrackConverter) {
        this.audioTrackConverter = audioTrackConverter;
    }

    /**
     * Set a converter to customize the labels for the scaling mode.
     *
     * @param scalingModeConverter the converter to use when creating a new scaling mode label
     */
    public void setScalingModeConverter(Converter<Integer, String> scalingModeConverter) {
        this.scalingModeConverter = scalingModeConverter;
    }

    /**
     * Enable this if you want to show some codec information with the track labels. This makes sense
     * if the label is not appropriately set.
     * <p>
     * Enabling this will lead to having less space for the labels in the list. You might even use more than 1 row.
     *
     * @param showExtendedTrackInfo false to only show the label, true to also append extended information (codecs, bitrate)
     */
    public void showExtendedTrackInfo(boolean showExtendedTrackInfo) {
        this.showExtendedTrackInfo = showExtendedTrackInfo;
    }

    /**
     * This option enables a workaround for making sure that subtitles don't get hidden behind the player controls.
     *
     * @param animateSubtitleMargins if true, bottom margin will be updated on Y translation changes of the player controls.
     */
    public void setAnimateSubtitleMargins(boolean animateSubtitleMargins) {
        this.animateSubtitleMargins = animateSubtitleMargins;
    }

    public VisibilityController getVisibilityController() {
        return visibilityController;
    }

    public void setVisibilityController(@NonNull VisibilityController visibilityController) {
        this.visibilityController = visibilityController;
    }

    /**
     * Initializes the views.
     *
     * @param context the context used to inflate the layout
     */
    protected void initializeViews(Context context) {
        // Removes the old children first, so that calling this again swaps the layout instead of
        // stacking two copies.
        removeAllViews();
        inflate(context, controllerLayoutId, this);

        currentTime = (TextView) findViewById(R.id.presto_current_time);
        totalTime = (TextView) findViewById(R.id.presto_total_time);
        seekBar = (SeekBar) findViewById(R.id.presto_seek_bar);

        rewind = findViewById(R.id.presto_rewind_button);
        forward = findViewById(R.id.presto_fastforward_button);
        skipForward = findViewById(R.id.presto_skip_forward_button);
        skipBackward = findViewById(R.id.presto_skip_back_button);
        playPause = findViewById(R.id.presto_play_pause_button);
        next = findViewById(R.id.presto_next_button);
        previous = findViewById(R.id.presto_previous_button);
        settingsVideoQuality = findViewById(R.id.presto_select_video_button);
        settingsAudioTracks = findViewById(R.id.presto_select_audio_button);
        settingsSubtitleTracks = findViewById(R.id.presto_select_subtitle_button);
        settingsScale = findViewById(R.id.presto_select_scale_button);
        speedTextField = (TextView) findViewById(R.id.presto_playback_speed_text);

        // Tints every image button with the same color state list, so the icons follow enabled,
        // selected and pressed states.
        applyColorState(rewind, forward, skipForward, skipBackward, playPause, next, previous, settingsAudioTracks, settingsVideoQuality, settingsSubtitleTracks, settingsScale);


        // The time labels and the seek bar are taken out of focus order, so D-pad focus moves only
        // between buttons.
        if (currentTime != null) {
            currentTime.setFocusable(false);
            currentTime.setFocusableInTouchMode(false);
        }
        if (totalTime != null) {
            totalTime.setFocusable(false);
            totalTime.setFocusableInTouchMode(false);
        }
        if (seekBar != null) {
            seekBar.setFocusable(false);
            seekBar.setFocusableInTouchMode(false);
        }

        attachClickListener(playPause, rewind, forward, skipBackward, skipForward, next, previous, settingsAudioTracks, settingsVideoQuality, settingsSubtitleTracks, settingsScale);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
        }

        // The controls start disabled. Binding and the Playing state, or a model change, turn them
        // on.
        setEnabled(false);

        // An empty click listener makes the control bar clickable, so taps on its background are
        // used up here and don't reach the player view behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty listener that makes this view clickable
            }
        });
    }

    /**
     * The previous reference is cleared before it is replaced. A null listener is stored as an
     * empty weak reference, and every call site checks for it.
     */
    public void setSeekBarListener(@Nullable SeekBarListener listener) {
        if (seekBarListener != null) {
            seekBarListener.clear();
        }
        this.seekBarListener = new WeakReference<>(listener);
    }

    public void bind(@NonNull IPlayerView playerView) {
        bind(playerView.getPlayerController(), playerView, null);
    }

    public void bind(@NonNull IPlayerView playerView, @NonNull PlaylistController playlistController) {
        bind(playerView.getPlayerController(), playerView, playlistController);
    }

    public void bind(@NonNull PlayerController playerController) {
        bind(playerController, null, null);
    }

    /**
     * Starts with unbind() so that listeners from an earlier binding are removed before new ones
     * are added. The controller is read back through the new weak reference straight away while
     * the argument still holds it strongly.
     */
    public void bind(@NonNull PlayerController playerController, @Nullable IPlayerView playerView, @Nullable PlaylistController playlistController) {
        unbind();
        // Keep reference for the player controller
        this.controllerRef = new WeakReference<>(playerController);
        this.controllerRef.get().addPlayerListener(playerListener);
        // Keep a reference to the player view
        if (playerView != null) {
            this.viewRef = new WeakReference<>(playerView);

            final View view = playerView.getRootView();
            // Taps and flings on the player's root view go through TapGestureListener: a single
            // tap toggles the controls, and a horizontal fling moves within the playlist.
            final GestureDetectorCompat touchDetector = new GestureDetectorCompat(view.getContext(), new TapGestureListener());

            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While an ad plays, handleTouchEvents is false and the event is left
                    // unhandled for the view.
                    return handleTouchEvents && touchDetector.onTouchEvent(event);
                }
            });
        }

        // Always sets the reference, even to null, so later code only has to check get().
        this.playlistControllerRef = new WeakReference<>(playlistController);

        playerController.getAdInterface().addAdListener(adListener);

        // Syncs buttons, labels and enabled state with the controller's current state at once,
        // without waiting for the next event, and shows the current speed.
        updateStateAndPosition(playerController.getPlayerState(), playerController);
        this.showSpeed(playerController.getSpeed());
    }

    /**
     * Removes what bind() added: the player and ad listeners, the touch listener on the player
     * root view, and all weak references, including the seek bar listener.
     */
    public void unbind() {
        if (controllerRef != null && controllerRef.get() != null) {
            final PlayerController controller = controllerRef.get();
            controller.removePlayerListener(playerListener);
            controller.getAdInterface().removeAdListener(adListener);
        }
        if (controllerRef != null) {
            controllerRef.clear();
        }
        if (viewRef != null) {
            if (viewRef.get() != null) {
                viewRef.get().getRootView().setOnTouchListener(null);
            }
            viewRef.clear();
        }
        if (playlistControllerRef != null) {
            playlistControllerRef.clear();
        }
        if (seekBarListener != null) {
            seekBarListener.clear();
        }
    }

    @Nullable
    protected IPlayerView getPlayerView() {
        // A context that provides a player view takes precedence over the bound one. The dialog
        // helpers use this to reach the player.
        if (getContext() instanceof PlayerViewProvider) {
            return ((PlayerViewProvider) getContext()).getPlayerView();
        } else if (viewRef != null) {
            return viewRef.get();
        } else {
            return null;
        }
    }

    @Nullable
    protected FragmentManager getFragmentManager() {
        // A context that isn't an Activity, such as a wrapped context, makes the cast fail, and
        // the method returns null. The dialog helpers then log an error and show nothing.
        try {
            return ((Activity) getContext()).getFragmentManager();
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Maps each player state to the button and enabled state. The play/pause button is selected
     * when playback isn't running, which means Pausing and Finished.
     */
    private void updateStateAndPosition(@NonNull PlayerController.State state, PlayerController pc) {
        final PlayerController.State lastState = currentPlayerState;
        currentPlayerState = state;
        switch (state) {
            case Playing:
                // Update play/pause button
                if (playPause != null) {
                    playPause.setSelected(false);
                }
                updatePlaybackPosition(pc.getPosition(), pc.getDuration());
                // Enable controls
                setEnabled(true);
                break;
            case Pausing:
                // Update play/pause button
                if (playPause != null) {
                    playPause.setSelected(true);
                }
                updatePlaybackPosition(pc.getPosition(), pc.getDuration());
                break;
            case Buffering:
                updatePlaybackPosition(pc.getPosition(), pc.getDuration());
                // Enable controls
                setEnabled(!(lastState == null || lastState == PlayerController.State.Buffering || lastState == PlayerController.State.Idle || lastState == PlayerController.State.Preparing));
                break;
            case Idle:
                // Disable controls
                setEnabled(false);
                break;
            case Preparing:
                // Disable controls
                setEnabled(false);
                break;
            case Finished:
                // Update play/pause button
                if (playPause != null) {
                    playPause.setSelected(true);
                }
                // Finished changes only the button. The controls keep their enabled state so that
                // play can restart from the start.
                break;
            default:
                // ignore
                break;
        }
    }

    protected void applyColorState(View... views) {
        // Resolved once per call and shared by all views. Views that aren't ImageViews, or that
        // have no drawable, are skipped.
        final ColorStateList stateColors = getResources().getColorStateList(colorStateList);
        for (View view : views) {
            if (view != null && view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                final ImageView iv = (ImageView) view;
                // The drawable is wrapped so that setTintList works through DrawableCompat on
                // older API levels, and the wrapped copy is put back on the ImageView.
                final Drawable wrapped = DrawableCompat.wrap(iv.getDrawable());
                DrawableCompat.setTintList(wrapped, stateColors);
                iv.setImageDrawable(wrapped);
            }
        }
    }

    protected void attachClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enables or disables each button and makes it focusable in step. Focus then skips
        // disabled buttons, which matters for D-pad use.
        super.setEnabled(enabled);

        PlayerController pc = null;
        if (controllerRef != null) {
            pc = controllerRef.get();
        }

        if (playPause != null) {
            playPause.setEnabled(enabled);
            playPause.setFocusable(enabled);
        }
        if (rewind != null) {
            rewind.setEnabled(enabled);
            rewind.setFocusable(enabled);
        }
        if (forward != null) {
            forward.setEnabled(enabled);
            forward.setFocusable(enabled);
        }
        if (skipBackward != null) {
            skipBackward.setEnabled(enabled);
            skipBackward.setFocusable(enabled);
        }
        if (skipForward != null) {
            skipForward.setEnabled(enabled);
            skipForward.setFocusable(enabled);
        }
        if (settingsAudioTracks != null) {
            // A track selector is usable only when the bound controller reports at least one track
            // of that kind. With no controller, it just follows the enabled flag. The
            // non-short-circuit & means the track list is queried even when enabled is false.
            settingsAudioTracks.setEnabled(enabled & (pc == null || pc.getAudioTracks().size() > 0));
            settingsAudioTracks.setFocusable(enabled & (pc == null || pc.getAudioTracks().size() > 0));
        }
        if (settingsVideoQuality != null) {
            settingsVideoQuality.setEnabled(enabled & (pc == null || pc.getVideoQualities().size() > 0));
            settingsVideoQuality.setFocusable(enabled & (pc == null || pc.getVideoQualities().size() > 0));
        }
        if (settingsSubtitleTracks != null) {
            settingsSubtitleTracks.setEnabled(enabled & (pc == null || pc.getSubtitleTracks().size() > 0));
            settingsSubtitleTracks.setFocusable(enabled & (pc == null || pc.getSubtitleTracks().size() > 0));
        }
        if (settingsScale != null) {
            settingsScale.setEnabled(enabled);
            settingsScale.setFocusable(enabled);
        }
        // The seek bar is only enabled or disabled, because initializeViews keeps it out of focus
        // order.
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key handling is bracketed by interactionStarted and interactionStopped. Any handled
        // key also shows the controls as a user interaction.
        visibilityController.interactionStarted();
        boolean handled = false;
        // Media keys are tried first. Keys they leave alone go through normal view dispatch, which
        // includes D-pad focus moves between buttons.
        if (dispatchMediaKeyEvent(event) || super.dispatchKeyEvent(event)) {
            handled = true;
        }
        if (handled) {
            visibilityController.show(true);
        }
        visibilityController.interactionStopped();
        return handled;
    }

    /**
     * Maps remote and media keys to player actions on key down only, so the matching key up isn't
     * consumed here. It returns false when no controller is bound.
     */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        if (controllerRef == null || controllerRef.get() == null) {
            return false;
        }
        final int keyCode = event.getKeyCode();
        final PlayerController pc = controllerRef.get();
        final PlaylistController playlistController;
        if (playlistControllerRef != null) {
            playlistController = playlistControllerRef.get();
        } else {
            playlistController = null;
        }

        //noinspection SimplifiableIfStatement
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // When the controls are hidden, up or down only shows them and puts focus on
                    // play/pause. When they are visible, the key passes on for focus movement.
                    if (!visibilityController.isVisible()) {
                        showControlsAndFocus(true);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    togglePlayPause(pc);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_BUTTON_R1:
                    // The key is consumed even without a playlist, so that it can't trigger
                    // anything else.
                    if (playlistController != null) {
                        playlistController.nextItem();
                    }
                    return true;
                // Fast forward and rewind change playback speed, not position. Skipping by
                // position is done only by the skip buttons.
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    increaseSpeed(pc);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    decreaseSpeed(pc);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_BUTTON_L1:
                    if (playlistController != null) {
                        playlistController.previousItem();
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    pc.play();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    pc.pause();
                    return true;
                case KeyEvent.KEYCODE_CAPTIONS:
                    showSubtitleSelection();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:
                    showAudioSelection();
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when no controller is bound. Otherwise, the action is wrapped in
        // interactionStarted/Stopped, which the visibility controller gets around each handled
        // click.
        if (controllerRef == null || controllerRef.get() == null) {
            return;
        }
        visibilityController.interactionStarted();

        final PlayerController pc = controllerRef.get();
        final int id = v.getId();
        if (id == R.id.presto_play_pause_button) {
            togglePlayPause(pc);
        } else if (id == R.id.presto_skip_back_button) {
            seekBackward(pc);
        } else if (id == R.id.presto_skip_forward_button) {
            seekForward(pc);
        } else if (id == R.id.presto_fastforward_button) {
            increaseSpeed(pc);
        } else if (id == R.id.presto_rewind_button) {
            decreaseSpeed(pc);
        } else if (id == R.id.presto_select_video_button) {
            showVideoQualitySelection();
        } else if (id == R.id.presto_select_audio_button) {
            showAudioSelection();
        } else if (id == R.id.presto_select_subtitle_button) {
            showSubtitleSelection();
        } else if (id == R.id.presto_select_scale_button) {
            showScaleSelection();
        } else if (id == R.id.presto_next_button) {
            if (playlistControllerRef != null && playlistControllerRef.get() != null) {
                playlistControllerRef.get().nextItem();
            }
        } else if (id == R.id.presto_previous_button) {
            if (playlistControllerRef != null && playlistControllerRef.get() != null) {
                playlistControllerRef.get().previousItem();
            }
        }

        visibilityController.interactionStopped();
    }

    @Override
    public void setTranslationY(float translationY) {
        // When enabled, the subtitle bottom margin follows the slide of the control bar. With a
        // height of 200 px, translationY 0 gives -(200+100-0)/2 = -150, and translationY 200 (slid
        // away) gives -(200+100-200)/2 = -50.
        if (animateSubtitleMargins && controllerRef != null) {
            final PlayerController pc = this.controllerRef.get();
            if (pc != null) {
                SubtitlesStyle subtitlesStyle = pc.getSubtitlesStyle();
                if (subtitlesStyle != null) {
                    final int extra = 100;
                    int bottomMargin = -(this.getHeight() + extra - (int) translationY) / 2;
                    pc.setSubtitlesStyle(SubtitlesStyle.Builder.create(subtitlesStyle).bottomMargin(bottomMargin).get());
                }
            }
        }
        // The translation itself is always applied, whether or not the margin was rewritten.
        super.setTranslationY(translationY);
    }

    /**
     * Each dialog helper needs both a player view and a fragment manager. If either is missing, it
     * logs an error and returns without showing anything.
     */
    public void showSubtitleSelection() {
        final IPlayerView playerView = getPlayerView();
        if (playerView == null) {
            Log.e(TAG, "Unable to resolve the Player View. Default dialogs can not be used!");
            return;
        }
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            Log.e(TAG, "Unable to get fragment manager! Please provide a FragmentManager explicitly to show dialogs!");
            return;
        }
        SubtitleSelectionDialogFragment.newInstance(playerView, getResources().getString(R.string.presto_controls_subtitle_selection_dialog_title), true, subtitleTrackConverter)
                .show(fragmentManager, "select_subtitle");
    }

    public void showVideoQualitySelection() {
        final IPlayerView playerView = getPlayerView();
        if (playerView == null) {
            Log.e(TAG, "Unable to resolve the Player View. Default dialogs can not be used!");
            return;
        }
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            Log.e(TAG, "Unable to get fragment manager! Please provide a FragmentManager explicitly to show dialogs!");
            return;
        }
        // The quality dialog is shown only when the controller reports a current video track.
        // Otherwise, nothing happens and nothing is logged.
        final VideoTrack vt = playerView.getPlayerController().getVideoTrack();
        if (vt != null) {
            VideoQualitySelectionDialogFragment.newInstance(playerView, getResources().getString(R.string.presto_controls_quality_selection_dialog_title), true, videoTrackConverter)
                    .show(fragmentManager, "qualities");
        }
    }

    public void showAudioSelection() {
        final IPlayerView playerView = getPlayerView();
        if (playerView == null) {
            Log.e(TAG, "Unable to resolve the Player View. Default dialogs can not be used!");
            return;
        }
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            Log.e(TAG, "Unable to get fragment manager! Please provide a FragmentManager explicitly to show dialogs!");
            return;
        }

        // Any exception from building or showing the audio dialog is caught and logged, so a bad
        // track list doesn't crash the click.
        try {

            AudioTrackSelectionDialogFragment.newInstance(playerView, getResources().getString(R.string.presto_controls_language_selection_dialog_title), true, true, audioTrackConverter)
                    .show(fragmentManager, "select_audio");
        } catch (Exception e) {
            Log.e(TAG, "Error while preparing audio selection dialog: " + e.getMessage(), e);
        }

    }

    public void showScaleSelection() {
        final IPlayerView playerView = getPlayerView();
        if (playerView == null) {
            Log.e(TAG, "Unable to resolve the Player View. Default dialogs can not be used!");
            return;
        }
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            Log.e(TAG, "Unable to get fragment manager! Please provide a FragmentManager explicitly to show dialogs!");
            return;
        }
        ScalingModeSelectionDialogFragment.newInstance(playerView, getResources().getString(R.string.presto_controls_scaling_selection_dialog_title), scalingModeConverter)
                .show(fragmentManager, "select_scale");
    }

    /**
     * Adds the skip interval in microseconds. The seek happens only when the target is strictly
     * before the seek range end, or before the duration when no range is known. Example: at 55 s
     * with a 60 s duration, the target of 65 s is past the end and nothing happens, because the
     * target isn't clamped.
     */
    private void seekForward(PlayerController pc) {
        if (pc != null) {
            long position = pc.getPosition();
            position = position + skipIncreaseMs * 1000;
            if (position < (seekRangeEndMs >= 0 ? seekRangeEndMs * 1000 : pc.getDuration())) {
                pc.setPosition(position);
            }
        }
    }

    /**
     * Seeks back only when the target is still at or after the seek range start, or 0 when no
     * range is known. At 4 s with a 10 s skip, the target is -6 s and nothing happens.
     */
    private void seekBackward(PlayerController pc) {
        if (pc != null) {
            long position = pc.getPosition();
            position = position - skipDecreaseMs * 1000;
            if (position >= (seekRangeStartMs >= 0 ? seekRangeStartMs * 1000 : 0)) {
                pc.setPosition(position);
            }
        }

    }

    /**
     * Speeds of 1 or more step up by one: 1 to 2 to 3. A speed below 1 is sent back unchanged.
     */
    private void increaseSpeed(PlayerController pc) {
        if (pc != null) {
            float speed = pc.getSpeed();
            // Accelerate..
            if (speed >= 1) {
                speed = speed + 1;
            }
            pc.setSpeed(speed);
            // Show new speed
            showSpeed(speed);
        }
    }

    /**
     * Steps down by one, but never below 1: 3 to 2 to 1, and 1.5 gives 1. A speed of 1 or lower is
     * left unchanged.
     */
    private void decreaseSpeed(PlayerController pc) {
        if (pc != null) {
            float speed = pc.getSpeed();
            // Decelerate..
            if (speed > 1) {
                speed = speed - 1;
                speed = Math.max(1, speed);
            }
            pc.setSpeed(speed);
            // Show new speed
            showSpeed(speed);
        }
    }

    /**
     * Normal speed hides the label and clears it. Other speeds are shown as whole numbers with an
     * English format, so 2.0 shows as "2x".
     */
    private void showSpeed(float speed) {
        if (speedTextField != null) {
            if (speed == 1) {
                speedTextField.setText("");
                speedTextField.setVisibility(View.INVISIBLE);
            } else {
                speedTextField.setVisibility(View.VISIBLE);
                speedTextField.setText(String.format(Locale.ENGLISH, "%.0fx", speed));
            }
        }
    }

    /**
     * A finished item is rewound to 0 before play, so the play button restarts the item.
     */
    private void togglePlayPause(PlayerController pc) {
        if (pc.isPlaying()) {
            pc.pause();
        } else {
            if (pc.getPlayerState() == PlayerController.State.Finished) {
                pc.setPosition(0);
            }
            pc.play();
        }
    }

    /**
     * Both arguments are in microseconds. They are cut to whole seconds for the labels, so
     * 125,400,000 µs shows as 125 s.
     */
    @SuppressLint("SetTextI18n")
    private void updatePlaybackPosition(long position, long durationUs) {
        // Real times are shown only once media is loaded. Preparing and Idle show the placeholder
        // text, and Buffering leaves the labels as they were.
        if (currentPlayerState == PlayerController.State.Playing || currentPlayerState == PlayerController.State.Pausing || currentPlayerState == PlayerController.State.Finished) {
            final long durationS = TimeUnit.SECONDS.convert(durationUs, TimeUnit.MICROSECONDS);
            final long positionS = TimeUnit.SECONDS.convert(position, TimeUnit.MICROSECONDS);

            if (currentTime != null) {
                currentTime.setText(StringUtils.stringForTime((int) positionS, true));
            }
            if (totalTime != null) {
                totalTime.setText((isLiveStream ? "Live " : "") + StringUtils.stringForTime((int) durationS, true));
            }
        } else if (currentPlayerState == PlayerController.State.Preparing || currentPlayerState == PlayerController.State.Idle) {
            final String defaultText = getResources().getString(R.string.presto_controls_text_unknown_time);
            if (totalTime != null) {
                totalTime.setText(defaultText);
            }
            if (currentTime != null) {
                currentTime.setText(defaultText);
            }
        }

        // The seek bar moves only when a scale is known, from a positive duration or a seek range
        // end, and never while the user holds the thumb.
        if (seekBar != null && !trackingSeekBar && (durationUs > 0 || seekRangeEndMs > 0)) {
            final float ratio;
            if (durationUs >= 0) {
                // Regular handling
                ratio = position / (float) durationUs;
                if (controllerRef != null) {
                    final PlayerController playerController = controllerRef.get();

                    final long bufferPosition = playerController.getPreBufferTime();
                    if (bufferPosition > 0) {
                        float bufferRatio = bufferPosition / (float) durationUs;
                        int secondaryProgressPosition = (int) (seekBar.getMax() * bufferRatio);
                        seekBar.setSecondaryProgress(secondaryProgressPosition);
                    }
                }
            } else {
                // Without a duration, the progress is measured inside the seek window. With a
                // window from 1,000,000 ms to 1,060,000 ms and a position of 1,030,000,000 µs, the
                // ratio is 0.5.
                long seekRange = (seekRangeEndMs - seekRangeStartMs) * 1000;
                ratio = (position - seekRangeStartMs * 1000) / (float) seekRange;
            }
            int progressPosition = (int) Math.ceil(seekBar.getMax() * ratio);
            seekBar.setProgress(progressPosition);
        }
    }

    /**
     * Only user drags are handled. Progress set by code in updatePlaybackPosition comes back with
     * fromUser false and is skipped.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (controllerRef == null || controllerRef.get() == null) {
            return;
        }
        if (fromUser) {
            final PlayerController pc = controllerRef.get();
            long duration = pc.getDuration();
            if (duration > 0 || seekRangeEndMs > 0) {
                // Turns the thumb position back into microseconds. With max 1000, progress 250 and
                // a 600,000,000 µs duration, the target is 150,000,000 µs. In window mode, the
                // millisecond window is scaled, then multiplied by 1000.
                double ratio = progress / (double) seekBar.getMax();
                if (duration >= 0) {
                    seekToPosition = (long) (duration * ratio);
                } else {
                    seekToPosition = (seekRangeStartMs + (long) ((seekRangeEndMs - seekRangeStartMs) * ratio)) * 1000;
                }
                // The labels preview the target time during the drag. The seek itself waits for
                // onStopTrackingTouch.
                updatePlaybackPosition(seekToPosition, duration);
                if (this.seekBarListener != null && this.seekBarListener.get() != null) {
                    this.seekBarListener.get().onSeekbarScrubbed(seekToPosition, (double) progress / seekBar.getMax());
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Blocks player-driven updates of the thumb and holds off auto-hide until the finger is
        // lifted.
        trackingSeekBar = true;
        visibilityController.interactionStarted();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The flag is cleared before seeking so that the events caused by the seek update the
        // controls again. The seek uses the last target computed in onProgressChanged.
        trackingSeekBar = false;
        if (controllerRef != null && controllerRef.get() != null) {
            controllerRef.get().setPosition(seekToPosition);
        }
        visibilityController.interactionStopped();
        if (seekBarListener != null && seekBarListener.get() != null) {
            seekBarListener.get().onSeekbarReleased();
        }
    }

    /**
     * Handles gestures on the bound player view. It is created in bind() and fed by the touch
     * listener there.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Thresholds in pixels and pixels per second that a horizontal fling must pass to count as
         * a playlist swipe.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event makes the touch listener use up the gesture, so
            // the detector also gets the later events needed for taps and flings.
            return true;
        }

        /**
         * A confirmed single tap, not one part of a double tap, toggles the controls.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleVisibility();
            return true;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean handled = false;
            if (playlistControllerRef != null && playlistControllerRef.get() != null) {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Only mostly horizontal flings that pass both thresholds, with a playlist bound,
                // change item. A right swipe goes to the previous item and a left swipe to the
                // next. Any other fling toggles the controls, like a tap.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            playlistControllerRef.get().previousItem();
                            handled = true;
                        } else {
                            playlistControllerRef.get().nextItem();
                            handled = true;
                        }
                    }
                }
            }
            if (!handled) {
                toggleVisibility();
            }
            return true;
        }
    }

    /**
     * Easy way to find views from outside of this classs.
     *
     * @param viewId the id of the view to find
     * @return the view or null
     */
    public View find(int viewId) {
        return findViewById(viewId);
    }

    /**
     * Touch toggling can be turned off with the toggle_visibility attribute. A tap then only shows
     * the controls and never hides them.
     */
    private void toggleVisibility() {
        if (!enableTouchToggle) {
            getVisibilityController().show(true);
        } else {
            if (getVisibilityController().isVisible()) {
                getVisibilityController().hide(true);
            } else {
                getVisibilityController().show(true);
            }
        }
    }
}
