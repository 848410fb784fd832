/*
 * Plays a list of player configurations one after another, keeping a second player controller
 * loaded in the background so the next item can start without a fresh load. Two ControllerHolder
 * instances, current and next, each step a PlayerController through created, loaded, released and
 * destroyed states. On an item change the holders' contents are swapped, so the preloaded
 * controller becomes current and the emptied holder waits for the next preload. The current
 * controller's events drive the list: a Finished state advances it, and a fully-buffered event or
 * a playback position inside the set threshold triggers preloading. Bit flags choose which
 * settings (bandwidth estimate, manual video quality, audio and subtitle language) carry over to
 * the preloaded controller, and playlist edits re-find the current index and re-prepare the
 * preload if the following item changed.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.SdkConsts;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.drm.DrmEventListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements PlayerListener to follow the controllers it attaches, and the view's lifecycle
 * listener to adopt the controller a resumed view supplies; both holders are built in init(), so
 * they are non-null after construction.
 */
public class PlaylistController implements PlayerListener, PlayerViewLifecycleDelegate.LifecycleListener {
    private static final String TAG = "PlaylistController";

    /**
     * No-op base for PlaylistListener, so callers override only the callbacks they need; its
     * onControllerLoad hands back the given config, which load() then opens unchanged.
     */
    public static abstract class AbstractPlaylistListener implements PlaylistListener {
        @Override
        public void onItemChange(@NonNull PlayerConfig newConfig, @Nullable PlayerController oldController, @Nullable PlayerController newController) {
        }
        @Override
        public void onControllerCreate(@NonNull PlayerController playerController) {
        }
        @Nullable
        @Override
        public PlayerConfig onControllerLoad(@NonNull PlayerConfig config, @NonNull PlayerController playerController) {
            return config;
        }
        @Override
        public void onControllerRelease(@NonNull PlayerController playerController) {
        }
        @Override
        public void onControllerDestroy(@NonNull PlayerController playerController) {
        }
        @Override
        public void onControllerError(@NonNull PlayerController controller, @NonNull BranovexPlayerException error, @NonNull PlayerConfig config) {
        }
        @Override
        public void onPlaylistEndReached(boolean willLoop) {
        }
    }

    /**
     * Callbacks fired by ControllerHolder and PlaylistController as items change. onControllerLoad
     * may return a replacement config to open, while returning null keeps the config built by
     * load(). onPlaylistEndReached receives the looping flag in force when the last item advances.
     */
    public interface PlaylistListener {
        void onItemChange(@NonNull PlayerConfig newConfig, @Nullable PlayerController oldController, @Nullable PlayerController newController);
        void onControllerCreate(@NonNull PlayerController playerController);
        @Nullable
        PlayerConfig onControllerLoad(@NonNull PlayerConfig config, @NonNull PlayerController playerController);
        void onControllerRelease(@NonNull PlayerController playerController);
        void onControllerDestroy(@NonNull PlayerController playerController);
        void onControllerError(@NonNull PlayerController controller, @NonNull BranovexPlayerException error, @NonNull PlayerConfig config);
        void onPlaylistEndReached(boolean willLoop);
    }

    /**
     * Bit flags deciding which settings load() copies from the outgoing controller to the
     * preloaded one. They are tested with a bitwise AND, so they combine: KEEP_VIDEO_QUALITY |
     * KEEP_AUDIO_TRACK is 6 and passes the checks for bits 2 and 4.
     */
    public static final int KEEP_BANDWIDTH_ESTIMATE = 1 << 0;
    public static final int KEEP_VIDEO_QUALITY = 1 << 1;
    public static final int KEEP_AUDIO_TRACK = 1 << 2;
    public static final int KEEP_SUBTITLE_TRACK = 1 << 3;
    /**
     * -1 has every bit set, so each (flags & KEEP_x) == KEEP_x check in load() passes.
     */
    public static final int KEEP_ALL = -1;
    /**
     * By default only the bandwidth estimate is carried over, and quality and tracks are chosen
     * anew for each item.
     */
    public static final int DEFAULT_ITEM_CHANGE_FLAGS = KEEP_BANDWIDTH_ESTIMATE;
    @IntDef(value = {KEEP_BANDWIDTH_ESTIMATE, KEEP_VIDEO_QUALITY, KEEP_AUDIO_TRACK, KEEP_SUBTITLE_TRACK, DEFAULT_ITEM_CHANGE_FLAGS, KEEP_ALL}, flag = true)
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface ItemChangeFlags {}

    /**
     * Used as nextItemThresholdMs, the largest int makes the remaining-time comparison in
     * onPlaybackPositionChanged true on the first position update, so the next item is preloaded
     * almost as soon as the current one starts.
     */
    public static final int ITEM_THRESHOLD_UPON_START = Integer.MAX_VALUE;
    /**
     * Sentinel that turns off the position-based trigger and leaves preloading to onFullyBuffered.
     */
    public static final int ITEM_THRESHOLD_FULLY_BUFFERED = -1;

