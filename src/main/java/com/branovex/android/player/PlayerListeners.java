/*
 * Keeps one registry per kind of player callback and fans each event out to every listener
 * registered for that kind. Player code calls the fire and report methods. Each one checks its own
 * list and then either calls the listeners on the current thread or posts a Runnable to
 * mainHandler, so they run on that handler's looper thread. Some methods always post, some post
 * only when called from another thread, and some call listeners directly on the caller's thread.
 * The lists are shared between those threads, and the connectivityLostReported flag links
 * reportConnectivityLost to reportConnectivityGained so each change is announced once.
 */
package com.branovex.android.player;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.analytics.Crashlog;
import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.drm.DrmEventListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ten lists are independent. An object that implements several listener interfaces is notified
 * only through the lists it was explicitly added to, once per matching addListener overload.
 */
public class PlayerListeners {
    private static final String TAG = "PlayerListeners";
    @NonNull
    private final List<PlayerListener> playerListeners;
    @NonNull
    private final List<StreamingEventListener> streamingEventListeners;
    private final List<DrmEventListener> drmEventListeners;
    private final List<MetadataListener> metadataListeners;
    private final List<PlayerControllerListener> playerControllerListeners;
    private final List<AdInterface.Listener> adsListeners;
    private final List<TrackSelectionListener> trackSelectionListeners;
    private final List<FormatChangeListener> formatChangeListeners;
    private final List<TransferListener<Object>> transferListeners;
    private final List<BranovexBandwidthMeter.EventListener> bandwidthListeners;
    /**
     * Handler whose looper thread is where posted callbacks run. The thread checks below compare
     * against that looper's thread, not against the Android main thread directly.
     */
    private final Handler mainHandler;

    /**
     * Every list is a CopyOnWriteArrayList. Each for-each loop walks a snapshot, so a listener may
     * add or remove listeners inside its callback without a ConcurrentModificationException.
     * Registration from one thread while another thread dispatches is also tolerated; the change
     * is only seen by the next dispatch.
     */
    PlayerListeners(Handler mainHandler) {
        this.mainHandler = mainHandler;
        this.playerListeners = new CopyOnWriteArrayList<>();
        streamingEventListeners = new CopyOnWriteArrayList<>();
        drmEventListeners = new CopyOnWriteArrayList<>();
        metadataListeners = new CopyOnWriteArrayList<>();
        playerControllerListeners = new CopyOnWriteArrayList<>();
        adsListeners = new CopyOnWriteArrayList<>();
        trackSelectionListeners = new CopyOnWriteArrayList<>();
        formatChangeListeners = new CopyOnWriteArrayList<>();
        transferListeners = new CopyOnWriteArrayList<>();
        bandwidthListeners = new CopyOnWriteArrayList<>();
    }

    void addListener(@NonNull DrmEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        // Duplicates are detected with equals via contains. A listener added twice is kept once,
        // receives each event once, and a single removeListener call unregisters it.
        if (!this.drmEventListeners.contains(listener)) {
            this.drmEventListeners.add(listener);
        }
    }

