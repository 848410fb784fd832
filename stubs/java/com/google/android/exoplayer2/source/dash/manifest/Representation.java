package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.Format;

import java.util.Collections;
import java.util.List;

/** Stand-in for ExoPlayer 2.8's Representation (not served): one encoding of a DASH adaptation set. */
public abstract class Representation {
    public final Format format;
    public final String baseUrl;
    public final List<Descriptor> essentialProperties;
    final SegmentBase segmentBase;
    private final String cacheKey;

    Representation(String contentId, Format format, String baseUrl, SegmentBase segmentBase,
                   List<Descriptor> essentialProperties) {
        this.format = format;
        this.baseUrl = baseUrl;
        this.segmentBase = segmentBase;
        this.essentialProperties = Collections.unmodifiableList(essentialProperties);
        // This key is built for both subclasses, whereas in ExoPlayer a
        // MultiSegmentRepresentation's getCacheKey returns null and only a single-segment
        // representation builds a key from the content id.
        this.cacheKey = contentId == null ? null : contentId + "." + format.id;
    }

    public static Representation newInstance(String contentId, Format format, String baseUrl,
                                             SegmentBase segmentBase, List<Descriptor> essentialProperties) {
        if (segmentBase instanceof SegmentBase.MultiSegmentBase) {
            return new MultiSegmentRepresentation(contentId, format, baseUrl,
                    (SegmentBase.MultiSegmentBase) segmentBase, essentialProperties);
        }
        return new SingleSegmentRepresentation(contentId, format, baseUrl, segmentBase, essentialProperties);
    }

    public RangedUri getInitializationUri() {
        return segmentBase.getInitialization(this);
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /** A representation of one segment: the base URL is the media. */
    public static final class SingleSegmentRepresentation extends Representation {
        SingleSegmentRepresentation(String contentId, Format format, String baseUrl, SegmentBase segmentBase,
                                    List<Descriptor> essentialProperties) {
            super(contentId, format, baseUrl, segmentBase, essentialProperties);
        }
    }

    /** A representation of numbered segments. */
    public static final class MultiSegmentRepresentation extends Representation {
        private final SegmentBase.MultiSegmentBase multiSegmentBase;

        MultiSegmentRepresentation(String contentId, Format format, String baseUrl,
                                   SegmentBase.MultiSegmentBase segmentBase, List<Descriptor> essentialProperties) {
            super(contentId, format, baseUrl, segmentBase, essentialProperties);
            this.multiSegmentBase = segmentBase;
        }

        public long getFirstSegmentNum() {
            return multiSegmentBase.startNumber;
        }

        public long getDurationUs(long segmentNum, long periodDurationUs) {
            return multiSegmentBase.getSegmentDurationUs(segmentNum, periodDurationUs);
        }

        public RangedUri getSegmentUrl(long segmentNum) {
            return multiSegmentBase.getSegmentUrl(this, segmentNum);
        }
    }
}
