package com.branovex.android.player.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.DashDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base for stream tracks. It holds group and track indexes, trick mode ids and optional DASH
 * descriptors.
 */
public class Track {

    // Set this LABEL_LOCALE on application level to set the locale
    // to be used for the display name of the track's language. If null
    // defaults to the default locale.
    public static Locale LABEL_LOCALE;

    /**
     * Initial value of all three indexes until a setter is called.
     */
    public static final int UNKNOWN_INDEX = -1;

    private int trackIndex = UNKNOWN_INDEX;
    private int originalTrackIndex = UNKNOWN_INDEX;
    private int originalGroupIndex = UNKNOWN_INDEX;
    /**
     * Stored as the caller passed it, not copied. Changes to the caller's array show up in
     * isTrickModeTrack.
     */
    @Nullable private int[] trickModeIds;
    private List<DashDescriptor> descriptors;

    // region getters/setter

    /**
     * Returns the index of the track in the group.
     * Can be same as {@link #getOriginalTrackIndex()} or different if
     * transformations of the track group have been made by the developer
     *
     * @return Index of the track in the group
     */
    public int getTrackIndex() {
        return trackIndex;
    }

    /**
     * Sets the index of the track in the group.
     *
     * @param trackIndex The index of the track in the group
     */
    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    /**
     * Returns the track index of the original group
     *
     * @return The index of the track in the group before transformations have taken place
     */
    public int getOriginalTrackIndex() {
        return originalTrackIndex;
    }

    /**
     * Set the index of the track in the original group
     *
     * @param originalTrackIndex The index of the track in the original group (if any)
     */
    public void setOriginalTrackIndex(int originalTrackIndex) {
        this.originalTrackIndex = originalTrackIndex;
    }

    /**
     * The index of the group in in the ExoPlayer track groups. Can be used
     * to set selections with the default ExoPlayer selection mechanism.
     *
     * @return The ExoPlayer group index
     */
    public int getOriginalGroupIndex() {
        return originalGroupIndex;
    }

    /**
     * Sets the index of the group in the ExoPlayer track groups
     *
     * @param groupIndex The group index
     */
    public void setOriginalGroupIndex(int groupIndex) {
        this.originalGroupIndex = groupIndex;
    }

    /**
     * Defines if this track can be used or should be ignored as trick mode video track.
     * <code>Representation</code> ids given in trickModeIds will be ignored due to the fact that they
     * can be applied as a trick mode stream but will not play audio.
     *
     * @param trickModeIds one or more ids to be ignored
     */
    public void setTrickModeIds(@NonNull int[] trickModeIds) {
        this.trickModeIds = trickModeIds;
    }

    /**
     * Checks if the given index is a trick mode index or not
     *
     * @param index The index to check
     * @return True if this is a trick mode index, false otherwise
     */
    public boolean isTrickModeTrack(int index) {
        // Linear search that stops at the first match. It is false when no ids were set or the
        // array is empty.
        boolean found = false;
        if (null != trickModeIds) {
            for (int i = 0; i < trickModeIds.length && !found; ++i) {
                found = index == trickModeIds[i];
            }
        }
        return found;
    }

    //endregion

    //region misc

    @Override
    public int hashCode() {
        int result = getClass().hashCode();
        result = 31 * result + Integer.valueOf(trackIndex).hashCode();
        result = 31 * result + Integer.valueOf(originalTrackIndex).hashCode();
        result = 31 * result + Integer.valueOf(originalGroupIndex).hashCode();
        return result;
    }

    /**
     * Equal only for the exact same class with the same three indexes. trickModeIds and
     * descriptors are not compared. Subclasses call this first and then cast.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Track other = (Track) obj;
        if (trackIndex != other.trackIndex) {
            return false;
        }
        if (originalTrackIndex != other.originalTrackIndex) {
            return false;
        }
        if (originalGroupIndex != other.originalGroupIndex) {
            return false;
        }
        return true;
    }

    //endregion

    /**
     * Adds a new descriptor to the track. When possible appended descriptor should have a different value
     * than those already present on {@link Track}.
     *
     * @param dashDescriptor dash descriptor to be appended
     */
    public void addDescriptor(@NonNull DashDescriptor dashDescriptor) {
        // The list is created on the first add, so getDescriptors returns null until then.
        // Duplicates are accepted.
        if (descriptors == null) {
            descriptors = new ArrayList<>();
        }
        descriptors.add(dashDescriptor);
    }

    /**
     * Returns a list of {@link DashDescriptor} to filter the collection of the available tracks.
     * By default there will be no filters so <code>null</code> will be the default output value.
     * Check {@link #addDescriptor(DashDescriptor)} for enable this feature and
     * {@link DashDescriptor} for more details.
     *
     * @return A list of {@link DashDescriptor} or null
     */
    @Nullable
    public List<DashDescriptor> getDescriptors() {
        return descriptors;
    }

    /**
     * Defines descriptors for this current {@link Track}.
     *
     * @param descriptors dash descriptors used for filtering
     */
    public void setDescriptors(@Nullable List<DashDescriptor> descriptors) {
        // Replaces the whole list, and null is allowed. A later addDescriptor appends to this same
        // list object.
        this.descriptors = descriptors;
    }
}
