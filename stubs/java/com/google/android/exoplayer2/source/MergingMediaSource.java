package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for ExoPlayer 2.8's MergingMediaSource (not served): the tracks of several sources, timeline of the first. */
public final class MergingMediaSource implements MediaSource {
    private final MediaSource[] sources;
    private int[] groupOffsets;

    public MergingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }

    @Override
    public long getLiveEdge(boolean applyLiveOffset) {
        return sources[0].getLiveEdge(applyLiveOffset);
    }

    /**
     * Nothing checks that the sources agree, unlike ExoPlayer, which throws an
     * IllegalMergeException when their period counts differ.
     */
    @Override
    public Prepared load() throws IOException {
        List<TrackGroupArray> groups = new ArrayList<>();
        int[] offsets = new int[sources.length];
        Prepared first = null;
        int offset = 0;
        for (int i = 0; i < sources.length; i++) {
            Prepared prepared = sources[i].load();
            first = first == null ? prepared : first;
            offsets[i] = offset;
            offset += prepared.groups.length;
            groups.add(prepared.groups);
        }
        groupOffsets = offsets;
        return new Prepared(first.timeline, first.manifest, TrackGroupArray.concat(groups));
    }

    @Override
    public SampleStream createStream(int groupIndex, int trackIndex) {
        int source = sources.length - 1;
        while (groupOffsets[source] > groupIndex) {
            source--;
        }
        return sources[source].createStream(groupIndex - groupOffsets[source], trackIndex);
    }

    @Override
    public void onFormatPlaying(Format format, int trackType, int selectionReason, long mediaTimeMs) {
        for (MediaSource source : sources) {
            source.onFormatPlaying(format, trackType, selectionReason, mediaTimeMs);
        }
    }

    @Override
    public void release() {
        for (MediaSource source : sources) {
            source.release();
        }
    }
}
