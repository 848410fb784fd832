/*
 * Unlike the library, whose own playback thread feeds renderers samples read from the source, this
 * player does all its work on the creating thread's looper (or the main looper), loads the source
 * on a one-off thread and counts position from wall-clock time.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer 2.8's ExoPlayerFactory (not served). Its player decodes nothing: it loads
 * the media source off the main thread, lets the track selector pick tracks from the source's
 * groups, enables the chosen renderers, then advances the position on the clock of the thread
 * that made it (buffering until the load control agrees, ready, ended at the source's duration).
 */
public final class ExoPlayerFactory {
    /**
     * Gap between tick calls; the library's playback loop renders about every 10 ms while playing.
     */
    private static final int TICK_MS = 100;
    /** How often the track selections re-evaluate, about a segment's length. */
    private static final int EVALUATION_MS = 2000;

    private ExoPlayerFactory() {
    }

    public static ExoPlayer newInstance(Renderer[] renderers, TrackSelector trackSelector, LoadControl loadControl) {
        return new StandInPlayer(renderers, trackSelector, loadControl);
    }

    private static final class StandInPlayer implements ExoPlayer, TrackSelector.InvalidationListener {
        private final Renderer[] renderers;
        private final RendererCapabilities[] capabilities;
        private final TrackSelector trackSelector;
        private final LoadControl loadControl;
        private final Handler handler;
        private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
        private final Runnable tick = this::tick;
        private MediaSource source;
        private MediaSource.Prepared prepared;
        private TrackSelectorResult selection;
        private final int[] selectedFormats;
        private int state = STATE_IDLE;
        private boolean playWhenReady;
        private boolean rebuffering;
        private PlaybackParameters parameters = PlaybackParameters.DEFAULT;
        private long positionMs;
        private long clockMs;
        private long evaluatedAtMs = Long.MIN_VALUE;
        private boolean fullyBufferedReported;

        StandInPlayer(Renderer[] renderers, TrackSelector trackSelector, LoadControl loadControl) {
            this.renderers = renderers;
            this.capabilities = new RendererCapabilities[renderers.length];
            for (int i = 0; i < renderers.length; i++) {
                capabilities[i] = renderers[i].getCapabilities();
            }
            this.trackSelector = trackSelector;
            this.loadControl = loadControl;
            this.selectedFormats = new int[renderers.length];
            this.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
            trackSelector.init(this);
        }

