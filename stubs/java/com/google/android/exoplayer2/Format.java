/*
 * The only copy methods here are copyWithMetadata and copyWithDrmInitData, and there are far fewer
 * fields than in the library's Format, which also has copies such as copyWithMaxInputSize.
 */
package com.google.android.exoplayer2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2.8's Format (not served): an immutable description of a media track. Its
 * parcel form leaves out the DRM init data and the metadata.
 */
public final class Format implements Parcelable {
    public static final int NO_VALUE = -1;
    public static final long OFFSET_SAMPLE_RELATIVE = Long.MAX_VALUE;
    public static final int SELECTION_FLAG_DEFAULT = 1;

    public final String id;
    public final String label;
    public final int bitrate;
    public final String codecs;
    public final Metadata metadata;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final int maxInputSize;
    public final List<byte[]> initializationData;
    public final DrmInitData drmInitData;
    public final int width;
    public final int height;
    public final float frameRate;
    public final float maxPlayoutRate;
    public final int channelCount;
    public final int sampleRate;
    public final int selectionFlags;
    public final String language;
    public final int accessibilityChannel;
    public final long subsampleOffsetUs;

    public Format(String id, String label, String containerMimeType, String sampleMimeType, String codecs,
                  int bitrate, int maxInputSize, int width, int height, float frameRate, float maxPlayoutRate,
                  int channelCount, int sampleRate, int selectionFlags, String language, int accessibilityChannel,
                  long subsampleOffsetUs, List<byte[]> initializationData, DrmInitData drmInitData, Metadata metadata) {
        this.id = id;
        this.label = label;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.maxPlayoutRate = maxPlayoutRate;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.selectionFlags = selectionFlags;
        this.language = language;
        this.accessibilityChannel = accessibilityChannel;
        this.subsampleOffsetUs = subsampleOffsetUs;
        this.initializationData = initializationData == null ? Collections.<byte[]>emptyList() : initializationData;
        this.drmInitData = drmInitData;
        this.metadata = metadata;
    }