    @NonNull
    private final Context context;
    @Nullable
    private final PlayerView playerView;
    @Nullable
    private final PlaylistListener listener;

    /**
     * Null until open() succeeds; most playlist methods do nothing while it is null.
     */
    @Nullable
    private ArrayList<PlayerConfig> playerConfigs;

    /**
     * Index into playerConfigs of the playing item, -1 before any open(). After every playlist
     * edit it is re-found by indexOf, so it keeps pointing at the same config.
     */
    private int currentConfigIndex = -1;
    /**
     * When true, getNextIndex wraps from the last item to 0 and getPreviousIndex wraps from 0 to
     * the last item.
     */
    private boolean loop = false;

    /**
     * Starts in fully-buffered mode, so the position-based trigger is off until
     * setNextItemThreshold changes it.
     */
    private int nextItemThresholdMs = ITEM_THRESHOLD_FULLY_BUFFERED;

    /**
     * Owns one PlayerController slot and its lifecycle: DESTROYED, create() to CREATED, load() to
     * LOADED, release() to RELEASED, destroy() back to DESTROYED. Each step checks the state
     * first, so a call out of order does nothing. It also holds settings captured from the
     * previous controller until the new controller's player model changes.
     */
    static class ControllerHolder {
        /**
         * RELEASED and DESTROYED count as inactive, and only a LOADED holder has its
         * playerListener registered on the controller.
         */
        static final int STATE_DESTROYED = 0;
        static final int STATE_CREATED = 1;
        static final int STATE_LOADED = 2;
        static final int STATE_RELEASED = 3;

        @NonNull
        private final Context context;
        @Nullable
        private final PlaylistListener listener;
        @Nullable
        private PlayerController controller;
        /**
         * The config passed to load(), before auto-play was switched off and before any listener
         * replacement. startPlayback compares it with the playlist entry to tell whether the
         * preload already holds the wanted item.
         */
        @Nullable
        private PlayerConfig loadedConfig;
        /**
         * Settings captured in load() from the outgoing controller; each is applied once on the
         * next player-model change and then cleared.
         */
        @Nullable
        private VideoTrackQuality previousVideoQuality;
        @Nullable
        private AudioTrack previousAudioTrack;
        @Nullable
        private SubtitleTrack previousSubtitleTrack;
        private int state;
        /**
         * This holder's copy of the item change flags; swap() exchanges it along with the
         * controller, and setItemChangeFlags writes the same value to both holders.
         */
        private int itemChangeFlags;
        /**
         * A Handler built without a looper uses the creating thread's looper, so error callbacks
         * run later on that thread.
         */
        private final Handler callbackHandler = new Handler();
        /**
         * Registered on the controller only while LOADED. It reads this holder's fields, so swap()
         * re-registers it after moving a controller between holders.
         */
        @NonNull
        private PlayerListener playerListener = new AbstractPlayerListener() {
            @Override
            public void onError(@NonNull BranovexPlayerException error) {
                controllerError(error);
            }

            @Override
            public void onPlayerModelChanged() {
                super.onPlayerModelChanged();
                // Picks the quality whose bitrate is closest to the saved one. Example: saved
                // 2,000,000 with candidates 1,500,000 and 2,400,000 gives distances 500,000 and
                // 400,000, so 2,400,000 is chosen; on equal distances the strict < keeps the
                // earlier entry.
                if (previousVideoQuality != null) {
                    long bitrateDistance = Long.MAX_VALUE;
                    VideoTrackQuality nearestQuality = null;
                    for (VideoTrackQuality q : controller.getVideoQualities()) {
                        long distance = Math.abs(q.getBitrate() - previousVideoQuality.getBitrate());
                        if (distance < bitrateDistance) {
                            bitrateDistance = distance;
                            nearestQuality = q;
                        }
                    }
                    if (nearestQuality != null) {
                        controller.setVideoQuality(nearestQuality);
                    }
                    // Clearing makes the carry-over apply only to the first model change after
                    // loading, so later model changes keep whatever is selected then.
                    previousVideoQuality = null;
                }
                // Audio and subtitle tracks are matched only by language, and the first track with
                // that language is selected; a saved track without a language is dropped without
                // changing the selection.
                if (previousAudioTrack != null) {
                    if (previousAudioTrack.getLanguage() != null) {
                        for (AudioTrack t : controller.getAudioTracks()) {
                            if (previousAudioTrack.getLanguage().equals(t.getLanguage())) {
                                controller.setAudioTrack(t);
                                break;
                            }
                        }
                    }
                    previousAudioTrack = null;
                }
                if (previousSubtitleTrack != null) {
                    if (previousSubtitleTrack.getLanguage() != null) {
                        for (SubtitleTrack t : controller.getSubtitleTracks()) {
                            if (previousSubtitleTrack.getLanguage().equals(t.getLanguage())) {
                                controller.setSubtitleTrack(t);
                                break;
                            }
                        }
                    }
                    previousSubtitleTrack = null;
                }
            }
        };

