/*
 * Holds one video track's media properties (bitrate, size, frame rate, max playout rate, codecs,
 * MIME type), copied from an ExoPlayer Format, plus a label and index fields that callers set
 * separately. equals and hashCode use only the media properties, so matchesFormat can wrap a
 * Format in a temporary instance and compare it. compareTo orders by bitrate, highest first.
 * getFormat rebuilds a Format from the stored values.
 */
package com.branovex.android.player.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Util;

public class VideoTrackQuality implements Comparable<VideoTrackQuality> {

    /**
     * -1 marks an unknown value; the Format constructor overwrites these with whatever the Format
     * holds, which may itself be Format.NO_VALUE.
     */
    private int bitrate = -1;
    private int width = -1;
    private int height = -1;
    private float frameRate = -1;
    private float maxPlayoutRate = -1;

    @Nullable
    private String mimeType;
    @Nullable
    private String codecs;
    @Nullable
    private String label;

    /**
     * Neither constructor sets the index fields, and equals and hashCode ignore them, so two
     * tracks in different groups with the same media properties compare equal.
     */
    private int trackIndex = -1;
    private int originalTrackIndex = -1;
    private int originalGroupIndex = -1;

    public VideoTrackQuality(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * The Format's sampleMimeType is stored as mimeType.
     */
    public VideoTrackQuality(@NonNull Format f) {
        this(f.bitrate);
        this.label = f.label;
        this.setWidth(f.width);
        this.setHeight(f.height);
        this.setCodecs(f.codecs);
        this.setFrameRate(f.frameRate);
        this.setMaxPlayoutRate(f.maxPlayoutRate);
        this.setMimeType(f.sampleMimeType);
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public float getMaxPlayoutRate() {
        return maxPlayoutRate;
    }

    public void setMaxPlayoutRate(float maxPlayoutRate) {
        this.maxPlayoutRate = maxPlayoutRate;
    }

    @Nullable
    public String getCodecs() {
        return codecs;
    }

    public void setCodecs(@Nullable String codecs) {
        this.codecs = codecs;
    }

    @Nullable
    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(@Nullable String sampleMimeType) {
        this.mimeType = sampleMimeType;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public int getOriginalTrackIndex() {
        return originalTrackIndex;
    }

    public void setOriginalTrackIndex(int originalTrackIndex) {
        this.originalTrackIndex = originalTrackIndex;
    }

    public int getOriginalGroupIndex() {
        return originalGroupIndex;
    }

    public void setOriginalGroupIndex(int originalGroupIndex) {
        this.originalGroupIndex = originalGroupIndex;
    }

    /**
     * Label and index fields play no part, so a quality whose label differs from the Format's
     * still matches.
     */
    public boolean matchesFormat(@NonNull Format f) {
        VideoTrackQuality vq = new VideoTrackQuality(f);
        return equals(vq);
    }

    /**
     * The returned format will NOT contain a valid id or language as it is not part of the VideoTrackQuality.
     *
     * @return a new {@link Format} instance.
     */
    @NonNull
    public Format getFormat() {
        // maxPlayoutRate and label are not passed here, so the returned Format lacks them;
        // rotation, pixel ratio, projection, color and DRM data are passed as unset values.
        return Format.createVideoSampleFormat("", mimeType, codecs, bitrate, Format.NO_VALUE, width, height, frameRate, null, Format.NO_VALUE, -1.0F, null, Format.NO_VALUE, null,
                null);
    }

    public String getLabel() {
        // A null or empty label falls back to the size, e.g. "1280 x 720"; with an unknown size
        // this gives "-1 x -1".
        if (label == null || label.isEmpty()) {
            //TODO better label
            return width + " x " + height;
        }
        return label;
    }

    /**
     * With this = 3000000 and another = 800000 the result is negative, so the higher bitrate sorts
     * first.
     */
    @Override
    public int compareTo(@NonNull VideoTrackQuality another) {
        // we want to sort in descending order
        return another.bitrate - bitrate;
    }

    @Override
    public int hashCode() {
        // Mixes exactly the fields that equals compares, so equal objects get equal hashes.
        int result = 0;
        result = 31 * result + Integer.valueOf(bitrate).hashCode();
        result = 31 * result + Integer.valueOf(width).hashCode();
        result = 31 * result + Integer.valueOf(height).hashCode();
        result = 31 * result + Float.valueOf(frameRate).hashCode();
        result = 31 * result + Float.valueOf(maxPlayoutRate).hashCode();
        result = 31 * result + (codecs != null ? codecs.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoTrackQuality that = (VideoTrackQuality) o;
        // Float fields are compared with ==, so frame rates must match exactly.
        return bitrate == that.bitrate &&
                width == that.width &&
                height == that.height &&
                frameRate == that.frameRate &&
                maxPlayoutRate == that.maxPlayoutRate &&
                Util.areEqual(this.codecs, that.codecs) &&
                Util.areEqual(this.mimeType, that.mimeType);
    }

    @Override
    public String toString() {
        return "VideoTrackQuality {" +
                "bitrate = " + bitrate +
                "width = " + width +
                ", height = " + height +
                ", frameRate = " + frameRate +
                ", frameRate = " + maxPlayoutRate +
                ", codecs = " + codecs +
                ", mimeType = " + mimeType +
                "}";
    }
}
