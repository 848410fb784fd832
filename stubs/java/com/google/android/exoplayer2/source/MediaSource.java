package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.8's MediaSource (not served). The stand-in player loads a source with
 * {@link #load()} off the main thread, takes one stream per selected track and tells the source
 * which format it plays.
 */
public interface MediaSource {

    /** The live edge of the loaded window in microseconds, or C.TIME_UNSET if it is not live. */
    long getLiveEdge(boolean applyLiveOffset);

    /** Loads what the source needs (manifests, files) and describes its tracks. Blocking. */
    Prepared load() throws IOException;

    /** A stream of the samples of a loaded track, or null when the source has no samples for it. */
    SampleStream createStream(int groupIndex, int trackIndex);

    /** Called when the player starts playing a format, so the source can report it. */
    void onFormatPlaying(Format format, int trackType, int selectionReason, long mediaTimeMs);

    void release();

    /** What {@link #load()} found. */
    final class Prepared {
        public final Timeline timeline;
        public final Object manifest;
        public final TrackGroupArray groups;

        public Prepared(Timeline timeline, Object manifest, TrackGroupArray groups) {
            this.timeline = timeline;
            this.manifest = manifest;
            this.groups = groups;
        }
    }

    /** Identifies a period of a source. */
    final class MediaPeriodId {
    }
}