    public static Format createVideoSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
                                                 int maxInputSize, int width, int height, float frameRate,
                                                 List<byte[]> initializationData, DrmInitData drmInitData) {
        return new Format(id, null, null, sampleMimeType, codecs, bitrate, maxInputSize, width, height, frameRate,
                NO_VALUE, NO_VALUE, NO_VALUE, 0, null, NO_VALUE, OFFSET_SAMPLE_RELATIVE, initializationData,
                drmInitData, null);
    }

    /**
     * Takes rotationDegrees, pixelWidthHeightRatio, projectionData, stereoMode and colorInfo but
     * discards them, because this Format has no fields for them; the library's Format keeps each
     * one.
     */
    public static Format createVideoSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
                                                 int maxInputSize, int width, int height, float frameRate,
                                                 List<byte[]> initializationData, int rotationDegrees,
                                                 float pixelWidthHeightRatio, byte[] projectionData, int stereoMode,
                                                 Object colorInfo, DrmInitData drmInitData) {
        return createVideoSampleFormat(id, sampleMimeType, codecs, bitrate, maxInputSize, width, height, frameRate,
                initializationData, drmInitData);
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
                                                int selectionFlags, String language, int accessibilityChannel,
                                                DrmInitData drmInitData) {
        return new Format(id, null, null, sampleMimeType, codecs, bitrate, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE,
                NO_VALUE, NO_VALUE, NO_VALUE, selectionFlags, language, accessibilityChannel, OFFSET_SAMPLE_RELATIVE,
                null, drmInitData, null);
    }

    public Format copyWithMetadata(Metadata metadata) {
        return new Format(id, label, containerMimeType, sampleMimeType, codecs, bitrate, maxInputSize, width, height,
                frameRate, maxPlayoutRate, channelCount, sampleRate, selectionFlags, language, accessibilityChannel,
                subsampleOffsetUs, initializationData, drmInitData, metadata);
    }

    public Format copyWithDrmInitData(DrmInitData drmInitData) {
        return new Format(id, label, containerMimeType, sampleMimeType, codecs, bitrate, maxInputSize, width, height,
                frameRate, maxPlayoutRate, channelCount, sampleRate, selectionFlags, language, accessibilityChannel,
                subsampleOffsetUs, initializationData, drmInitData, metadata);
    }

    public int getPixelCount() {
        return width == NO_VALUE || height == NO_VALUE ? NO_VALUE : width * height;
    }

    public static final Creator<Format> CREATOR = new Creator<Format>() {
        @Override
        public Format createFromParcel(Parcel in) {
            String id = in.readString();
            String label = in.readString();
            String containerMimeType = in.readString();
            String sampleMimeType = in.readString();
            String codecs = in.readString();
            int bitrate = in.readInt();
            int maxInputSize = in.readInt();
            int width = in.readInt();
            int height = in.readInt();
            float frameRate = in.readFloat();
            float maxPlayoutRate = in.readFloat();
            int channelCount = in.readInt();
            int sampleRate = in.readInt();
            int selectionFlags = in.readInt();
            String language = in.readString();
            int accessibilityChannel = in.readInt();
            long subsampleOffsetUs = in.readLong();
            List<byte[]> initializationData = new ArrayList<>();
            for (int i = in.readInt(); i > 0; i--) {
                initializationData.add(in.createByteArray());
            }
            return new Format(id, label, containerMimeType, sampleMimeType, codecs, bitrate, maxInputSize, width,
                    height, frameRate, maxPlayoutRate, channelCount, sampleRate, selectionFlags, language,
                    accessibilityChannel, subsampleOffsetUs, initializationData, null, null);
        }

        @Override
        public Format[] newArray(int size) {
            return new Format[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(label);
        dest.writeString(containerMimeType);
        dest.writeString(sampleMimeType);
        dest.writeString(codecs);
        dest.writeInt(bitrate);
        dest.writeInt(maxInputSize);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(frameRate);
        dest.writeFloat(maxPlayoutRate);
        dest.writeInt(channelCount);
        dest.writeInt(sampleRate);
        dest.writeInt(selectionFlags);
        dest.writeString(language);
        dest.writeInt(accessibilityChannel);
        dest.writeLong(subsampleOffsetUs);
        dest.writeInt(initializationData.size());
        for (byte[] data : initializationData) {
            dest.writeByteArray(data);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Format)) {
            return false;
        }
        Format other = (Format) obj;
        // Leaves out maxInputSize, maxPlayoutRate, accessibilityChannel, subsampleOffsetUs and
        // initializationData, so formats that differ only in those fields compare equal here. The
        // library also compares the input size, offset, channel and initialization bytes.
        return bitrate == other.bitrate && width == other.width && height == other.height
                && frameRate == other.frameRate && channelCount == other.channelCount
                && sampleRate == other.sampleRate && selectionFlags == other.selectionFlags
                && Util.areEqual(id, other.id) && Util.areEqual(label, other.label)
                && Util.areEqual(language, other.language) && Util.areEqual(codecs, other.codecs)
                && Util.areEqual(sampleMimeType, other.sampleMimeType)
                && Util.areEqual(containerMimeType, other.containerMimeType)
                && Util.areEqual(drmInitData, other.drmInitData) && Util.areEqual(metadata, other.metadata);
    }

    @Override
    public int hashCode() {
        int result = id == null ? 0 : id.hashCode();
        result = 31 * result + (sampleMimeType == null ? 0 : sampleMimeType.hashCode());
        result = 31 * result + (language == null ? 0 : language.hashCode());
        return 31 * (31 * result + bitrate) + width * 7 + height;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + label + ", " + containerMimeType + ", " + sampleMimeType + ", " + codecs + ", "
                + bitrate + ", " + language + ", [" + width + ", " + height + ", " + frameRate + "], ["
                + channelCount + ", " + sampleRate + "])";
    }
}
