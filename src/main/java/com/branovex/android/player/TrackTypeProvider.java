package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.Format;

/**
 * A handler that takes care of assigning tracks to track type categories
 */
@SuppressWarnings("WeakerAccess")
public abstract class TrackTypeProvider {
    /**
     * No Type
     */
    public static final int TYPE_UNDEFINED = 0;

    /**
     * The type for a track
     * @param format The format of the track
     * @return The type of the track or {@link #TYPE_UNDEFINED}
     */
    public abstract int getTrackType(@NonNull Format format);

    /**
     * The type of a group
     *
     * @param trackType The track type returned by {@link #getTrackType(Format)}
     * @param groupType The group type
     * @return The group type by which tracks should further be grouped or {@link #TYPE_UNDEFINED}
     */
    public abstract int getGroupType(int trackType, int groupType);

    /**
     * Returns the weight used for ordering the track groups of the given track type,
     * which was retrieved using {@link #getTrackType(Format)}.
     *
     * @param trackType The track type to which the current track belongs
     * @return The category weight
     */
    public abstract float getTrackTypeWeight(int trackType);

    /**
     * Returns if two tracks types are equal and it is concluded that their
     * corresponding tracks can be in the same adaptive set.
     *
     * @param leftTrackType  The first track type
     * @param rightTrackType The second track type
     * @return true if two tracks types are equal
     */
    public abstract boolean typesOverlap(int leftTrackType, int rightTrackType);
}