    void addListener(@NonNull TrackSelectionListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!this.trackSelectionListeners.contains(listener)) {
            this.trackSelectionListeners.add(listener);
        }
    }

    void addListener(@NonNull FormatChangeListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!this.formatChangeListeners.contains(listener)) {
            this.formatChangeListeners.add(listener);
        }
    }

    /**
     * PlayerListener is the list used by the most fire methods, and also by the connectivity
     * reports, which return early when this list is empty.
     */
    void addListener(@NonNull PlayerListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!this.playerListeners.contains(listener)) {
            this.playerListeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added is a silent no-op. Once a listener is removed
     * during a dispatch, it is still called for the snapshot already being walked, but not for
     * later events.
     */
    void removeListener(@NonNull DrmEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        this.drmEventListeners.remove(listener);
    }

    void removeListener(@NonNull PlayerListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        this.playerListeners.remove(listener);
    }

    void removeListener(@NonNull TrackSelectionListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        this.trackSelectionListeners.remove(listener);
    }

    void removeListener(@NonNull FormatChangeListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        this.formatChangeListeners.remove(listener);
    }

    void addListener(@NonNull StreamingEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!this.streamingEventListeners.contains(listener)) {
            this.streamingEventListeners.add(listener);
        }
    }

    void removeListener(@NonNull PlayerControllerListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        this.playerControllerListeners.remove(listener);
    }

    void addListener(@NonNull PlayerControllerListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!this.playerControllerListeners.contains(listener)) {
            this.playerControllerListeners.add(listener);
        }
    }

    /**
     * Transfer listeners share the same null and duplicate rules. Their fire methods, however,
     * neither skip on an empty list nor switch threads.
     */
    void removeListener(@NonNull TransferListener<Object> listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        this.transferListeners.remove(listener);
    }

    void addListener(@NonNull TransferListener<Object> listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!this.transferListeners.contains(listener)) {
            this.transferListeners.add(listener);
        }
    }

    public void removeListener(@NonNull BranovexBandwidthMeter.EventListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        this.bandwidthListeners.remove(listener);
    }

    /**
     * Bandwidth listeners receive samples from fireOnBandwidthSample, which posts to the looper
     * thread only when it is called from another thread.
     */
    public void addListener(@NonNull BranovexBandwidthMeter.EventListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!this.bandwidthListeners.contains(listener)) {
            this.bandwidthListeners.add(listener);
        }
    }

    public void removeListener(@NonNull AdInterface.Listener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        this.adsListeners.remove(listener);
    }

    /**
     * Ad listeners are notified by the three fireOnAd methods, each following the same
     * direct-or-post rule.
     */
    public void addListener(@NonNull AdInterface.Listener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!this.adsListeners.contains(listener)) {
            this.adsListeners.add(listener);
        }
    }

    void removeListener(@NonNull MetadataListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        this.metadataListeners.remove(listener);
    }

    void addListener(@NonNull MetadataListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        if (!this.metadataListeners.contains(listener)) {
            this.metadataListeners.add(listener);
        }
    }

    void removeListener(@NonNull StreamingEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener not permitted");
        }
        this.streamingEventListeners.remove(listener);
    }

    /**
     * Logs the error and may report it to Crashlog, then calls onError on every PlayerListener
     * synchronously on the caller's thread; there is never a post to mainHandler. Logging and
     * reporting happen even when no listeners are registered.
     */
    public void fireError(@NonNull BranovexPlayerException error) {
        if (error != null) {
            error.log();
            // A negative CRASHLOG_AUTO_REPORT turns auto-reporting off. Otherwise an error is
            // reported only when its severity is at or below that threshold. For example, a
            // threshold of 2 reports severity 1 and 2 but not 3.
            if (PlayerSDK.CRASHLOG_AUTO_REPORT >= 0) {
                if(PlayerSDK.CRASHLOG_AUTO_REPORT >= error.getSeverity()) {
                    Crashlog.report(error);
                }
            }
        }
        // This return happens before the null check below, so a null error with no listeners
        // registered is dropped without the warning.
        if (this.playerListeners.isEmpty()) {
            return;
        }
        if (error != null) {
            for (PlayerListener playerListener : playerListeners) {
               playerListener.onError(error);
            }
        } else {
            Log.w(TAG, "Unable to delegate NULL error");
        }
    }

    void fireStateChanged(@NonNull final PlayerController.State state) {
        // Ignore when not listeners are registered
        if (this.playerListeners.isEmpty()) {
            return;
        }
        // When already on the looper thread, listeners are called at once. That keeps state order
        // intact for changes raised there, while changes from other threads are queued behind
        // earlier posted messages.
        if(mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The list is read when the Runnable runs, not when it is posted, so listeners
                    // registered or removed in between are included or skipped accordingly.
                    for (PlayerListener playerListener : playerListeners) {
                        playerListener.onStateChanged(state);
                    }
                }
            });
        } else {
            for (PlayerListener playerListener : playerListeners) {
                playerListener.onStateChanged(state);
            }
        }
    }

    /**
     * Seek notifications are delivered synchronously on whatever thread calls this, even off the
     * looper thread.
     */
    void fireSeekTo(long newPosition) {
        // Ignore when not listeners are registered
        if (this.playerListeners.isEmpty()) {
            return;
        }
        for (PlayerListener playerListener : playerListeners) {
            playerListener.onSeekTo(newPosition);
        }
    }

    void fireVideoSizeChanged(final int width, final int height, final float pixelWidthHeightRatio) {
        // The crash-log context is updated before the empty check, so the last known video size is
        // recorded even with no listeners. Example: 1920 by 1080 is stored as the text 1920x1080.
        Crashlog.set("CL-Playback-Video", width+"x"+height);
        // Ignore when not listeners are registered
        if (this.playerListeners.isEmpty()) {
            return;
        }
        for (PlayerListener playerListener : playerListeners) {
            playerListener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
        }
    }

    /**
     * Synchronous on the caller's thread, like fireSeekTo.
     */
    void fireSeekRangeChanged(final long startTimeMs, final long endTimeMs) {
        // Ignore when not listeners are registered
        if (this.playerListeners.isEmpty()) {
            return;
        }
        for (PlayerListener playerListener : playerListeners) {
            playerListener.onSeekRangeChanged(startTimeMs, endTimeMs);
        }
    }

    void firePlaybackPositionChanged(final long playbackPositionMs) {
        // The position is stored in the crash-log context on every call, whether or not anyone is
        // listening.
        Crashlog.set("CL-Playback-PositionMS", playbackPositionMs);
        // Ignore when not listeners are registered
        if (this.playerListeners.isEmpty()) {
            return;
        }
        // Always posts, even on the looper thread, so listeners get the position in a later
        // message rather than inside the caller's stack.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerListener playerListener : playerListeners) {
                    playerListener.onPlaybackPositionChanged(playbackPositionMs);
                }
            }
        });
    }

    /**
     * Always posted. displayInfo and secure are captured as they were at the time of the call.
     */
    void fireDisplayChanged(final DisplayInfo displayInfo, final boolean secure) {
        // Ignore when not listeners are registered
        if (this.playerListeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerListener playerListener : playerListeners) {
                    playerListener.onDisplayChanged(displayInfo, secure);
                }
            }
        });
    }

    /**
     * Always posted; durationUs is passed through unchanged.
     */
    void fireDurationChanged(final long durationUs) {
        // Ignore when not listeners are registered
        if (this.playerListeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerListener playerListener : playerListeners) {
                    playerListener.onDurationChanged(durationUs);
                }
            }
        });
    }

    /**
     * Carries no data. Listeners must query the model themselves when the posted Runnable runs.
     */
    void firePlayerModelChanged() {
        // Ignore when not listeners are registered
        if (this.playerListeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerListener playerListener : playerListeners) {
                    playerListener.onPlayerModelChanged();
                }
            }
        });
    }

    /**
     * format must not be null, because its bitrate is read for the crash log before any other
     * check. Delivery is always posted to the looper thread, and videoTrackQuality may be null.
     */
    void fireVideoFormatChanged(final @NonNull Format format, int reason, final long mediaTimeMs, @Nullable final VideoTrackQuality videoTrackQuality) {
        Crashlog.set("CL-Playback-Video-Bitrate", format.bitrate);
        if (this.formatChangeListeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FormatChangeListener formatChangeListener : formatChangeListeners) {
                    formatChangeListener.onVideoFormatChange(format, reason, mediaTimeMs, videoTrackQuality);
                }
            }
        });
    }

    /**
     * Same as the video variant but for audio: it records the audio bitrate, then always posts to
     * the format-change listeners.
     */
    void fireAudioFormatChanged(final @NonNull Format format, int reason, final long mediaTimeMs) {
        Crashlog.set("CL-Playback-Audio-Bitrate", format.bitrate);

        if (this.formatChangeListeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FormatChangeListener formatChangeListener : formatChangeListeners) {
                    formatChangeListener.onAudioFormatChange(format, reason, mediaTimeMs);
                }
            }
        });
    }

    /**
     * Always posted to the looper thread.
     */
    void fireDownloadCompleted(final DataSpec dataSpec, final int dataType, final int trackType,
                               final long bytesLoaded, final int trackSelectionReason, final Format trackFormat,
                               final long mediaStartTimeMillis, final long mediaEndTimeMillis,
                               final long elapsedRealtimeMs, final long loadDurationMs,
                               final int currentAttempt, final int attemptSumIfLastFailed) {
        // Ignore when not listeners are registered
        if (this.streamingEventListeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StreamingEventListener streamingEventListener : streamingEventListeners) {
                    // The listener's argument order differs from this method's. trackType comes
                    // before dataType, and bytesLoaded follows elapsedRealtimeMs. Any change to
                    // either signature must keep these positions matched by name.
                    streamingEventListener.onLoadCompleted(
                        dataSpec,
                        trackType,
                        dataType,
                        trackSelectionReason,
                        trackFormat,
                        mediaStartTimeMillis,
                        mediaEndTimeMillis,
                        elapsedRealtimeMs,
                        bytesLoaded,
                        loadDurationMs,
                        currentAttempt,
                        attemptSumIfLastFailed
                    );
                }
            }
        });
    }

    /**
     * Always posted. It carries no byte count or timing, because nothing has loaded yet.
     */
    void fireDownloadStarted(final DataSpec dataSpec, final int dataType, final int trackType,
                             final int trackSelectionReason, final Format trackFormat,
                             final long mediaStartTimeMillis, final long mediaEndTimeMillis,
                             final int currentAttempt, final int attemptSumIfLastFailed) {
        // Ignore when not listeners are registered
        if (this.streamingEventListeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StreamingEventListener streamingEventListener : streamingEventListeners) {
                    // As with completion, trackType and dataType are passed in swapped order
                    // compared with this method's parameters.
                    streamingEventListener.onLoadStarted(
                        dataSpec,
                        trackType,
                        dataType,
                        trackSelectionReason,
                        trackFormat,
                        mediaStartTimeMillis,
                        mediaEndTimeMillis,
                        currentAttempt,
                        attemptSumIfLastFailed
                    );
                }
            }
        });
    }

    /**
     * Mirrors fireDownloadCompleted but calls onLoadCanceled, with the same reordering of
     * trackType, dataType and bytesLoaded.
     */
    void fireDownloadCanceled(final DataSpec dataSpec, final int dataType, final int trackType,
                          final long bytesLoaded, final int trackSelectionReason, final Format trackFormat,
                          final long mediaStartTimeMillis, final long mediaEndTimeMillis,
                          final long elapsedRealtimeMs, final long loadDurationMs,
                          final int currentAttempt, final int attemptSumIfLastFailed) {
        // Ignore when not listeners are registered
        if (this.streamingEventListeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StreamingEventListener streamingEventListener : streamingEventListeners) {
                    streamingEventListener.onLoadCanceled(
                        dataSpec,
                        trackType,
                        dataType,
                        trackSelectionReason,
                        trackFormat,
                        mediaStartTimeMillis,
                        mediaEndTimeMillis,
                        elapsedRealtimeMs,
                        bytesLoaded,
                        loadDurationMs,
                        currentAttempt,
                        attemptSumIfLastFailed
                    );
                }
            }
        });
    }

    /**
     * Mirrors fireDownloadCompleted but calls onLoadError. It carries only the load details; no
     * BranovexPlayerException is created here and fireError is not involved.
     */
    void fireDownloadError(final DataSpec dataSpec, final int dataType, final int trackType,
                               final long bytesLoaded, final int trackSelectionReason,
                               final Format trackFormat, final long mediaStartTimeMillis,
                               final long mediaEndTimeMillis, final long elapsedRealtimeMs,
                               final long loadDurationMs, final int currentAttempt,
                               final int attemptSumIfLastFailed) {
        // Ignore when not listeners are registered
        if (this.streamingEventListeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StreamingEventListener streamingEventListener : streamingEventListeners) {
                    streamingEventListener.onLoadError(
                        dataSpec,
                        trackType,
                        dataType,
                        trackSelectionReason,
                        trackFormat,
                        mediaStartTimeMillis,
                        mediaEndTimeMillis,
                        elapsedRealtimeMs,
                        bytesLoaded,
                        loadDurationMs,
                        currentAttempt,
                        attemptSumIfLastFailed
                    );
                }
            }
        });
    }

    /**
     * Always posted to the looper thread for streaming listeners.
     */
    void fireUpstreamDiscarded(final int trackType, final long mediaStartTimeMillis, final long mediaEndTimeMillis) {
        // Ignore when not listeners are registered
        if (this.streamingEventListeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StreamingEventListener streamingEventListener : streamingEventListeners) {
                    streamingEventListener.onUpstreamDiscarded(trackType, mediaStartTimeMillis, mediaEndTimeMillis);
                }
            }
        });
    }

    /**
     * Always posted, even when called from the looper thread.
     */
    public void fireLicenseKeysLoaded() {
        // Ignore when not listeners are registered
        if (this.drmEventListeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DrmEventListener drmEventListener : drmEventListeners) {
                    drmEventListener.onLicenseKeysLoaded();
                }
            }
        });
    }

    void fireMetadata(@NonNull final List<Metadata.Entry> metadata) {
        // Ignore when not listeners are registered
        if (this.metadataListeners.isEmpty()) {
            return;
        }

        // Metadata raised on the looper thread is delivered at once. From any other thread the
        // same list object is handed over later, so its contents must not change after this call.
        if(mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (MetadataListener listener : metadataListeners) {
                        listener.onMetadata(metadata);
                    }
                }
            });
        } else {
            for (MetadataListener listener : metadataListeners) {
                listener.onMetadata(metadata);
            }
        }
    }

    /**
     * Delivered directly or posted depending on the calling thread. When posted, the destroy
     * callback may run after the caller has finished its own teardown.
     */
    void fireOnDestroy(@NonNull final PlayerController playerController) {
        // Ignore when not listeners are registered
        if (this.playerControllerListeners.isEmpty()) {
            return;
        }

        if(mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (PlayerControllerListener listener : playerControllerListeners) {
                        listener.onDestroy(playerController);
                    }
                }
            });
        } else {
            for (PlayerControllerListener listener : playerControllerListeners) {
                listener.onDestroy(playerController);
            }
        }
    }

    /**
     * Same thread rule as fireOnDestroy, but invokes onRelease.
     */
    void fireOnRelease(@NonNull final PlayerController playerController) {
        // Ignore when not listeners are registered
        if (this.playerControllerListeners.isEmpty()) {
            return;
        }

        if(mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (PlayerControllerListener listener : playerControllerListeners) {
                        listener.onRelease(playerController);
                    }
                }
            });

        } else {
            for (PlayerControllerListener listener : playerControllerListeners) {
                listener.onRelease(playerController);
            }
        }
    }

    /**
     * While the ad interface reports it is playing, quality changes are dropped entirely rather
     * than delayed. playerController must not be null and must return a non-null ad interface and
     * quality list.
     */
    void fireVideoQualityChanged(@NonNull final PlayerController playerController, int index) {
        // Ignore when not listeners are registered or an ad is playing
        if (this.trackSelectionListeners.isEmpty() || playerController.getAdInterface().isPlaying()) {
            return;
        }

        final List<VideoTrackQuality> videoQualities = playerController.getVideoQualities();
        // Out-of-range indexes are logged and ignored. For example, with three qualities, valid
        // indexes are 0 to 2, and an index of 3 or -1 returns here without notifying anyone.
        if (index < 0 || index >= videoQualities.size()) {
            Log.e(TAG, "Unable to find the quality by index");
            return;
        }
        // The quality is resolved now, on the caller's thread, so a posted Runnable delivers this
        // element even if the quality list changes before it runs.
        final VideoTrackQuality quality = videoQualities.get(index);
        if(mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (TrackSelectionListener listener : trackSelectionListeners) {
                        listener.onVideoQualitySelectionChanged(quality);
                    }
                }
            });
        } else {
            for (TrackSelectionListener listener : trackSelectionListeners) {
                listener.onVideoQualitySelectionChanged(quality);
            }
        }
    }

    /**
     * No empty check and no thread switch. Each transfer listener is called on the thread that
     * performs the transfer, and that thread stays blocked until every callback returns.
     */
    void fireOnTransferStart(@NonNull Object source, @NonNull DataSpec dataSpec) {
        for (TransferListener<Object> listener : transferListeners) {
            listener.onTransferStart(source, dataSpec);
        }
    }

    /**
     * Called on the transfer thread, like fireOnTransferStart.
     */
    void fireOnTransferEnd(@NonNull Object source) {
        for (TransferListener<Object> listener : transferListeners) {
            listener.onTransferEnd(source);
        }
    }

    /**
     * Can be called very often during a download, so any work in these listeners directly slows
     * the transfer thread.
     */
    void fireOnBytesTransferred(@NonNull Object source, int bytesTransferred) {
        for (TransferListener<Object> listener : transferListeners) {
            listener.onBytesTransferred(source, bytesTransferred);
        }
    }


    /**
     * Direct on the looper thread, otherwise posted. The four sample values are captured at the
     * time of the call.
     */
    void fireOnBandwidthSample(final int elapsedMs, final long totalBytes, final long downloadedBytes, final long bitrate) {
        // Ignore when not listeners are registered
        if (this.bandwidthListeners.isEmpty()) {
            return;
        }

        if(mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (BranovexBandwidthMeter.EventListener listener : bandwidthListeners) {
                        listener.onBandwidthSample(elapsedMs, totalBytes, downloadedBytes, bitrate);
                    }
                }
            });
        } else {
            for (BranovexBandwidthMeter.EventListener listener : bandwidthListeners) {
                listener.onBandwidthSample(elapsedMs, totalBytes, downloadedBytes, bitrate);
            }
        }
    }


    /**
     * Ad start callbacks follow the direct-or-post rule, with the ad captured for the posted case.
     */
    void fireOnAdStarted(@NonNull final Ad ad) {
        // Ignore when not listeners are registered
        if (this.adsListeners.isEmpty()) {
            return;
        }

        if(mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdInterface.Listener listener : adsListeners) {
                        listener.onAdStarted(ad);
                    }
                }
            });
        } else {
            for (AdInterface.Listener listener : adsListeners) {
                listener.onAdStarted(ad);
            }
        }
    }

    /**
     * No data is passed; listeners only learn that the current ad has completed.
     */
    void fireOnAdCompleted() {
        // Ignore when not listeners are registered
        if (this.adsListeners.isEmpty()) {
            return;
        }

        if(mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdInterface.Listener listener : adsListeners) {
                        listener.onAdCompleted();
                    }
                }
            });
        } else {
            for (AdInterface.Listener listener : adsListeners) {
                listener.onAdCompleted();
            }
        }
    }

    /**
     * Delivered through onAdPlaybackPositionChanged, separately from firePlaybackPositionChanged,
     * which always posts and goes to PlayerListener instead.
     */
    void fireOnAdSetPlaybackPosition(final long playbackPositionMs) {
        // Ignore when not listeners are registered
        if (this.adsListeners.isEmpty()) {
            return;
        }

        if(mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdInterface.Listener listener : adsListeners) {
                        listener.onAdPlaybackPositionChanged(playbackPositionMs);
                    }
                }
            });
        } else {
            for (AdInterface.Listener listener : adsListeners) {
                listener.onAdPlaybackPositionChanged(playbackPositionMs);
            }
        }
    }

    /**
     * Always posted to the looper thread for player listeners.
     */
    void fireOnFullyBuffered() {
        // Ignore when not listeners are registered
        if (this.playerListeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerListener playerListener : playerListeners) {
                    playerListener.onFullyBuffered();
                }
            }
        });
    }

    /**
     * Tracks whether a lost-connectivity warning is outstanding. It is only read or written inside
     * the looper-thread branches of the two report methods below, so a single thread owns it.
     */
    private boolean connectivityLostReported;
    /**
     * Signals to reports not internet connectivity
     */
    public void reportConnectivityLost() {
        //need to check for early exit before switching to the main thread
        if (this.playerListeners.isEmpty()) {
            return;
        }
        if(mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-enters this method on the looper thread. The empty check runs again
                    // there, and the flag is then handled on the thread that owns it.
                    reportConnectivityLost();
                }
            });
        } else {
            // Repeated losses are collapsed. For example, the sequence lost, lost, gained produces
            // one warning and one info event.
            if (this.connectivityLostReported) {
                return;
            }
            connectivityLostReported = true;
            // The warning goes through fireError, so it is logged, may be reported to Crashlog
            // according to its severity, and reaches listeners as onError.
            BranovexPlayerException error = new BranovexPlayerException(BranovexPlayerException.SEVERITY_WARNING, BranovexPlayerException.TYPE_CONNECTIVITY_LOST_ERROR, "No Internet connectivity available", null);
            fireError(error);
        }
    }

    /**
     * Signals that internet connectivity is available again
     */
    public void reportConnectivityGained() {
        //need to check for early exit before switching to the main thread
        if (this.playerListeners.isEmpty()) {
            return;
        }

        if(mainHandler.getLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportConnectivityGained();
                }
            });
        } else {
            // A gain is announced only after a loss was announced, so startup or repeated gains
            // produce no event.
            if (!this.connectivityLostReported) {
                return;
            }
            connectivityLostReported = false;
            // Recovery is delivered as an info-severity BranovexPlayerException through fireError,
            // the same channel used for the loss warning.
            BranovexPlayerException error = new BranovexPlayerException(BranovexPlayerException.SEVERITY_INFO, BranovexPlayerException.TYPE_CONNECTIVITY_GAINED_INFO, "Connectivity gained", null);
            fireError(error);
        }
    }

    /**
     * Empties every list but leaves connectivityLostReported unchanged. Runnables that were
     * already posted still run, but they read the now empty lists and notify no one.
     */
    void clear() {
        this.playerListeners.clear();
        this.streamingEventListeners.clear();
        this.drmEventListeners.clear();
        this.metadataListeners.clear();
        this.playerControllerListeners.clear();
        this.adsListeners.clear();
        this.trackSelectionListeners.clear();
        this.formatChangeListeners.clear();
        this.transferListeners.clear();
        this.bandwidthListeners.clear();
    }

    @NonNull
    List<PlayerListener> getPlayerListeners() {
        // Returns a read-only view, not a copy. It reflects later additions and removals, and any
        // attempt to change it throws UnsupportedOperationException.
        return Collections.unmodifiableList(this.playerListeners);
    }

    @NonNull
    List<StreamingEventListener> getStreamingEventListeners() {
        return Collections.unmodifiableList(this.streamingEventListeners);
    }

    List<MetadataListener> getMetadataListeners() {
        return Collections.unmodifiableList(this.metadataListeners);
    }

    List<DrmEventListener> getDrmEventListeners() {
        return Collections.unmodifiableList(this.drmEventListeners);
    }

    List<PlayerControllerListener> getPlayerControllerListeners() {
        return Collections.unmodifiableList(this.playerControllerListeners);
    }

    List<AdInterface.Listener> getAdsListeners() {
        return Collections.unmodifiableList(this.adsListeners);
    }

    List<TrackSelectionListener> getTrackSelectionListeners() {
        return Collections.unmodifiableList(this.trackSelectionListeners);
    }

    List<FormatChangeListener> getFormatChangeListeners() {
        return Collections.unmodifiableList(this.formatChangeListeners);
    }

    List<TransferListener<Object>> getTransferListeners() {
        return Collections.unmodifiableList(this.transferListeners);
    }

    List<BranovexBandwidthMeter.EventListener> getBandwidthListeners() {
        return Collections.unmodifiableList(this.bandwidthListeners);
    }
}
