package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.SampleStream;

/** Stand-in for ExoPlayer 2.8's Renderer (not served): what the player drives on each renderer. */
public interface Renderer {
    int STATE_DISABLED = 0;
    int STATE_ENABLED = 1;
    int STATE_STARTED = 2;

    int getTrackType();

    RendererCapabilities getCapabilities();

    int getState();

    SampleStream getStream();

    void enable(RendererConfiguration configuration, Format[] formats, SampleStream stream, long positionUs,
                boolean joining, long offsetUs) throws ExoPlaybackException;

    void start() throws ExoPlaybackException;

    void resetPosition(long positionUs) throws ExoPlaybackException;

    void stop() throws ExoPlaybackException;

    void disable();

    void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException;

    boolean isReady();

    boolean isEnded();

    void handleMessage(int messageType, Object message) throws ExoPlaybackException;
}