        /**
         * The holder starts empty in DESTROYED, so create() must run before load() can act.
         */
        ControllerHolder(@NonNull Context context, @Nullable PlaylistListener listener) {
            this.context = context;
            this.listener = listener;
            this.controller = null;
            this.loadedConfig = null;
            this.previousVideoQuality = null;
            this.previousAudioTrack = null;
            this.previousSubtitleTrack = null;
            this.state = STATE_DESTROYED;
        }

        /**
         * Exchanges everything that describes the held controller with other, leaving context,
         * listener, handler and each holder's own playerListener in place. Listeners are removed
         * from both controllers first and re-added only for holders that end up LOADED, so each
         * controller is followed by the listener of the holder that now owns it.
         */
        void swap(@NonNull ControllerHolder other) {
            if (this.controller != null) {
                this.controller.removePlayerListener(this.playerListener);
            }
            if (other.controller != null) {
                other.controller.removePlayerListener(other.playerListener);
            }

            PlayerController tmpController = this.controller;
            this.controller = other.controller;
            other.controller = tmpController;

            int tmpState = this.state;
            this.state = other.state;
            other.state = tmpState;

            PlayerConfig tmpCfg = this.loadedConfig;
            this.loadedConfig = other.loadedConfig;
            other.loadedConfig = tmpCfg;

            VideoTrackQuality tmpQuality = this.previousVideoQuality;
            this.previousVideoQuality = other.previousVideoQuality;
            other.previousVideoQuality = tmpQuality;

            AudioTrack tmpAudio = this.previousAudioTrack;
            this.previousAudioTrack = other.previousAudioTrack;
            other.previousAudioTrack = tmpAudio;

            SubtitleTrack tempSubtitle = this.previousSubtitleTrack;
            this.previousSubtitleTrack = other.previousSubtitleTrack;
            other.previousSubtitleTrack = tempSubtitle;

            int tmpFlags = this.itemChangeFlags;
            this.itemChangeFlags = other.itemChangeFlags;
            other.itemChangeFlags = tmpFlags;

            if (this.state == STATE_LOADED) {
                this.controller.addPlayerListener(this.playerListener);
            }
            if (other.state == STATE_LOADED) {
                other.controller.addPlayerListener(other.playerListener);
            }
        }

        void setItemChangeFlags(int flags) {
            this.itemChangeFlags = flags;
        }

        /**
         * onFullyBuffered uses this to decide whether the next slot still needs preparing.
         */
        boolean isInactive() {
            return state == STATE_RELEASED || state == STATE_DESTROYED;
        }

        @Nullable
        PlayerController get() {
            return controller;
        }

        int getState() {
            return this.state;
        }

        /**
         * Installs a controller obtained elsewhere, such as the one a resumed view supplies, after
         * tearing down what the holder held.
         */
        void set(@Nullable PlayerController controller, int state) {
            // destroy() ignores a CREATED holder, so a different CREATED controller is first
            // marked RELEASED to make destroy() tear it down; when the same controller is passed
            // again it is kept.
            if (this.state == STATE_CREATED && this.controller != controller) {
                this.state = STATE_RELEASED;
            }
            destroy();
            this.controller = controller;
            this.state = state;
        }

        /**
         * Acts only on DESTROYED, so repeated calls reuse the existing controller;
         * getCurrentController relies on this to call it on every access.
         */
        void create() {
            if (state == STATE_DESTROYED) {
                this.controller = this.createController();
                this.state = STATE_CREATED;
                this.loadedConfig = null;
                if (listener != null) {
                    listener.onControllerCreate(this.controller);
                }
            }
        }

        /**
         * Factory hook so subclasses can supply a different PlayerController.
         */
        protected PlayerController createController() {
            return new PlayerController(this.context);
        }

