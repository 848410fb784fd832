package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.ManifestSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.RetryCounter;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ExoPlayer 2.8's DashMediaSource (not served): the tracks of the first period of an
 * MPD, one group per adaptation set; single-file text representations stream as one sample.
 */
public final class DashMediaSource extends ManifestSource<DashManifest> {
    private final DashManifestParser parser;

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory, DashManifestParser parser,
                           RetryCounter retryCounter, long livePresentationDelayMs, Handler eventHandler,
                           MediaSourceEventListener eventListener) {
        super(manifestUri, manifestDataSourceFactory, retryCounter, livePresentationDelayMs, eventHandler,
                eventListener);
        this.parser = parser;
    }

    @Override
    protected DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        return parser.parse(uri, inputStream);
    }

    @Override
    protected TrackGroupArray getTrackGroups(DashManifest manifest) {
        // Only period 0 is read, so later periods of a multi-period MPD expose no tracks, unlike
        // ExoPlayer, which plays every period.
        Period period = manifest.getPeriod(0);
        TrackGroup[] groups = new TrackGroup[period.adaptationSets.size()];
        for (int i = 0; i < groups.length; i++) {
            AdaptationSet set = period.adaptationSets.get(i);
            Format[] formats = new Format[set.representations.size()];
            for (int j = 0; j < formats.length; j++) {
                formats[j] = set.representations.get(j).format;
            }
            groups[i] = new TrackGroup(formats);
        }
        return new TrackGroupArray(groups);
    }

    @Override
    protected long getDurationUs(DashManifest manifest) {
        if (manifest.dynamic) {
            long windowMs = manifest.timeShiftBufferDepthMs != C.TIME_UNSET ? manifest.timeShiftBufferDepthMs
                    : manifest.availabilityStartTimeMs != C.TIME_UNSET
                    ? System.currentTimeMillis() - manifest.availabilityStartTimeMs : C.TIME_UNSET;
            return windowMs == C.TIME_UNSET ? C.TIME_UNSET : windowMs * 1000;
        }
        return manifest.getPeriodDurationUs(0);
    }

    @Override
    protected boolean isDynamic(DashManifest manifest) {
        return manifest.dynamic;
    }

    @Override
    public SampleStream createStream(int groupIndex, int trackIndex) {
        DashManifest current = manifest;
        Representation representation =
                current.getPeriod(0).adaptationSets.get(groupIndex).representations.get(trackIndex);
        if (representation instanceof Representation.SingleSegmentRepresentation
                && MimeTypes.getTrackType(representation.format.sampleMimeType) == C.TRACK_TYPE_TEXT) {
            return new SingleSampleMediaSource.Stream(getDataSourceFactory(), Uri.parse(representation.baseUrl),
                    representation.format);
        }
        // Any track other than a single-segment text representation gets a null stream here,
        // whereas ExoPlayer streams audio and video segments too.
        return null;
    }
}
