package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmInitData.SchemeData;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.XmlPullParserUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer 2.8's DashManifestParser (not served): parses an MPD (adaptation sets,
 * representations, BaseURLs, SegmentBase/List/Template, descriptors); the player SDK's MPDParser
 * parses the periods and content protections.
 */
public abstract class DashManifestParser {
    private static final Pattern DURATION = Pattern.compile(
            "^(-)?P(?:([0-9.]*)Y)?(?:([0-9.]*)M)?(?:([0-9.]*)D)?(?:T(?:([0-9.]*)H)?(?:([0-9.]*)M)?(?:([0-9.]*)S)?)?$");
    private static final Pattern DATE_TIME = Pattern.compile(
            "(\\d\\d\\d\\d)-(\\d\\d)-(\\d\\d)[Tt](\\d\\d):(\\d\\d):(\\d\\d)(\\.(\\d+))?([Zz]|([+-])(\\d\\d):?(\\d\\d))?");

    private final String contentId;
    private final XmlPullParserFactory xmlParserFactory;

    public DashManifestParser(String contentId) {
        this.contentId = contentId;
        try {
            xmlParserFactory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            throw new IllegalStateException("Couldn't create XmlPullParserFactory instance", e);
        }
    }

    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = xmlParserFactory.newPullParser();
            xpp.setInput(inputStream, null);
            if (xpp.next() != XmlPullParser.START_TAG || !"MPD".equals(xpp.getName())) {
                throw new ParserException("inputStream does not contain a valid media presentation description");
            }
            return parseMediaPresentationDescription(xpp, uri.toString());
        } catch (XmlPullParserException e) {
            throw new ParserException(e);
        }
    }

    private DashManifest parseMediaPresentationDescription(XmlPullParser xpp, String baseUrl)
            throws XmlPullParserException, IOException {
        long availabilityStartTime = parseDateTime(xpp, "availabilityStartTime", C.TIME_UNSET);
        long durationMs = parseDuration(xpp, "mediaPresentationDuration", C.TIME_UNSET);
        long minBufferTimeMs = parseDuration(xpp, "minBufferTime", C.TIME_UNSET);
        boolean dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
        long minUpdateTimeMs = dynamic ? parseDuration(xpp, "minimumUpdatePeriod", C.TIME_UNSET) : C.TIME_UNSET;
        long timeShiftBufferDepthMs = dynamic ? parseDuration(xpp, "timeShiftBufferDepth", C.TIME_UNSET) : C.TIME_UNSET;
        long suggestedPresentationDelayMs = dynamic
                ? parseDuration(xpp, "suggestedPresentationDelay", C.TIME_UNSET) : C.TIME_UNSET;
        long publishTimeMs = parseDateTime(xpp, "publishTime", C.TIME_UNSET);
        UtcTimingElement utcTiming = null;
        Uri location = null;
        List<Period> periods = new ArrayList<>();
        long nextPeriodStartMs = dynamic ? C.TIME_UNSET : 0;
        boolean seenFirstBaseUrl = false;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "BaseURL")) {
                if (!seenFirstBaseUrl) {
                    baseUrl = parseBaseUrl(xpp, baseUrl);
                    seenFirstBaseUrl = true;
                }
            } else if (XmlPullParserUtil.isStartTag(xpp, "UTCTiming")) {
                // The schemeIdUri and value attributes are not read, so the element is always
                // empty, unlike ExoPlayer, which builds it from both.
                utcTiming = new UtcTimingElement();
            } else if (XmlPullParserUtil.isStartTag(xpp, "Location")) {
                location = Uri.parse(xpp.nextText());
            } else if (XmlPullParserUtil.isStartTag(xpp, "Period")) {
                Pair<Period, Long> periodWithDuration = parsePeriod(xpp, baseUrl, nextPeriodStartMs);
                Period period = periodWithDuration.first;
                // A period is kept even when its start is unknown, whereas ExoPlayer throws a
                // ParserException for such a period in a static manifest.
                periods.add(period);
                long periodDurationMs = periodWithDuration.second;
                nextPeriodStartMs = period.startMs == C.TIME_UNSET || periodDurationMs == C.TIME_UNSET
                        ? C.TIME_UNSET : period.startMs + periodDurationMs;
                if (durationMs == C.TIME_UNSET && !dynamic && nextPeriodStartMs != C.TIME_UNSET) {
                    durationMs = nextPeriodStartMs;
                }
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "MPD"));
        if (periods.isEmpty()) {
            throw new ParserException("No periods found.");
        }
        // A static manifest whose duration stays unknown is accepted with C.TIME_UNSET, whereas
        // ExoPlayer throws a ParserException for it.
        return new DashManifest(availabilityStartTime, durationMs, minBufferTimeMs, dynamic, minUpdateTimeMs,
                timeShiftBufferDepthMs, suggestedPresentationDelayMs, publishTimeMs, utcTiming, location, periods);
    }

    /** Parses a Period element into the period and its duration (C.TIME_UNSET if not given). */
    protected abstract Pair<Period, Long> parsePeriod(XmlPullParser xpp, String baseUrl, long defaultStartMs)
            throws XmlPullParserException, IOException;

    protected Period buildPeriod(String id, long startMs, List<AdaptationSet> adaptationSets,
                                 List<EventStream> eventStreams) {
        // The id and event streams are dropped, unlike ExoPlayer, whose Period keeps both.
        return new Period(startMs, adaptationSets);
    }

    protected AdaptationSet parseAdaptationSet(XmlPullParser xpp, String baseUrl, SegmentBase segmentBase)
            throws XmlPullParserException, IOException {
        int id = parseInt(xpp, "id", AdaptationSet.ID_UNSET);
        int contentType = parseContentType(xpp);
        String mimeType = xpp.getAttributeValue(null, "mimeType");
        String codecs = xpp.getAttributeValue(null, "codecs");
        int width = parseInt(xpp, "width", Format.NO_VALUE);
        int height = parseInt(xpp, "height", Format.NO_VALUE);
        float frameRate = parseFrameRate(xpp, Format.NO_VALUE);
        int audioChannels = Format.NO_VALUE;
        int audioSamplingRate = parseInt(xpp, "audioSamplingRate", Format.NO_VALUE);
        String language = xpp.getAttributeValue(null, "lang");
        String label = null;
        List<SchemeData> drmSchemeDatas = new ArrayList<>();
        String drmSchemeType = null;
        List<Descriptor> accessibility = new ArrayList<>();
        List<Descriptor> roles = new ArrayList<>();
        List<Descriptor> essential = new ArrayList<>();
        List<Descriptor> supplemental = new ArrayList<>();
        List<Descriptor> viewpoints = new ArrayList<>();
        List<Descriptor> ratings = new ArrayList<>();
        List<Descriptor> inbandEventStreams = new ArrayList<>();
        List<Object[]> representationInfos = new ArrayList<>();
        boolean seenFirstBaseUrl = false;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "BaseURL")) {
                if (!seenFirstBaseUrl) {
                    baseUrl = parseBaseUrl(xpp, baseUrl);
                    seenFirstBaseUrl = true;
                }
            } else if (XmlPullParserUtil.isStartTag(xpp, "ContentProtection")) {
                Pair<String, SchemeData> protection = parseContentProtection(xpp);
                drmSchemeType = protection.first != null ? protection.first : drmSchemeType;
                if (protection.second != null) {
                    drmSchemeDatas.add(protection.second);
                }
            } else if (XmlPullParserUtil.isStartTag(xpp, "ContentComponent")) {
                language = language != null ? language : xpp.getAttributeValue(null, "lang");
            } else if (XmlPullParserUtil.isStartTag(xpp, "Role")) {
                roles.add(parseDescriptor(xpp, "Role"));
            } else if (XmlPullParserUtil.isStartTag(xpp, "AudioChannelConfiguration")) {
                audioChannels = parseAudioChannelConfiguration(xpp);
            } else if (XmlPullParserUtil.isStartTag(xpp, "Accessibility")) {
                accessibility.add(parseDescriptor(xpp, "Accessibility"));
            } else if (XmlPullParserUtil.isStartTag(xpp, "EssentialProperty")) {
                essential.add(parseDescriptor(xpp, "EssentialProperty"));
            } else if (XmlPullParserUtil.isStartTag(xpp, "SupplementalProperty")) {
                supplemental.add(parseDescriptor(xpp, "SupplementalProperty"));
            } else if (XmlPullParserUtil.isStartTag(xpp, "Viewpoint")) {
                viewpoints.add(parseDescriptor(xpp, "Viewpoint"));
            } else if (XmlPullParserUtil.isStartTag(xpp, "Rating")) {
                ratings.add(parseDescriptor(xpp, "Rating"));
            } else if (XmlPullParserUtil.isStartTag(xpp, "InbandEventStream")) {
                inbandEventStreams.add(parseDescriptor(xpp, "InbandEventStream"));
            } else if (XmlPullParserUtil.isStartTag(xpp, "Label")) {
                label = xpp.nextText();
            } else if (XmlPullParserUtil.isStartTag(xpp, "Representation")) {
                String repId = xpp.getAttributeValue(null, "id");
                int bandwidth = parseInt(xpp, "bandwidth", Format.NO_VALUE);
                String repMimeType = parseString(xpp, "mimeType", mimeType);
                String repCodecs = parseString(xpp, "codecs", codecs);
                int repWidth = parseInt(xpp, "width", width);
                int repHeight = parseInt(xpp, "height", height);
                float repFrameRate = parseFrameRate(xpp, frameRate);
                int repChannels = audioChannels;
                // The adaptation set's audioSamplingRate is not inherited as the default, unlike
                // ExoPlayer; only the representation's own attribute counts.
                int repSamplingRate = parseInt(xpp, "audioSamplingRate", Format.NO_VALUE);
                String repBaseUrl = baseUrl;
                boolean repSeenBaseUrl = false;
                SegmentBase repSegmentBase = segmentBase;
                List<SchemeData> repSchemeDatas = new ArrayList<>();
                List<Descriptor> repEssential = new ArrayList<>();
                do {
                    xpp.next();
                    if (XmlPullParserUtil.isStartTag(xpp, "BaseURL")) {
                        if (!repSeenBaseUrl) {
                            repBaseUrl = parseBaseUrl(xpp, repBaseUrl);
                            repSeenBaseUrl = true;
                        }
                    } else if (XmlPullParserUtil.isStartTag(xpp, "AudioChannelConfiguration")) {
                        repChannels = parseAudioChannelConfiguration(xpp);
                    } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentBase")) {
                        repSegmentBase = parseSegmentBase(xpp, (SegmentBase.SingleSegmentBase) asType(repSegmentBase, SegmentBase.SingleSegmentBase.class));
                    } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentList")) {
                        repSegmentBase = parseSegmentList(xpp, (SegmentBase.SegmentList) asType(repSegmentBase, SegmentBase.SegmentList.class));
                    } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTemplate")) {
                        repSegmentBase = parseSegmentTemplate(xpp, (SegmentBase.SegmentTemplate) asType(repSegmentBase, SegmentBase.SegmentTemplate.class));
                    } else if (XmlPullParserUtil.isStartTag(xpp, "ContentProtection")) {
                        // A scheme type given here is ignored and only the adaptation set's is
                        // used, unlike ExoPlayer, which lets a representation's ContentProtection
                        // set it.
                        Pair<String, SchemeData> protection = parseContentProtection(xpp);
                        if (protection.second != null) {
                            repSchemeDatas.add(protection.second);
                        }
                    } else if (XmlPullParserUtil.isStartTag(xpp, "EssentialProperty")) {
                        repEssential.add(parseDescriptor(xpp, "EssentialProperty"));
                    }
                } while (!XmlPullParserUtil.isEndTag(xpp, "Representation"));
                representationInfos.add(new Object[] {repId, repMimeType, repWidth, repHeight, repFrameRate,
                        repChannels, repSamplingRate, bandwidth, repCodecs, repBaseUrl, repSegmentBase, repSchemeDatas,
                        repEssential});
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentBase")) {
                segmentBase = parseSegmentBase(xpp, null);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentList")) {
                segmentBase = parseSegmentList(xpp, null);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTemplate")) {
                segmentBase = parseSegmentTemplate(xpp, null);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "AdaptationSet"));

        int selectionFlags = 0;
        for (Descriptor role : roles) {
            if ("urn:mpeg:dash:role:2011".equals(role.schemeIdUri) && "main".equals(role.value)) {
                selectionFlags = Format.SELECTION_FLAG_DEFAULT;
            }
        }
        List<Representation> representations = new ArrayList<>();
        for (Object[] info : representationInfos) {
            Format format = buildFormat((String) info[0], (String) info[1], (Integer) info[2], (Integer) info[3],
                    (Float) info[4], Format.NO_VALUE, (Integer) info[5], (Integer) info[6], (Integer) info[7],
                    language, label, selectionFlags, accessibility, (String) info[8], supplemental);
            @SuppressWarnings("unchecked") List<SchemeData> schemeDatas = (List<SchemeData>) info[11];
            schemeDatas.addAll(drmSchemeDatas);
            if (!schemeDatas.isEmpty()) {
                format = format.copyWithDrmInitData(new DrmInitData(drmSchemeType, schemeDatas.toArray(new SchemeData[0])));
            }
            SegmentBase base = info[10] != null ? (SegmentBase) info[10]
                    : new SegmentBase.SingleSegmentBase(null, 1, 0, 0, 0);
            @SuppressWarnings("unchecked") List<Descriptor> repEssential = (List<Descriptor>) info[12];
            representations.add(Representation.newInstance(contentId, format, (String) info[9], base, repEssential));
            // The set's type is only filled in when unknown and never checked against later
            // formats, whereas ExoPlayer fails a state check when they disagree.
            if (contentType == C.TRACK_TYPE_UNKNOWN) {
                contentType = MimeTypes.getTrackType(format.sampleMimeType);
            }
        }
        return new AdaptationSet(id, contentType, representations, accessibility, essential, supplemental, roles,
                viewpoints, ratings, inbandEventStreams);
    }

    protected Format buildFormat(String id, String containerMimeType, int width, int height, float frameRate,
                                 float maxPlayoutRate, int audioChannels, int audioSamplingRate, int bitrate,
                                 String language, String label, int selectionFlags,
                                 List<Descriptor> accessibilityDescriptors, String codecs,
                                 List<Descriptor> supplementalProperties) {
        // accessibilityDescriptors and supplementalProperties are ignored, so no CEA-608/708
        // accessibility channel is set, unlike ExoPlayer, which reads it from the Accessibility
        // descriptors.
        String sampleMimeType = getSampleMimeType(containerMimeType, codecs);
        boolean video = MimeTypes.isVideo(sampleMimeType);
        boolean audio = MimeTypes.isAudio(sampleMimeType);
        return new Format(id, label, containerMimeType, sampleMimeType, codecs, bitrate, Format.NO_VALUE,
                video ? width : Format.NO_VALUE, video ? height : Format.NO_VALUE,
                video ? frameRate : Format.NO_VALUE, maxPlayoutRate, audio ? audioChannels : Format.NO_VALUE,
                audio ? audioSamplingRate : Format.NO_VALUE, selectionFlags, video ? null : language,
                Format.NO_VALUE, Format.OFFSET_SAMPLE_RELATIVE, null, null, null);
    }

    /** Parses a ContentProtection element into its scheme type and scheme data (either may be null). */
    protected abstract Pair<String, SchemeData> parseContentProtection(XmlPullParser xpp)
            throws XmlPullParserException, IOException;

    protected int parseAudioChannelConfiguration(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int channels = Format.NO_VALUE;
        String schemeIdUri = xpp.getAttributeValue(null, "schemeIdUri");
        if ("urn:mpeg:dash:23003:3:audio_channel_configuration:2011".equals(schemeIdUri)) {
            channels = parseInt(xpp, "value", Format.NO_VALUE);
        }
        do {
            xpp.next();
        } while (!XmlPullParserUtil.isEndTag(xpp, "AudioChannelConfiguration"));
        return channels;
    }

    protected EventStream parseEventStream(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // Event elements are skipped and an empty stream is returned, unlike ExoPlayer, which
        // parses each Event.
        EventStream stream = new EventStream();
        do {
            xpp.next();
        } while (!XmlPullParserUtil.isEndTag(xpp, "EventStream"));
        return stream;
    }

    protected SegmentBase.SingleSegmentBase parseSegmentBase(XmlPullParser xpp, SegmentBase.SingleSegmentBase parent)
            throws XmlPullParserException, IOException {
        long timescale = parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long presentationTimeOffset = parseLong(xpp, "presentationTimeOffset",
                parent != null ? parent.presentationTimeOffset : 0);
        long indexStart = parent != null ? parent.indexStart : 0;
        long indexLength = parent != null ? parent.indexLength : 0;
        String indexRange = xpp.getAttributeValue(null, "indexRange");
        if (indexRange != null) {
            String[] range = indexRange.split("-");
            indexStart = Long.parseLong(range[0]);
            indexLength = Long.parseLong(range[1]) - indexStart + 1;
        }
        RangedUri initialization = parent != null ? parent.initialization : null;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "Initialization")) {
                initialization = parseRangedUrl(xpp, "sourceURL", "range");
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "SegmentBase"));
        return new SegmentBase.SingleSegmentBase(initialization, timescale, presentationTimeOffset, indexStart,
                indexLength);
    }

    protected SegmentBase.SegmentList parseSegmentList(XmlPullParser xpp, SegmentBase.SegmentList parent)
            throws XmlPullParserException, IOException {
        long timescale = parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long presentationTimeOffset = parseLong(xpp, "presentationTimeOffset",
                parent != null ? parent.presentationTimeOffset : 0);
        long duration = parseLong(xpp, "duration", parent != null ? parent.duration : 0);
        long startNumber = parseLong(xpp, "startNumber", parent != null ? parent.startNumber : 1);
        RangedUri initialization = parent != null ? parent.initialization : null;
        List<long[]> timeline = parent != null ? parent.segmentTimeline : null;
        List<RangedUri> segments = null;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "Initialization")) {
                initialization = parseRangedUrl(xpp, "sourceURL", "range");
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTimeline")) {
                timeline = parseSegmentTimeline(xpp);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentURL")) {
                if (segments == null) {
                    segments = new ArrayList<>();
                }
                segments.add(parseRangedUrl(xpp, "media", "mediaRange"));
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "SegmentList"));
        return new SegmentBase.SegmentList(initialization, timescale, presentationTimeOffset, startNumber, duration,
                timeline, segments != null ? segments : parent != null ? parent.mediaSegments : new ArrayList<RangedUri>());
    }

    protected SegmentBase.SegmentTemplate parseSegmentTemplate(XmlPullParser xpp, SegmentBase.SegmentTemplate parent)
            throws XmlPullParserException, IOException {
        long timescale = parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long presentationTimeOffset = parseLong(xpp, "presentationTimeOffset",
                parent != null ? parent.presentationTimeOffset : 0);
        long duration = parseLong(xpp, "duration", parent != null ? parent.duration : 0);
        long startNumber = parseLong(xpp, "startNumber", parent != null ? parent.startNumber : 1);
        String media = parseString(xpp, "media", parent != null ? parent.mediaTemplate : null);
        String initializationTemplate = parseString(xpp, "initialization",
                parent != null ? parent.initializationTemplate : null);
        RangedUri initialization = parent != null ? parent.initialization : null;
        List<long[]> timeline = parent != null ? parent.segmentTimeline : null;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "Initialization")) {
                initialization = parseRangedUrl(xpp, "sourceURL", "range");
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTimeline")) {
                timeline = parseSegmentTimeline(xpp);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "SegmentTemplate"));
        return new SegmentBase.SegmentTemplate(initialization, timescale, presentationTimeOffset, startNumber,
                duration, timeline, initializationTemplate, media);
    }

    private List<long[]> parseSegmentTimeline(XmlPullParser xpp) throws XmlPullParserException, IOException {
        List<long[]> timeline = new ArrayList<>();
        long time = 0;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "S")) {
                time = parseLong(xpp, "t", time);
                long duration = parseLong(xpp, "d", 0);
                long repeats = parseLong(xpp, "r", 0);
                for (long i = 0; i <= repeats; i++) {
                    timeline.add(new long[] {time, duration});
                    time += duration;
                }
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "SegmentTimeline"));
        return timeline;
    }

    private static RangedUri parseRangedUrl(XmlPullParser xpp, String urlAttribute, String rangeAttribute) {
        String url = xpp.getAttributeValue(null, urlAttribute);
        long start = 0;
        long length = C.LENGTH_UNSET;
        String range = xpp.getAttributeValue(null, rangeAttribute);
        if (range != null) {
            String[] parts = range.split("-");
            start = Long.parseLong(parts[0]);
            if (parts.length == 2) {
                length = Long.parseLong(parts[1]) - start + 1;
            }
        }
        return new RangedUri(url, start, length);
    }

    private static Descriptor parseDescriptor(XmlPullParser xpp, String tag) throws XmlPullParserException, IOException {
        Descriptor descriptor = new Descriptor(parseString(xpp, "schemeIdUri", ""), parseString(xpp, "value", null),
                parseString(xpp, "id", null));
        do {
            xpp.next();
        } while (!XmlPullParserUtil.isEndTag(xpp, tag));
        return descriptor;
    }

    private static int parseContentType(XmlPullParser xpp) {
        String contentType = xpp.getAttributeValue(null, "contentType");
        if (contentType == null) {
            // Without a contentType attribute the mimeType's track type is used, where ExoPlayer
            // gives C.TRACK_TYPE_UNKNOWN.
            return MimeTypes.getTrackType(xpp.getAttributeValue(null, "mimeType"));
        }
        return "audio".equals(contentType) ? C.TRACK_TYPE_AUDIO : "video".equals(contentType) ? C.TRACK_TYPE_VIDEO
                : "text".equals(contentType) ? C.TRACK_TYPE_TEXT : C.TRACK_TYPE_UNKNOWN;
    }

    private static Object asType(SegmentBase base, Class<?> type) {
        return type.isInstance(base) ? base : null;
    }

    private static String getSampleMimeType(String containerMimeType, String codecs) {
        if (containerMimeType == null) {
            return null;
        } else if (MimeTypes.isAudio(containerMimeType) || MimeTypes.isVideo(containerMimeType)) {
            String mimeType = null;
            if (codecs != null) {
                for (String codec : codecs.split(",")) {
                    String codecMimeType = MimeTypes.getMediaMimeType(codec);
                    if (MimeTypes.getTrackType(codecMimeType) == MimeTypes.getTrackType(containerMimeType)) {
                        mimeType = codecMimeType;
                        break;
                    }
                }
            }
            return mimeType;
        } else if (MimeTypes.TEXT_VTT.equals(containerMimeType) || MimeTypes.APPLICATION_TTML.equals(containerMimeType)) {
            return containerMimeType;
        } else if (MimeTypes.APPLICATION_MP4.equals(containerMimeType) && codecs != null) {
            return MimeTypes.getMediaMimeType(codecs);
        }
        return null;
    }

    private static float parseFrameRate(XmlPullParser xpp, float defaultValue) {
        String frameRate = xpp.getAttributeValue(null, "frameRate");
        if (frameRate == null) {
            return defaultValue;
        }
        int slash = frameRate.indexOf('/');
        // A frameRate that is neither a number nor a fraction throws NumberFormatException here,
        // whereas ExoPlayer ignores it and keeps the default.
        return slash == -1 ? Float.parseFloat(frameRate)
                : Float.parseFloat(frameRate.substring(0, slash)) / Float.parseFloat(frameRate.substring(slash + 1));
    }

    protected static String parseBaseUrl(XmlPullParser xpp, String parentBaseUrl)
            throws XmlPullParserException, IOException {
        xpp.next();
        return resolve(parentBaseUrl, xpp.getText().trim());
    }

    protected static long parseDuration(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        if (value == null) {
            return defaultValue;
        }
        Matcher matcher = DURATION.matcher(value);
        if (!matcher.matches()) {
            // A bare number is taken as seconds here, whereas ExoPlayer's Util.parseXsDuration
            // takes it as hours.
            return (long) (Double.parseDouble(value) * 1000);
        }
        double[] unitSeconds = {31556908, 2629739, 86400, 3600, 60, 1};
        double seconds = 0;
        for (int i = 0; i < unitSeconds.length; i++) {
            String part = matcher.group(i + 2);
            seconds += part != null && !part.isEmpty() ? Double.parseDouble(part) * unitSeconds[i] : 0;
        }
        long ms = (long) (seconds * 1000);
        return matcher.group(1) != null ? -ms : ms;
    }

    private static long parseDateTime(XmlPullParser xpp, String name, long defaultValue) throws ParserException {
        String value = xpp.getAttributeValue(null, name);
        if (value == null) {
            return defaultValue;
        }
        Matcher matcher = DATE_TIME.matcher(value);
        if (!matcher.matches()) {
            throw new ParserException("Invalid date/time format: " + value);
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)) - 1,
                Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4)),
                Integer.parseInt(matcher.group(5)), Integer.parseInt(matcher.group(6)));
        long ms = calendar.getTimeInMillis();
        if (matcher.group(8) != null) {
            ms += (long) (Double.parseDouble("0." + matcher.group(8)) * 1000);
        }
        if (matcher.group(10) != null) {
            int offsetMinutes = Integer.parseInt(matcher.group(11)) * 60 + Integer.parseInt(matcher.group(12));
            ms -= ("-".equals(matcher.group(10)) ? -1 : 1) * offsetMinutes * 60000L;
        }
        return ms;
    }

    protected static int parseInt(XmlPullParser xpp, String name, int defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    private static long parseLong(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    protected static String parseString(XmlPullParser xpp, String name, String defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : value;
    }

    /** Resolves a reference against a base URL (RFC 3986). */
    static String resolve(String baseUrl, String reference) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            return reference;
        }
        try {
            return java.net.URI.create(baseUrl).resolve(reference).toString();
        } catch (IllegalArgumentException e) {
            return reference;
        }
    }
}