        /**
         * Opens playerConfig on the controller made by create(), with oldController, null for a
         * list's first item, as the source of settings to carry over. It acts only from CREATED or
         * RELEASED and leaves the holder LOADED.
         */
        void load(@NonNull PlayerConfig playerConfig, @Nullable PlayerController oldController) {
            if (state == STATE_CREATED || state == STATE_RELEASED) {
                this.loadedConfig = playerConfig;
                PlayerConfig.Builder builder = new PlayerConfig.Builder(playerConfig);
                // A preloaded controller must not start by itself; playback begins only when
                // open() or startPlayback calls play().
                builder.autoPlay(false);
                if (oldController != null) {
                    // -2: the previous controller's video quality was selected manually
                    if ((itemChangeFlags & KEEP_VIDEO_QUALITY) == KEEP_VIDEO_QUALITY &&
                            oldController.getVideoQualityMode() == SdkConsts.VIDEO_QUALITY_MANUAL) {
                        this.previousVideoQuality = oldController.getVideoQuality();
                    }
                    // Tracks are only saved here; they are applied in
                    // playerListener.onPlayerModelChanged against the track lists the new
                    // controller reports then.
                    if ((itemChangeFlags & KEEP_AUDIO_TRACK) == KEEP_AUDIO_TRACK) {
                        this.previousAudioTrack = oldController.getAudioTrack();
                    }
                    if ((itemChangeFlags & KEEP_SUBTITLE_TRACK) == KEEP_SUBTITLE_TRACK) {
                        this.previousSubtitleTrack = oldController.getSubtitleTrack();
                    }
                    // A positive estimate from the running controller becomes the new controller's
                    // maximum initial bitrate, merged into any existing ABR configuration; an
                    // estimate of 0 or less leaves the config's ABR settings as they were.
                    if ((itemChangeFlags & KEEP_BANDWIDTH_ESTIMATE) == KEEP_BANDWIDTH_ESTIMATE) {
                        long estimate = oldController.getBitrateEstimate();
                        if (estimate > 0) {
                            AbrConfiguration.Builder abrBuilder;
                            if (playerConfig.abrConfiguration == null) {
                                abrBuilder = new AbrConfiguration.Builder();
                            } else {
                                abrBuilder = new AbrConfiguration.Builder(playerConfig.abrConfiguration);
                            }
                            builder.abrConfiguration(abrBuilder.maxInitialBitrate(estimate).get());
                        }
                    }
                }

                PlayerConfig config = builder.get();
                if (listener != null) {
                    // The listener sees the final config and the controller and may return a
                    // different config to open.
                    PlayerConfig callbackCfg = listener.onControllerLoad(config, this.controller);
                    if (callbackCfg != null) {
                        config = callbackCfg;
                    }
                }
                // The listener is added before open() so the first model change, which applies the
                // saved settings, is not missed.
                this.controller.addPlayerListener(this.playerListener);
                this.controller.open(config);
                this.state = STATE_LOADED;
            }
        }

        /**
         * Only a LOADED controller is released. The listener is told before release, and
         * loadedConfig is cleared so a released holder never matches a playlist entry in
         * startPlayback.
         */
        void release() {
            if (state == STATE_LOADED) {
                if (listener != null) {
                    listener.onControllerRelease(this.controller);
                }
                this.loadedConfig = null;
                this.controller.removePlayerListener(this.playerListener);
                this.controller.release();
                this.state = STATE_RELEASED;
            }
        }

        /**
         * Releases first, so a LOADED holder goes straight to DESTROYED. A CREATED holder is left
         * as it is, which lets open() keep the controller made in init().
         */
        void destroy() {
            release();
            if (state == STATE_RELEASED) {
                if (listener != null) {
                    listener.onControllerDestroy(this.controller);
                }
                this.controller.destroy();
                this.state = STATE_DESTROYED;
                this.controller = null;
            }
        }

