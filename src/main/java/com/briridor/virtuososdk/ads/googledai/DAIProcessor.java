/*
 * Turns a parsed DAI stream response into a VirtuosoDAI package and flags the manifest segments
 * that fall inside ad cue points. parseDAIStream runs DAIParser and then buildDai. buildDai
 * converts seconds to milliseconds, creates a cue point for every ad break and a VirtuosoServerAd
 * for every ad, then sorts the cue points by start. The refresh time comes from valid_for, read as
 * an h/m/s duration added to the current time, and falls back to the valid_until timestamp.
 * matchSegments walks the segments in order, keeping a running time and a cue index for each
 * track, and reports segments through CueSegmentListener. processManifestSegments stores the ad
 * flag on each segment, while processManifestSegmentsForCuePoints only collects the matches.
 */
package com.briridor.virtuososdk.ads.googledai;

import android.content.Context;
import android.text.TextUtils;

import com.briridor.virtuososdk.ads.googledai.parser.DAIAd;
import com.briridor.virtuososdk.ads.googledai.parser.DAIAdBreak;
import com.briridor.virtuososdk.ads.googledai.parser.DAIAdStream;
import com.briridor.virtuososdk.ads.googledai.parser.DAIParser;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.ads.IServerDAICuePoint;
import com.briridor.virtuososdk.database.impl.provider.FileSegment;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DAIProcessor {

    /**
     * Multipliers to seconds for the hours, minutes and seconds pieces split from valid_for,
     * indexed by position.
     */
    static private final int[] secondsPerUnit = new int[]{3600, 60, 1};

    private DAIParser parser = new DAIParser();

    public VirtuosoDAI parseDAIStream(InputStream input, String assetUrl) {
        VirtuosoDAI result = null;
        // If the parser returns null, parseDAIStream returns null and no package is built.
        DAIAdStream daiAdStream = parser.parseDAIStream(input);
        if (daiAdStream != null) {
            result = buildDai(daiAdStream, assetUrl);
        }
        return result;
    }

    public void processManifestSegments(VirtuosoDAI dai, IEngVSegmentedFile file, Context context) {
        // With no cue points the segments are left untouched, so any stored ad flags stay as they
        // were.
        if (dai.cuePoints.size() == 0) {
            CnCLogger.Log.d("No cue points, skipping processing manifest segments");
            return;
        }
        // Each reported segment is written back at once through update, so storage follows the
        // match result segment by segment.
        matchSegments(dai.getCuePoints(), file.getSegments(context), new CueSegmentListener() {
            @Override
            public void onCueSegment(IEngVirtuosoFileSegment segment) {
                segment.setContainsAd(true);
                segment.update(context, false);
            }

            @Override
            public void onNonCueSegment(IEngVirtuosoFileSegment segment) {
                segment.setContainsAd(false);
                segment.update(context, false);
            }
        });
    }

    public List<IEngVirtuosoFileSegment> processManifestSegmentsForCuePoints(List<IServerDAICuePoint> cuePoints, List<ISegment> available) {
        final List<IEngVirtuosoFileSegment> cueSegments = new ArrayList<>();
        // Only cue matches are collected; a segment that overlaps two consecutive cue points is
        // reported for each and can appear twice in the list.
        matchSegments(cuePoints, available, new CueSegmentListener() {
            @Override
            public void onCueSegment(IEngVirtuosoFileSegment segment) {
                cueSegments.add(segment);
            }

            @Override
            public void onNonCueSegment(IEngVirtuosoFileSegment segment) {

            }
        });
        return cueSegments;
    }

    /**
     * Relies on the cue points being sorted by start and on the segments of each track being
     * listed in time order, because each track's cue index only ever moves forward.
     */
    private void matchSegments(List<IServerDAICuePoint> cuePoints, List<ISegment> available, CueSegmentListener listener) {
        int numberOfCues = cuePoints.size();
        long[] cuePointStarts = new long[numberOfCues];
        long[] cuePointEnd = new long[numberOfCues];
        for (int i = 0; i < numberOfCues; i++) {
            IServerDAICuePoint p = cuePoints.get(i);
            cuePointStarts[i] = p.getStartTime();
            cuePointEnd[i] = p.getEndTime();
        }

        // Assuming the segments are listed in time order
        // Keep track of the time in the stream for each type as we iterate over the segments
        // Because we can't be assured that the audio or subtitle segments are all the same length as the video segments
        // should assume that there may be different counts of each type, so make sure that you keep things separate
        // Also may have multiple audio, subtitle or closed caption segments, so keep a separate running time for each of those as well
        HashMap<String, Long> timingPerType = new HashMap<>();
        // For each track type, the index of the first cue point whose end that track has not yet
        // passed.
        Integer trackIndex = null;
        HashMap<String, Integer> trackIndexPerType = new HashMap<>();
        for (Iterator<ISegment> it = available.iterator(); it.hasNext(); ) {
            // The cast requires every element to be an IEngVirtuosoFileSegment; any other ISegment
            // throws ClassCastException.
            IEngVirtuosoFileSegment segment = (IEngVirtuosoFileSegment) it.next();
            Long timing = 0L;
            Long end = 0L;
            boolean processSegment = false;
            String type = null;
            // Types other than these four leave processSegment false, so they get no callback and
            // do not advance any running time.
            switch (segment.getType()) {
                case FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_VIDEO:
                    type = "video";
                    processSegment = true;
                    break;
                case FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_AUDIO:
                    // The subtype is part of the key, so two audio tracks keep separate clocks and
                    // cue indexes.
                    type = "audio_" + segment.getSubtype();
                    processSegment = true;
                    break;
                case FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_SUBTITLES:
                    type = "sub_" + segment.getSubtype();
                    processSegment = true;
                    break;
                case FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_CC:
                    type = "cc_" + segment.getSubtype();
                    processSegment = true;
                    break;
            }
            if (processSegment) {
                // The track's running time is this segment's start, and the end is stored back as
                // the next start. For example, 6000 ms video segments make the third one span
                // 12000 to 18000.
                timing = timingPerType.get(type);
                timing = timing == null ? 0 : timing;
                end = timing + segment.getDuration();
                timingPerType.put(type, end);
                trackIndex = trackIndexPerType.get(type);
                if (trackIndex == null) {
                    trackIndex = 0;
                    trackIndexPerType.put(type, trackIndex);
                }
                // Once a track has passed the last cue, its remaining segments get no callback at
                // all, not even onNonCueSegment.
                if (trackIndex < numberOfCues) {
                    if (cueContainsSegment(cuePointStarts[trackIndex], cuePointEnd[trackIndex], timing, end)) {
                        CnCLogger.Log.d("Found segment in cue point: cue: " + cuePointStarts[trackIndex] + " - " + cuePointEnd[trackIndex] + "  seg: " + timing + " - " + end);
                        listener.onCueSegment(segment);
                    } else if (segment.containsAd()) {
                        listener.onNonCueSegment(segment);
                    }
                    // Moves past every cue that ends within this segment. For example, with a cue
                    // of 10000 to 20000 and a segment of 18000 to 24000, the segment matches, the
                    // index advances, and a next cue starting at 22000 also gets the segment. A
                    // cue ending after the segment stays current for the next segment.
                    while (cuePointEnd[trackIndex] <= end) {

                        ++trackIndex;
                        trackIndexPerType.put(type, trackIndex);
                        // Stops before the index runs past the end of the cue arrays.
                        if (trackIndex >= numberOfCues) break;

                        // Check if add the segment to any later cue points
                        if (cueContainsSegment(cuePointStarts[trackIndex], cuePointEnd[trackIndex], timing, end)) {
                            listener.onCueSegment(segment);
                        }
                    }
                }
            }
        }
    }

    /**
     * Overlap test for half-open ranges: true when either start lies inside the other range. A cue
     * of 10000 to 20000 and a segment of 20000 to 26000 gives false, because ranges that only
     * touch do not count.
     */
    public boolean cueContainsSegment(long cueStart, long cueEnd, long segStart, long segEnd) {
        return (segStart >= cueStart && segStart < cueEnd) || (cueStart >= segStart && cueStart < segEnd);
    }

    private VirtuosoDAI buildDai(DAIAdStream daiAdStream, String assetUrl) {
        VirtuosoDAI dai = new VirtuosoDAI();
        dai.streamId = daiAdStream.stream_id;
        dai.url = assetUrl;
        dai.masterManifestUrl = daiAdStream.hls_master_playlist;
        // Seconds become milliseconds and the cast truncates, for example 1800.5 gives 1800500.
        dai.contentDuration = (long) (daiAdStream.content_duration * 1000);
        dai.totalDuration = (long) (daiAdStream.total_duration * 1000);
        dai.mediaVerificationUrl = daiAdStream.media_verification_url;
        // An absolute epoch time in milliseconds, or 0 when neither valid_for nor valid_until can
        // be parsed; persist later replaces 0 with a default.
        dai.refreshTime = parseValidFor(daiAdStream);
        for (DAIAdBreak breaky : daiAdStream.ad_breaks) {
            // Starts at the break's start in seconds and grows by each ad's duration, giving where
            // the next ad would begin.
            float contentOffset = breaky.start;
            dai.cuePoints.add(new VirtuosoCuePoint(breaky.start, breaky.duration));
            for (DAIAd ad : breaky.ads) {
                // A missing id is built from the stream id, break type and sequence, for example
                // "abc_mid_2" for stream "abc", type "mid", sequence 2.
                if (TextUtils.isEmpty(ad.ad_id)) {
                    ad.ad_id = dai.streamId + "_" + breaky.type + "_" + ad.seq;
                }
                float startTime = ad.start;
                if (Float.compare(startTime, 0.0f) == 0) {
                    // A zero start time falls back to the running offset within the break
                    startTime = contentOffset;
                }
                VirtuosoServerAd internalAd = new VirtuosoServerAd(ad.ad_id, ad.seq, ad.ad_system, ad.title, ad.description, assetUrl, daiAdStream.hls_master_playlist, breaky.type, startTime, ad.duration);
                internalAd.updateModifyTime();
                dai.ads.add(internalAd);
                // For a break at 300 s with ads of 15 s and 20 s, the offset goes 300, 315, 335,
                // so ads with a zero start get 300 and 315.
                contentOffset += ad.duration;
            }
        }
        // Cue points were added in break order, and this sort puts them in start order, which
        // matchSegments and the lookups by time rely on.
        Collections.sort(dai.cuePoints, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return comparePoints((VirtuosoCuePoint) o1, (VirtuosoCuePoint) o2);
            }

            public int comparePoints(VirtuosoCuePoint a, VirtuosoCuePoint b) {
                return Float.compare(a.getStartTime(), b.getStartTime());
            }
        });
        return dai;
    }

    private long parseValidFor(DAIAdStream daiAdStream) {
        // valid_for like "1h30m0s" splits into "1", "30" and "0", because split drops trailing
        // empty strings; this gives 5400000 ms.
        if (TextUtils.isEmpty(daiAdStream.valid_for)) {
            return parseValidUntil(daiAdStream);
        }
        String[] units = daiAdStream.valid_for.split("h|m|s");
        // Forms without all three units, such as "30m", split into fewer pieces and fall back to
        // valid_until.
        if (units.length != 3) {
            return parseValidUntil(daiAdStream);
        }
        long time = 0;
        for (int i = 0; i < units.length; i++) {
            try {
                int intValue = Integer.parseInt(units[i]);
                // A piece that fails to parse is logged and counts as zero, while the other pieces
                // still add up.
                time += (intValue * secondsPerUnit[i]) * 1000;
            } catch (NumberFormatException e) {
                CnCLogger.Log.w("Could not parse time from " + units[i]);
            }
        }
        // A total of zero, from all-zero or unparseable pieces, also falls back to valid_until.
        if (time == 0) {
            return parseValidUntil(daiAdStream);
        }
        time += System.currentTimeMillis();
        return time;
    }

    private long parseValidUntil(DAIAdStream daiAdStream) {
        CnCLogger.Log.d("Parsing valid until time :" + daiAdStream.valid_until);
        // A new formatter is created on each call, so none is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        long time = 0;
        try {
            // The fraction is cut to three digits, for example ".123456" becomes ".123", because
            // SSS reads milliseconds; a ParseException leaves the time at 0.
            time = format.parse(daiAdStream.valid_until.replaceFirst("(\\.\\d{3})\\d+", "$1")).getTime();
        } catch (ParseException e) {
            CnCLogger.Log.w("Could not parse time");
        }
        return time;
    }

    /**
     * Callback that matchSegments uses, letting one matching pass either persist ad flags or
     * collect segments.
     */
    interface CueSegmentListener {
        public void onCueSegment(IEngVirtuosoFileSegment segment);

        public void onNonCueSegment(IEngVirtuosoFileSegment segment);
    }
}
