/*
 * The lifecycle methods only set the state and call the hooks, in ExoPlayer's order. They skip
 * ExoPlayer's checks that enable starts from disabled, start from enabled and stop from started.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.source.SampleStream;

/** Stand-in for ExoPlayer 2.8's BaseRenderer (not served): the enable/start/disable cycle of a renderer. */
public abstract class BaseRenderer implements Renderer, RendererCapabilities {
    private final int trackType;
    private int state;
    private SampleStream stream;

    public BaseRenderer(int trackType) {
        this.trackType = trackType;
    }

    @Override
    public final int getTrackType() {
        return trackType;
    }

    @Override
    public final RendererCapabilities getCapabilities() {
        return this;
    }

    @Override
    public final int getState() {
        return state;
    }

    @Override
    public final SampleStream getStream() {
        return stream;
    }

    @Override
    public final void enable(RendererConfiguration configuration, Format[] formats, SampleStream stream,
                             long positionUs, boolean joining, long offsetUs) throws ExoPlaybackException {
        this.stream = stream;
        state = STATE_ENABLED;
        onEnabled(joining);
        onStreamChanged(formats, offsetUs);
        onPositionReset(positionUs, joining);
    }

    @Override
    public final void start() throws ExoPlaybackException {
        state = STATE_STARTED;
        onStarted();
    }

    @Override
    public final void resetPosition(long positionUs) throws ExoPlaybackException {
        onPositionReset(positionUs, false);
    }

    @Override
    public final void stop() throws ExoPlaybackException {
        state = STATE_ENABLED;
        onStopped();
    }

    @Override
    public final void disable() {
        state = STATE_DISABLED;
        stream = null;
        onDisabled();
    }

    @Override
    public int supportsMixedMimeTypeAdaptation() throws ExoPlaybackException {
        return ADAPTIVE_NOT_SEAMLESS;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }

    protected void onEnabled(boolean joining) throws ExoPlaybackException {
    }

    protected void onStreamChanged(Format[] formats, long offsetUs) throws ExoPlaybackException {
    }

    protected void onPositionReset(long positionUs, boolean joining) throws ExoPlaybackException {
    }

    protected void onStarted() throws ExoPlaybackException {
    }

    protected void onStopped() throws ExoPlaybackException {
    }

    protected void onDisabled() {
    }

    /** Reads the next format or sample from the enabled stream into the holder or buffer. */
    protected final int readSource(FormatHolder formatHolder, DecoderInputBuffer buffer, boolean formatRequired) {
        // Results pass straight through. Unlike ExoPlayer, sample times are not shifted by the
        // offset given to enable, and the end of the stream is not tracked.
        return stream == null ? C.RESULT_NOTHING_READ : stream.readData(formatHolder, buffer, formatRequired);
    }
}
