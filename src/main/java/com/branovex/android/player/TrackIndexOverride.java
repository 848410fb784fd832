/*
 * Holds a track group index and a track index that pick one track, and checks the pair against a
 * given TrackGroupArray before selection.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Contains info about a track that should be selected
 */
public class TrackIndexOverride {
    public final int trackGroupIndex;
    public final int trackIndex;

    public TrackIndexOverride(int trackGroupIndex, int trackIndex) {
        this.trackGroupIndex = trackGroupIndex;
        this.trackIndex = trackIndex;
    }

    public boolean isValid(@NonNull TrackGroupArray trackGroups) {
        // The group index must lie in [0, trackGroups.length).
        boolean trackGroupValid = trackGroupIndex >= 0 && trackGroupIndex < trackGroups.length;
        boolean trackValid = false;
        // The track index is only checked once the group index is known to be in range, so get()
        // is never called out of bounds.
        if (trackGroupValid) {
            TrackGroup trackGroup = trackGroups.get(trackGroupIndex);
            if (trackGroup != null) {
                // With groups of 2 and 1 tracks, (1, 0) is valid but (1, 1) is not, because group
                // 1 has length 1.
                trackValid = trackIndex >= 0 && trackIndex < trackGroup.length;
            }
        }
        // Same as trackGroupValid && trackValid; a null group leaves trackValid false.
        return !(!trackGroupValid || !trackValid);
    }
}