        @Override
        public void addListener(Player.EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void prepare(final MediaSource mediaSource) {
            source = mediaSource;
            loadControl.onPrepared();
            setState(STATE_BUFFERING);
            new Thread(() -> {
                try {
                    final MediaSource.Prepared result = mediaSource.load();
                    handler.post(() -> onPrepared(mediaSource, result));
                } catch (final IOException | RuntimeException e) {
                    handler.post(() -> {
                        if (source == mediaSource) {
                            fail(e instanceof IOException ? ExoPlaybackException.createForSource((IOException) e)
                                    : ExoPlaybackException.createForUnexpected((RuntimeException) e));
                        }
                    });
                }
            }, "StandInPlayer:load").start();
        }

        private void onPrepared(MediaSource mediaSource, MediaSource.Prepared result) {
            if (source != mediaSource) {
                return;
            }
            prepared = result;
            for (Player.EventListener listener : listeners) {
                listener.onTimelineChanged(result.timeline, result.manifest, TIMELINE_CHANGE_REASON_PREPARED);
            }
            onTrackSelectionsInvalidated();
            clockMs = SystemClock.elapsedRealtime();
            tick();
        }

        @Override
        public void onTrackSelectionsInvalidated() {
            if (prepared == null) {
                return;
            }
            try {
                TrackSelectorResult result = trackSelector.selectTracks(capabilities, prepared.groups, false);
                trackSelector.onSelectionActivated(result.info);
                for (int i = 0; i < renderers.length; i++) {
                    if (selection == null || !result.isEquivalent(selection, i)) {
                        enable(i, result);
                    }
                }
                selection = result;
                loadControl.onTracksSelected(renderers, prepared.groups, result.selections);
                for (Player.EventListener listener : listeners) {
                    listener.onTracksChanged(prepared.groups, result.selections);
                }
            } catch (ExoPlaybackException e) {
                fail(e);
            }
        }

        private void enable(int index, TrackSelectorResult result) throws ExoPlaybackException {
            Renderer renderer = renderers[index];
            if (renderer.getState() != Renderer.STATE_DISABLED) {
                renderer.disable();
            }
            TrackSelection trackSelection = result.selections.get(index);
            if (!result.isRendererEnabled(index) || trackSelection == null) {
                return;
            }
            TrackGroup group = trackSelection.getTrackGroup();
            Format[] formats = new Format[trackSelection.length()];
            for (int i = 0; i < formats.length; i++) {
                formats[i] = trackSelection.getFormat(i);
            }
            selectedFormats[index] = C.INDEX_UNSET;
            renderer.enable(result.rendererConfigurations[index], formats,
                    source.createStream(prepared.groups.indexOf(group), trackSelection.getIndexInTrackGroup(0)),
                    positionMs * 1000, false, 0);
            if (state == STATE_READY && playWhenReady) {
                renderer.start();
            }
        }

        private void tick() {
            handler.removeCallbacks(tick);
            if (prepared == null || state == STATE_IDLE) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            if (state == STATE_READY && playWhenReady) {
                // Position is elapsed real time scaled by speed, counted only while ready and
                // playing: 100 ms at speed 1.5 adds 150 ms. The library takes position from the
                // renderers' media clock instead.
                positionMs += (long) ((now - clockMs) * parameters.speed);
            }
            clockMs = now;
            long durationMs = getContentDuration();
            if (durationMs != C.TIME_UNSET && positionMs >= durationMs) {
                positionMs = durationMs;
                if (state != STATE_ENDED) {
                    stopRenderers();
                    setState(STATE_ENDED);
                }
                return;
            }
            try {
                long positionUs = positionMs * 1000;
                long bufferedUs = (getBufferedPosition() - positionMs) * 1000;
                boolean evaluate = now - evaluatedAtMs >= EVALUATION_MS;
                evaluatedAtMs = evaluate ? now : evaluatedAtMs;
                for (int i = 0; selection != null && i < renderers.length; i++) {
                    TrackSelection trackSelection = selection.selections.get(i);
                    if (trackSelection != null && renderers[i].getState() != Renderer.STATE_DISABLED) {
                        if (evaluate) {
                            // In the library the chunk sources update adaptive selections before
                            // each chunk load, not on a fixed timer.
                            trackSelection.updateSelectedTrack(positionUs, bufferedUs, C.TIME_UNSET);
                        }
                        if (trackSelection.getSelectedIndex() != selectedFormats[i]) {
                            selectedFormats[i] = trackSelection.getSelectedIndex();
                            source.onFormatPlaying(trackSelection.getSelectedFormat(), renderers[i].getTrackType(),
                                    trackSelection.getSelectionReason(), positionMs);
                        }
                        renderers[i].render(positionUs, now * 1000);
                    }
                }
                boolean fullyBuffered = durationMs != C.TIME_UNSET && getBufferedPosition() == durationMs;
                if (fullyBuffered && !fullyBufferedReported) {
                    fullyBufferedReported = true;
                    for (Player.EventListener listener : listeners) {
                        listener.onFullyBuffered();
                    }
                }
                if (state == STATE_BUFFERING
                        && (fullyBuffered || loadControl.shouldStartPlayback(bufferedUs, parameters.speed, rebuffering))) {
                    setState(STATE_READY);
                    if (playWhenReady) {
                        startRenderers();
                    }
                }
            } catch (ExoPlaybackException e) {
                fail(e);
                return;
            }
            handler.postDelayed(tick, TICK_MS);
        }

        private void startRenderers() throws ExoPlaybackException {
            for (Renderer renderer : renderers) {
                if (renderer.getState() == Renderer.STATE_ENABLED) {
                    renderer.start();
                }
            }
        }

        private void stopRenderers() {
            for (Renderer renderer : renderers) {
                try {
                    if (renderer.getState() == Renderer.STATE_STARTED) {
                        renderer.stop();
                    }
                } catch (ExoPlaybackException e) {
                    // Stopping renderers that render nothing cannot fail in a way that matters here.
                }
            }
        }

        private void setState(int newState) {
            state = newState;
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }

        private void fail(ExoPlaybackException error) {
            handler.removeCallbacks(tick);
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
            if (state != STATE_IDLE) {
                setState(STATE_IDLE);
            }
        }

        @Override
        public void release() {
            handler.removeCallbacks(tick);
            for (Renderer renderer : renderers) {
                if (renderer.getState() != Renderer.STATE_DISABLED) {
                    renderer.disable();
                }
            }
            if (source != null) {
                source.release();
            }
            source = null;
            prepared = null;
            state = STATE_IDLE;
            loadControl.onReleased();
            listeners.clear();
        }

        @Override
        public void seekTo(long newPositionMs) {
            long durationMs = getContentDuration();
            positionMs = Math.max(0, durationMs == C.TIME_UNSET ? newPositionMs : Math.min(newPositionMs, durationMs));
            clockMs = SystemClock.elapsedRealtime();
            // Both onPositionDiscontinuity and onSeekProcessed reach listeners before seekTo
            // returns; the library reports onSeekProcessed only after its playback thread has
            // handled the seek.
            for (Player.EventListener listener : listeners) {
                listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
            }
            if (prepared != null) {
                try {
                    for (Renderer renderer : renderers) {
                        if (renderer.getState() != Renderer.STATE_DISABLED) {
                            renderer.resetPosition(positionMs * 1000);
                        }
                    }
                } catch (ExoPlaybackException e) {
                    fail(e);
                    return;
                }
                rebuffering = true;
                stopRenderers();
                setState(STATE_BUFFERING);
                for (Player.EventListener listener : listeners) {
                    listener.onSeekProcessed();
                }
                tick();
            }
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            if (this.playWhenReady == playWhenReady) {
                return;
            }
            tick();
            this.playWhenReady = playWhenReady;
            try {
                if (state == STATE_READY && playWhenReady) {
                    startRenderers();
                } else {
                    stopRenderers();
                }
            } catch (ExoPlaybackException e) {
                fail(e);
                return;
            }
            setState(state);
            tick();
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public int getPlaybackState() {
            return state;
        }

        @Override
        public void setPlaybackParameters(PlaybackParameters playbackParameters) {
            tick();
            parameters = playbackParameters == null ? PlaybackParameters.DEFAULT : playbackParameters;
            for (Player.EventListener listener : listeners) {
                listener.onPlaybackParametersChanged(parameters);
            }
        }

        @Override
        public Timeline getCurrentTimeline() {
            return prepared == null ? Timeline.EMPTY : prepared.timeline;
        }

        @Override
        public int getCurrentWindowIndex() {
            return 0;
        }

        @Override
        public int getCurrentPeriodIndex() {
            return 0;
        }

        @Override
        public Object getCurrentManifest() {
            return prepared == null ? null : prepared.manifest;
        }

        @Override
        public long getCurrentPosition() {
            return positionMs;
        }

        @Override
        public long getContentPosition() {
            return positionMs;
        }

        @Override
        public long getContentDuration() {
            if (prepared == null) {
                return C.TIME_UNSET;
            }
            return prepared.timeline.getWindow(0, new Timeline.Window()).getDurationMs();
        }

        @Override
        public long getBufferedPosition() {
            // Counts the whole duration as buffered once it is known, else the current position;
            // the library reports what has actually loaded. With duration 60000 ms and position
            // 10000 ms, tick sees 50 s buffered.
            long durationMs = getContentDuration();
            return durationMs == C.TIME_UNSET ? positionMs : durationMs;
        }

        @Override
        public long getBackBufferedPosition() {
            return Math.max(0, positionMs - loadControl.getBackBufferDurationUs() / 1000);
        }

        @Override
        public long getPositionInPeriod() {
            return positionMs;
        }

        @Override
        public boolean isPlayingAd() {
            return false;
        }

        @Override
        public boolean isCurrentWindowDynamic() {
            return prepared != null && prepared.timeline.getWindow(0, new Timeline.Window()).isDynamic;
        }

        @Override
        public void sendMessages(final ExoPlayerMessage... messages) {
            handler.post(() -> blockingSendMessages(messages));
        }

        @Override
        public void blockingSendMessages(ExoPlayerMessage... messages) {
            try {
                for (ExoPlayerMessage message : messages) {
                    message.target.handleMessage(message.messageType, message.message);
                }
            } catch (ExoPlaybackException e) {
                fail(e);
            }
        }
    }
}
