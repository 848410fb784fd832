/*
 * Streams come straight from the wrapped source, so sample times are neither shifted by the start
 * nor cut at the end, unlike ExoPlayer, which clips the samples too.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

/** Stand-in for ExoPlayer 2.8's ClippingMediaSource (not served): a source cut to [start, end). */
public final class ClippingMediaSource implements MediaSource {
    private final MediaSource source;
    private final long startUs;
    private final long endUs;

    public ClippingMediaSource(MediaSource source, long startPositionUs, long endPositionUs) {
        this.source = source;
        this.startUs = startPositionUs;
        this.endUs = endPositionUs;
    }

    @Override
    public long getLiveEdge(boolean applyLiveOffset) {
        return source.getLiveEdge(applyLiveOffset);
    }

    @Override
    public Prepared load() throws IOException {
        Prepared prepared = source.load();
        Timeline.Window window = prepared.timeline.getWindow(0, new Timeline.Window());
        long durationUs = window.getDurationUs();
        long end = endUs == C.TIME_END_OF_SOURCE || durationUs != C.TIME_UNSET && endUs > durationUs ? durationUs : endUs;
        long clipped = end == C.TIME_UNSET ? C.TIME_UNSET : Math.max(0, end - startUs);
        return new Prepared(new Timeline(clipped, window.isDynamic), prepared.manifest, prepared.groups);
    }

    @Override
    public SampleStream createStream(int groupIndex, int trackIndex) {
        return source.createStream(groupIndex, trackIndex);
    }

    @Override
    public void onFormatPlaying(Format format, int trackType, int selectionReason, long mediaTimeMs) {
        source.onFormatPlaying(format, trackType, selectionReason, mediaTimeMs + startUs / 1000);
    }

    @Override
    public void release() {
        source.release();
    }
}