        /**
         * Posts the error instead of calling the listener inline; controller and loadedConfig are
         * read when the posted task runs, not when the error arrives.
         */
        private void controllerError(@NonNull final BranovexPlayerException error) {
            if (listener != null) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onControllerError(controller, error, loadedConfig);
                    }
                });
            }
        }
    }

    /**
     * Holder of the playing controller; nextController holds the preloaded one, and the two
     * exchange contents on every item change.
     */
    @NonNull
    private ControllerHolder currentController;
    @NonNull
    private ControllerHolder nextController;

    /**
     * Without a view, controllers are only subscribed to by this object and never bound to a view.
     */
    public PlaylistController(@NonNull Context context, @Nullable PlaylistListener listener) {
        this.playerView = null;
        this.context = context;
        this.listener = listener;
        init();
    }

    /**
     * Registering with the view's lifecycle delegate makes the view's resume, release and destroy
     * reach onPostResume, onPostRelease and onPostDestroy.
     */
    public PlaylistController(@NonNull PlayerView playerView, @Nullable PlaylistListener listener) {
        this.playerView = playerView;
        this.playerView.getLifecycleDelegate().setLifecycleListener(this);
        this.context = playerView.getContext();
        this.listener = listener;
        init();
    }

    /**
     * Creates the current controller at once so getCurrentController and the first open() find
     * one; the next holder stays empty until a preload is triggered.
     */
    private void init() {
        this.currentController = createControllerHolder(this.listener);
        this.nextController = createControllerHolder(this.listener);
        this.currentController.create();
        setItemChangeFlags(DEFAULT_ITEM_CHANGE_FLAGS);
    }

    /**
     * Moves each category of listener from oldController to newController and then clears the old
     * set; does nothing unless both are non-null.
     */
    public static void migratePlayerListeners(@Nullable PlayerController oldController, @Nullable PlayerController newController) {
        if (oldController != null && newController != null) {
            PlayerListeners oldListeners = oldController.getPlayerListeners();
            PlayerListeners newListeners = newController.getPlayerListeners();
            for (PlayerListener l : oldListeners.getPlayerListeners()) {
                oldListeners.removeListener(l);
                newListeners.addListener(l);
            }
            for (StreamingEventListener l : oldListeners.getStreamingEventListeners()) {
                oldListeners.removeListener(l);
                newListeners.addListener(l);
            }
            for (DrmEventListener l : oldListeners.getDrmEventListeners()) {
                oldListeners.removeListener(l);
                newListeners.addListener(l);
            }
            for (MetadataListener l : oldListeners.getMetadataListeners()) {
                oldListeners.removeListener(l);
                newListeners.addListener(l);
            }
            for (PlayerControllerListener l : oldListeners.getPlayerControllerListeners()) {
                oldListeners.removeListener(l);
                newListeners.addListener(l);
            }
            for (AdInterface.Listener l : oldListeners.getAdsListeners()) {
                oldListeners.removeListener(l);
                newListeners.addListener(l);
            }
            for (TrackSelectionListener l : oldListeners.getTrackSelectionListeners()) {
                oldListeners.removeListener(l);
                newListeners.addListener(l);
            }
            for (FormatChangeListener l : oldListeners.getFormatChangeListeners()) {
                oldListeners.removeListener(l);
                newListeners.addListener(l);
            }
            for (TransferListener<Object> l : oldListeners.getTransferListeners()) {
                oldListeners.removeListener(l);
                newListeners.addListener(l);
            }
            for (BranovexBandwidthMeter.EventListener l : oldListeners.getBandwidthListeners()) {
                oldListeners.removeListener(l);
                newListeners.addListener(l);
            }
            oldListeners.clear();
        }
    }

    /**
     * Takes effect on the next index calculation, including preloading through getNextIndex and
     * the flag passed to onPlaylistEndReached.
     */
    public void enableLooping(boolean enableLooping) {
        this.loop = enableLooping;
    }

    /**
     * Remaining time, compared in onPlaybackPositionChanged, below which the next item is
     * preloaded; ITEM_THRESHOLD_FULLY_BUFFERED waits for onFullyBuffered instead, and
     * ITEM_THRESHOLD_UPON_START preloads at once.
     */
    public void setNextItemThreshold(int nextItemThresholdMs) {
        this.nextItemThresholdMs = nextItemThresholdMs;
    }

    /**
     * Both holders get the flags, so the value is the same whichever holder prepares the next item
     * after swaps.
     */
    public void setItemChangeFlags(@ItemChangeFlags int flags) {
        this.currentController.setItemChangeFlags(flags);
        this.nextController.setItemChangeFlags(flags);
    }

    @Override
    public void onPostStart() {
    }

    @Override
    public void onPostResume(@NonNull PlayerController playerController) {
        // Adopts the view's controller as current in CREATED state; per ControllerHolder.set, a
        // different CREATED controller held before is destroyed.
        this.currentController.set(playerController, ControllerHolder.STATE_CREATED);
        playerController.addPlayerListener(this);
    }

    /**
     * The preloaded controller is released only when playback doesn't continue in the background;
     * a later prepareNextController destroys and recreates it.
     */
    @Override
    public void onPostRelease(boolean backgroundPlayback) {
        if (!backgroundPlayback) {
            this.nextController.release();
        }
    }

    @Override
    public void onPostDestroy() {
        this.nextController.destroy();
    }

    /**
     * Null or empty input does nothing; otherwise playback starts at the first item.
     */
    public void open(Bundle... playerConfigBundles) {
        if (playerConfigBundles != null && playerConfigBundles.length > 0) {
            open(Arrays.asList(playerConfigBundles), 0);
        }
    }

    public void open(PlayerConfig... playerConfigs) {
        if (playerConfigs != null && playerConfigs.length > 0) {
            open(Arrays.asList(playerConfigs), 0);
        }
    }

    /**
     * Replaces the whole playlist and starts startItem. Both holders are destroyed first, but
     * since destroy() leaves a CREATED holder alone, the controller made in init() survives and
     * create() below reuses it. The first item is loaded with no previous controller, so nothing
     * is carried over.
     */
    public void open(List<? extends Parcelable> configs, int startItem) {
        if (configs != null && configs.size() > 0) {
            // Example: for 3 configs the valid values are 0 to 2; 3 or -1 throws before any state
            // changes.
            if (startItem >= configs.size() || startItem < 0) {
                throw new IllegalArgumentException("startIndex is greater than configs list size or smaller than 0");
            }
            this.currentController.destroy();
            this.nextController.destroy();

            this.playerConfigs = new ArrayList<PlayerConfig>(configs.size());
            // The first element's type decides how every element is read, so all elements are cast
            // to that type; a list of any other type clears playerConfigs and throws.
            Parcelable p = configs.get(0);

            if (p instanceof Bundle) {
                for (Parcelable b : configs) {
                    this.playerConfigs.add(new PlayerConfig.Builder((Bundle) b).get());
                }
            } else if (p instanceof PlayerConfig) {
                for (Parcelable b : configs) {
                    this.playerConfigs.add((PlayerConfig) b);
                }
            } else {
                this.playerConfigs = null;
                throw new IllegalArgumentException("Expected a List of either Bundles or PlayerConfigs");
            }

            this.currentController.create();
            this.currentConfigIndex = startItem;
            // Attaching before load() lets this object receive the position and buffering events
            // that drive preloading.
            attachController(this.currentController.get());
            PlayerConfig firstCfg = this.playerConfigs.get(this.currentConfigIndex);
            this.currentController.load(firstCfg, null);
            // For a newly opened list the listener gets a null old controller.
            maybeNotifyItemChange(firstCfg, null, this.currentController.get());
            // Needed because load() switched auto-play off.
            this.currentController.get().play();
        }
    }

    public void open(List<? extends Parcelable> playerConfigs) {
        open(playerConfigs, 0);
    }

    /**
     * Stops this object following the controller and unbinds it from any view, so events from an
     * outgoing controller no longer trigger preloading.
     */
    private void detachController(@Nullable PlayerController controller) {
        if (controller != null) {
            controller.removePlayerListener(this);
            controller.setPlayerView(null);
        }
    }

    /**
     * Binds the controller to the view when there is one and subscribes this object to its events.
     */
    private void attachController(@Nullable PlayerController controller) {
        if (controller != null) {
            if (this.playerView != null) {
                this.playerView.setPlayerController(controller);
            }
            controller.addPlayerListener(this);
        }
    }

    /**
     * Never returns null: a DESTROYED holder gets a fresh controller first.
     */
    @NonNull
    public PlayerController getCurrentController() {
        this.currentController.create();
        return this.currentController.get();
    }

    /**
     * Returns a read-only copy, so later playlist edits don't show up in it.
     */
    public List<PlayerConfig> getPlaylist() {
        return Collections.unmodifiableList(new ArrayList<PlayerConfig>(this.playerConfigs));
    }

    public PlayerConfig getCurrentItem() {
        if (this.playerConfigs != null && this.currentConfigIndex >= 0) {
            return this.playerConfigs.get(this.currentConfigIndex);
        } else {
            return null;
        }
    }

    /**
     * Appends at the end; does nothing before open().
     */
    public void addItem(PlayerConfig item) {
        if (this.playerConfigs != null) {
            addItem(this.playerConfigs.size(), item);
        }
    }

    /**
     * Inserts item at position, 0 to size inclusive, keeping the current index on the same config.
     * Example: playing index 2, inserting at 0 moves it to 3 and leaves the following item as it
     * was, so nothing is re-prepared; inserting at 3 makes item the new next, replacing a loaded
     * preload.
     */
    public void addItem(int position, @NonNull PlayerConfig item) {
        if (this.playerConfigs != null) {
            // Captured before the insert so the check below can tell whether the item after the
            // current one changed.
            PlayerConfig next = getConfig(getNextIndex());

            PlayerConfig currentConfig = null;
            if(currentConfigIndex != -1){
                currentConfig = playerConfigs.get(currentConfigIndex);
            }

            if (position < 0 || position > this.playerConfigs.size()) {
                throw new IndexOutOfBoundsException("The indicated position (" + position +
                        ") is greater than the playlist size (" + this.playerConfigs.size() + ")");
            }
            this.playerConfigs.add(position, item);
            if (currentConfig != null) {
                this.currentConfigIndex = this.playerConfigs.indexOf(currentConfig);
            }

            // Compared by reference; a preload that hasn't loaded yet is left alone, since it
            // reads the next index only when triggered.
            if (this.nextController.getState() == ControllerHolder.STATE_LOADED && getConfig(getNextIndex()) != next) {
                prepareNextController(getNextIndex());
            }
        }
    }

    /**
     * Removes the first entry equal to item; does nothing before open() or while no item is
     * current.
     */
    public void removeItem(@NonNull PlayerConfig item) {
        if (this.playerConfigs != null) {
            PlayerConfig next = getConfig(getNextIndex());
            PlayerConfig current = getCurrentItem();

            if(currentConfigIndex != -1){
                this.playerConfigs.remove(item);

                if (current == item) {
                    // Removing the playing item moves to the item that was next. If there was
                    // none, as for the last item without looping, indexOf(null) is -1 and
                    // startPlayback(-1) starts nothing.
                    this.currentConfigIndex = this.playerConfigs.indexOf(next);

                    // we removed the current item --> destroy next controller
                    this.nextController.destroy();
                    startPlayback(this.currentConfigIndex);
                } else if (next == item) {
                    // The removed item was the preloaded one, so a loaded preload is replaced with
                    // the item now following the current one.
                    this.currentConfigIndex = this.playerConfigs.indexOf(current);
                    if (this.nextController.getState() == ControllerHolder.STATE_LOADED) {
                        prepareNextController(getNextIndex());
                    }
                } else {
                    this.currentConfigIndex = this.playerConfigs.indexOf(current);
                }
            }
        }
    }

    /**
     * Swaps two playerconfigs. It is ensured, that the current index points to the current config
     * and the prepared index to the prepared config
     *
     * @param playerConfig1 first PlayerConfig
     * @param playerConfig2 second PlayerConfig
     */
    public void swap(@NonNull PlayerConfig playerConfig1, @NonNull PlayerConfig playerConfig2) {
        // Same-reference arguments or no playlist do nothing, and a config missing from the list
        // throws before anything changes; a loaded preload is replaced when the item after the
        // current one differs afterwards.
        if (playerConfigs == null || playerConfig1 == playerConfig2) {
            return;
        }
        PlayerConfig next = getConfig(getNextIndex());
        PlayerConfig currentConfig = null;
        if(currentConfigIndex != -1) {
            currentConfig = playerConfigs.get(currentConfigIndex);
        }

        // indexOf uses equals, so the first equal entry is the one moved.
        int iCfg1 = this.playerConfigs.indexOf(playerConfig1);
        int iCfg2 = this.playerConfigs.indexOf(playerConfig2);

        if (iCfg1 < 0 || iCfg2 < 0) {
            throw new IllegalArgumentException("PlayerConfigs don't exist in current playlist!");
        }
        this.playerConfigs.set(iCfg2, playerConfig1);
        this.playerConfigs.set(iCfg1, playerConfig2);
        if (currentConfig != null) {
            this.currentConfigIndex = this.playerConfigs.indexOf(currentConfig);
        }

        if (this.nextController.getState() == ControllerHolder.STATE_LOADED && getConfig(getNextIndex()) != next) {
            prepareNextController(getNextIndex());
        }
    }

    /**
     * Moves the current item one place later by swapping it with its neighbour; the current index
     * follows it, so the playing item is unchanged. Example: [A, B, C] playing B becomes [A, C, B]
     * with B at index 2.
     */
    public void slideNext() {
        maybeSwap(getNextIndex());

    }

    /**
     * Same in the other direction; with looping, the first item swaps with the last.
     */
    public void slidePrevious() {
        maybeSwap(getPreviousIndex());
    }

    private void maybeSwap(int newIndex) {
        if(currentConfigIndex == -1) {
            return;
        }
        // don't swap if playlist size is one or less
        if (playerConfigs == null || playerConfigs.size() <= 1) {
            return;
        }

            // -1 means there is no neighbour in that direction without looping.
            if (newIndex >= 0) {
                PlayerConfig currentConfig = this.playerConfigs.get(this.currentConfigIndex);
                PlayerConfig otherConfig = this.playerConfigs.get(newIndex);
                swap(currentConfig, otherConfig);
            }
    }

    @Override
    public void onError(@NonNull BranovexPlayerException error) {
    }

    /**
     * A finished item advances the list through nextItem.
     */
    @Override
    public void onStateChanged(@NonNull PlayerController.State state) {
        if (state == PlayerController.State.Finished) {
            nextItem();
        }
    }

    /**
     * Advances to the following item and returns its config, or null when there is none. At the
     * last index the listener is told first, with the loop flag; without looping getNextIndex then
     * gives -1 and nothing starts.
     */
    @Nullable
    public PlayerConfig nextItem() {
        if (playerConfigs != null && currentConfigIndex == playerConfigs.size() - 1) {
            Log.v(TAG, "Reached playlist end");
            notifyPlaylistEnd();
        }
        return startPlayback(getNextIndex());
    }

    @Nullable
    public PlayerConfig previousItem() {
        return startPlayback(getPreviousIndex());
    }

    /**
     * Switches playback to index, using a matching preload as it is or preparing one now. Order
     * matters: listeners move to the new controller and the item change is reported while the old
     * controller is still alive, then the old one is released and destroyed, the new one plays,
     * and swap() moves it into currentController, leaving nextController DESTROYED for the next
     * preload.
     */
    private PlayerConfig startPlayback(int index) {
        if (index >= 0 && this.playerConfigs != null) {
            Log.d(TAG, "Starting playback of item " + index);
            // release() clears loadedConfig, so a released or never-loaded next holder fails this
            // check and is prepared again.
            if (!this.playerConfigs.get(index).equals(this.nextController.loadedConfig)) {
                this.prepareNextController(index);
            }
            detachController(this.currentController.get());
            attachController(this.nextController.get());
            maybeNotifyItemChange(this.playerConfigs.get(index), this.currentController.get(), this.nextController.get());
            this.currentController.destroy();
            this.currentConfigIndex = index;
            this.nextController.get().play();
            // After the swap nextController.get() is null, which re-enables the position-based
            // preload trigger.
            this.currentController.swap(this.nextController);
            return this.playerConfigs.get(index);
        }
        return null;
    }

    private void maybeNotifyItemChange(@NonNull PlayerConfig newConfig, @Nullable PlayerController oldController, @Nullable PlayerController newController) {
        if (this.listener != null) {
            this.listener.onItemChange(newConfig, oldController, newController);
        }
    }

    private void notifyPlaylistEnd() {
        if (this.listener != null) {
            this.listener.onPlaylistEndReached(this.loop);
        }
    }

    @Override
    public void onSeekTo(long newPosition) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    }

    @Override
    public void onSeekRangeChanged(long startTimeMs, long endTimeMs) {
    }

    /**
     * Preloads once remaining time falls below the threshold, but only while the next slot is
     * empty and fully-buffered mode is off. Example: getDuration() of 600000 gives 600; at
     * position 590 the remainder is 10, so a threshold of 30 calls prepareNextController.
     */
    @Override
    public void onPlaybackPositionChanged(long playbackPositionMs) {
        if (this.nextController.get() == null && this.nextItemThresholdMs != ITEM_THRESHOLD_FULLY_BUFFERED) {
            if (this.currentController.get() != null) {
                if (this.currentController.get().getDuration() / 1000 - playbackPositionMs < this.nextItemThresholdMs) {
                    prepareNextController(getNextIndex());
                }
            }
        }
    }

    /**
     * Example for 3 items: index 0 or 1 gives the following index, index 2 gives 0 with looping
     * and -1 without; with no playlist it gives -1.
     */
    private int getNextIndex() {
        if (this.playerConfigs != null) {
            if (this.currentConfigIndex < this.playerConfigs.size() - 1) {
                return this.currentConfigIndex + 1;
            } else if (this.loop) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Example for 3 items: index 1 or 2 gives the index before, index 0 gives 2 with looping and
     * -1 without.
     */
    private int getPreviousIndex() {
        if (this.playerConfigs != null) {
            if (this.currentConfigIndex > 0) {
                return this.currentConfigIndex - 1;
            } else if (this.loop) {
                return this.playerConfigs.size() - 1;
            }
        }
        return -1;
    }

    /**
     * Out-of-range indexes, -1 included, give null instead of throwing, so callers can compare the
     * next item by reference even when there is none.
     */
    @Nullable
    private PlayerConfig getConfig(int index) {
        if (index >= 0 && this.playerConfigs != null && index < this.playerConfigs.size()) {
            return this.playerConfigs.get(index);
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the next slot from scratch for configIndex, while -1 (no next item) does nothing;
     * the current controller is passed to load() as the source for carried-over settings.
     */
    private void prepareNextController(int configIndex) {
        if (configIndex != -1 && this.playerConfigs != null) {
            PlayerConfig config = this.playerConfigs.get(configIndex);
            Log.d(TAG, "Preparing next controller for: " + config.contentUrl);
            this.nextController.destroy();
            this.nextController.create();
            this.nextController.load(config, this.currentController.get());
        }
    }

    /**
     * Factory hook for subclasses; init() calls it for both holders.
     */
    @NonNull
    protected ControllerHolder createControllerHolder(PlaylistListener listener) {
        return new ControllerHolder(this.context, listener);
    }

    @Override
    public void onDisplayChanged(DisplayInfo displayInfo, boolean needToClearDecoder) {
    }

    @Override
    public void onDurationChanged(long durationUs) {
    }

    @Override
    public void onPlayerModelChanged() {
    }

    /**
     * Preloads when the current item is fully buffered, but only in ITEM_THRESHOLD_FULLY_BUFFERED
     * mode and when the next slot is released or destroyed, so a loaded preload is not rebuilt.
     */
    @Override
    public void onFullyBuffered() {
        if (this.nextController.isInactive() && this.nextItemThresholdMs == ITEM_THRESHOLD_FULLY_BUFFERED) {
            prepareNextController(getNextIndex());
        }
    }

}
