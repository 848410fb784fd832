package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import java.util.List;

/** Stand-in for ExoPlayer 2.8's SegmentBase (not served): where a representation's segments are. */
public abstract class SegmentBase {
    final RangedUri initialization;
    final long timescale;
    final long presentationTimeOffset;

    SegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset) {
        this.initialization = initialization;
        this.timescale = timescale;
        this.presentationTimeOffset = presentationTimeOffset;
    }

    RangedUri getInitialization(Representation representation) {
        return initialization;
    }

    /** A single segment (SegmentBase), optionally with its index range. */
    public static final class SingleSegmentBase extends SegmentBase {
        final long indexStart;
        final long indexLength;

        public SingleSegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset,
                                 long indexStart, long indexLength) {
            super(initialization, timescale, presentationTimeOffset);
            this.indexStart = indexStart;
            this.indexLength = indexLength;
        }
    }

    /** Numbered segments of a fixed duration or of a SegmentTimeline ({start, duration} pairs). */
    public abstract static class MultiSegmentBase extends SegmentBase {
        final long startNumber;
        final long duration;
        final List<long[]> segmentTimeline;

        MultiSegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber,
                         long duration, List<long[]> segmentTimeline) {
            super(initialization, timescale, presentationTimeOffset);
            this.startNumber = startNumber;
            this.duration = duration;
            this.segmentTimeline = segmentTimeline;
        }

        abstract RangedUri getSegmentUrl(Representation representation, long sequenceNumber);

        final long getSegmentDurationUs(long sequenceNumber, long periodDurationUs) {
            if (segmentTimeline != null) {
                return segmentTimeline.get((int) (sequenceNumber - startNumber))[1] * 1000000 / timescale;
            }
            long durationUs = duration * 1000000 / timescale;
            int count = getSegmentCount(periodDurationUs);
            return count != -1 && sequenceNumber == startNumber + count - 1
                    ? periodDurationUs - (sequenceNumber - startNumber) * durationUs : durationUs;
        }

        final long getSegmentStart(long sequenceNumber) {
            return segmentTimeline != null ? segmentTimeline.get((int) (sequenceNumber - startNumber))[0]
                    : (sequenceNumber - startNumber) * duration;
        }

        int getSegmentCount(long periodDurationUs) {
            if (segmentTimeline != null) {
                return segmentTimeline.size();
            }
            if (periodDurationUs == C.TIME_UNSET || duration == 0) {
                return -1;
            }
            long durationUs = duration * 1000000 / timescale;
            return (int) ((periodDurationUs + durationUs - 1) / durationUs);
        }
    }

    /** A list of segment URLs (SegmentList). */
    public static final class SegmentList extends MultiSegmentBase {
        final List<RangedUri> mediaSegments;

        public SegmentList(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber,
                           long duration, List<long[]> segmentTimeline, List<RangedUri> mediaSegments) {
            super(initialization, timescale, presentationTimeOffset, startNumber, duration, segmentTimeline);
            this.mediaSegments = mediaSegments;
        }

        @Override
        RangedUri getSegmentUrl(Representation representation, long sequenceNumber) {
            return mediaSegments.get((int) (sequenceNumber - startNumber));
        }

        @Override
        int getSegmentCount(long periodDurationUs) {
            return mediaSegments.size();
        }
    }

    /** Segment URLs made from templates (SegmentTemplate): $RepresentationID$, $Number$, $Bandwidth$, $Time$. */
    public static final class SegmentTemplate extends MultiSegmentBase {
        final String initializationTemplate;
        final String mediaTemplate;

        public SegmentTemplate(RangedUri initialization, long timescale, long presentationTimeOffset,
                               long startNumber, long duration, List<long[]> segmentTimeline,
                               String initializationTemplate, String mediaTemplate) {
            super(initialization, timescale, presentationTimeOffset, startNumber, duration, segmentTimeline);
            this.initializationTemplate = initializationTemplate;
            this.mediaTemplate = mediaTemplate;
        }

        @Override
        RangedUri getInitialization(Representation representation) {
            return initializationTemplate == null ? initialization
                    : new RangedUri(build(initializationTemplate, representation.format, 0, 0), 0, C.LENGTH_UNSET);
        }

        @Override
        RangedUri getSegmentUrl(Representation representation, long sequenceNumber) {
            return new RangedUri(build(mediaTemplate, representation.format, sequenceNumber,
                    getSegmentStart(sequenceNumber)), 0, C.LENGTH_UNSET);
        }

        /**
         * Tags are replaced literally, so a width format such as $Number%05d$ is left in the URL
         * untouched, whereas ExoPlayer's UrlTemplate formats the number or time with it.
         */
        private static String build(String template, Format format, long number, long time) {
            return template.replace("$RepresentationID$", String.valueOf(format.id))
                    .replace("$Number$", String.valueOf(number))
                    .replace("$Bandwidth$", String.valueOf(format.bitrate))
                    .replace("$Time$", String.valueOf(time))
                    .replace("$$", "$");
        }
    }
}
