package com.google.android.exoplayer2.source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for ExoPlayer 2.8's TrackGroupArray (not served): the track groups of a source. */
public final class TrackGroupArray {
    public final int length;
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups;
        this.length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }

    public int indexOf(TrackGroup group) {
        for (int i = 0; i < length; i++) {
            if (trackGroups[i] == group) {
                return i;
            }
        }
        return -1;
    }

    /** The groups of the arrays one after another. */
    static TrackGroupArray concat(List<TrackGroupArray> arrays) {
        List<TrackGroup> groups = new ArrayList<>();
        for (TrackGroupArray array : arrays) {
            groups.addAll(Arrays.asList(array.trackGroups));
        }
        return new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }
}
