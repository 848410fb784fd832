package com.branovex.android.player.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Video track holding its quality levels, kept sorted by VideoTrackQuality's natural order.
 */
public class VideoTrack extends Track {

    @NonNull
    private final List<VideoTrackQuality> qualities;
    private long durationUs;
    @Nullable
    private String mimeType;
    @Nullable
    private String id;

    /**
     * -1 marks an unknown duration.
     */
    public VideoTrack() {
        this(-1);
    }

    public VideoTrack(long durationUs) {
        super();
        this.qualities = new ArrayList<>();
        setDurationUs(durationUs);
    }

    /**
     * Adds a quality level for the given video track
     *
     * @param quality The quality to add
     */
    public void addQuality(@NonNull VideoTrackQuality quality) {
        qualities.add(quality);
        // Every add re-sorts the list and rewrites all track indexes. An index held from an
        // earlier add can change when a quality sorts before it.
        Collections.sort(qualities);

        // Update the track indexes
        for (int i = 0; i < qualities.size(); i++) {
            VideoTrackQuality vq = qualities.get(i);
            vq.setTrackIndex(i);
        }

    }

    /**
     * The collection of supported qualities for this stream
     *
     * @return A list of supported qualities
     */
    public List<VideoTrackQuality> getQualities() {
        // Read-only view of the live list, so later addQuality calls show through it.
        return Collections.unmodifiableList(qualities);
    }

    /**
     * Returns the duration of the video track
     *
     * @return The duration of the video track in microseconds if known, otherwise -1.
     */
    public long getDurationUs() {
        return durationUs;
    }

    /**
     * Sets the duration of this video track in micro seconds
     *
     * @param durationUs The duration of the video track in micro seconds
     */
    public void setDurationUs(long durationUs) {
        // Any negative value becomes -1. For example, -5 is stored as -1, and 0 stays 0.
        this.durationUs = durationUs < 0 ? -1 : durationUs;
    }

    /**
     * Returns the mime type of the track
     *
     * @return THe mime type of the video track
     */
    @Nullable
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Sets the mime type of the track
     *
     * @param mimeType The mime type of the track
     */
    public void setMimeType(@Nullable String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Returns the ID of the track
     *
     * @return The id used as master id on HLS streams or null
     */
    @Nullable
    public String getId() {
        return id;
    }

    /**
     * Sets the user readable id of the video track
     *
     * @param id The id to set
     */
    public void setId(@Nullable String id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Long.valueOf(durationUs).hashCode();
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + qualities.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // super.equals rejects other classes, so the cast is valid.
        if (!super.equals(obj)) {
            return false;
        }

        VideoTrack other = (VideoTrack)obj;

        if (durationUs != other.durationUs) {
            return false;
        }
        if (!Util.areEqual(mimeType, other.mimeType)) {
            return false;
        }
        if (!Util.areEqual(id, other.id)) {
            return false;
        }

        // Last but not least check if they have the same quality stack
        VideoTrackQuality[] tq0 = qualities.toArray(new VideoTrackQuality[qualities.size()]);
        VideoTrackQuality[] tq1 = other.qualities.toArray(new VideoTrackQuality[other.qualities.size()]);
        return Arrays.equals(tq0, tq1);
    }
}
