/*
 * Extends the ExoPlayer DASH manifest parser to change how Period BaseURLs, adaptation-set
 * defaults, content protection and video adaptation sets are read. When prescan is on, parse
 * copies the stream and makes a first XML pass that records one Period-level BaseURL per Period.
 * The library's own pass then calls the overridden parsePeriod, which uses those entries in order
 * through periodCounter. parseAdaptationSet puts the set's audioSamplingRate, codecs and an
 * emptied protection map into fields that buildFormat and parseContentProtection read while the
 * library parses that set's children, so an instance carries state through each parse. Dynamic
 * manifests without a Location get the manifest URI as their location.
 */
package com.branovex.android.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Pair;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.drm.DrmUtils;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmInitData.SchemeData;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Descriptor;
import com.google.android.exoplayer2.source.dash.manifest.EventStream;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.dash.manifest.SegmentBase;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.XmlPullParserUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MPDParser extends DashManifestParser {

    private static final String TAG = "MPDParser";
    /**
     * When true, parse reads the whole stream into memory so the manifest can be read twice;
     * memory use grows with manifest size.
     */
    private final boolean prescan;
    /**
     * When false, mergeVideoAdaptationSets returns each Period's list unchanged.
     */
    private final boolean mergeVideoAdaptationSets;
    /**
     * SchemeData per schemeIdUri for the adaptation set being parsed; it is cleared when each set
     * starts, so reuse of an entry never crosses sets.
     */
    private final Map<String, DrmInitData.SchemeData> adaptationSetProtections = new HashMap<>();
    /**
     * Fallback values for buildFormat; they hold the enclosing set's attributes only while
     * super.parseAdaptationSet runs and are NO_VALUE or null otherwise.
     */
    private int adaptationSetAudioSamplingRate = Format.NO_VALUE;
    private String adaptationSetCodecs = null;

    /**
     * One entry per Period in document order, null where a Period has no direct BaseURL child; it
     * stays null when prescan is off, and parsePeriod then uses the BaseURL elements it reads
     * itself.
     */
    private List<String> periodBaseUrls;
    /**
     * Index into periodBaseUrls of the next Period to be parsed.
     */
    private int periodCounter = 0;

    public MPDParser(String contentId, boolean prescan, boolean mergeVideoAdaptationSets) {
        super(contentId);
        this.prescan = prescan;
        this.mergeVideoAdaptationSets = mergeVideoAdaptationSets;
    }

    public MPDParser(boolean prescan, boolean mergeVideoAdaptationSets) {
        this(null, prescan, mergeVideoAdaptationSets);
    }

    @Override
    public @NonNull DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        // Reset so that a second parse with the same instance starts again at the first prescanned
        // entry.
        this.periodCounter = 0;
        DashManifest result;
        if (prescan) {
            // An InputStream can be read only once, so its bytes are copied and separate
            // ByteArrayInputStreams feed the prescan and the real parse.
            final byte[] content = IOUtils.toByteArray(inputStream);
            ByteArrayInputStream bin = new ByteArrayInputStream(content);
            prescanForPeriodBaseUrls(uri, bin);

            // A fresh stream is needed because the prescan has already consumed the first one.
            bin = new ByteArrayInputStream(content);
            result = super.parse(uri, bin);
        } else {
            result = super.parse(uri, inputStream);
        }

        /*
         * Dynamic manifests without a Location use the manifest URI
         * as location, so that manifest updates are requested from it.
         */
        if (result.location == null && result.dynamic) {
            Log.d(TAG, "Applying Manifest Location for dynamic manifest Updates using " + uri.toString());
            // The manifest is rebuilt from its fields because the location is passed in through
            // the constructor; the periods are copied into a list for it.
            List<Period> periods = new ArrayList<>(result.getPeriodCount());
            for (int i = 0; i < result.getPeriodCount(); ++i) {
                periods.add(result.getPeriod(i));
            }
            // A manifest without suggestedPresentationDelay reports C.TIME_UNSET, which becomes
            // 30000 ms here; a given value such as 10000 is kept.
            final long suggestedPresentationDelayMs = result.suggestedPresentationDelayMs != C.TIME_UNSET ? result.suggestedPresentationDelayMs : 1000 * 30; // 30 seconds default
            result = new DashManifest(
                    result.availabilityStartTimeMs,
                    result.durationMs,
                    result.minBufferTimeMs,
                    result.dynamic,
                    result.minUpdatePeriodMs,
                    result.timeShiftBufferDepthMs,
                    suggestedPresentationDelayMs,
                    result.publishTimeMs,
                    result.utcTiming ,
                    uri,
                    periods);
        }

        return result;
    }
    /**
     * Scans the XML early on and collects the BaseURLs nested in the Periods.
     * */
    protected void prescanForPeriodBaseUrls(Uri uri, InputStream inputStream) throws ParserException {
        // Every failure in this pass, including XML errors and the MPD check below, leaves through
        // the catch as the same ParserException.
        try {
            XmlPullParserFactory xmlParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = xmlParserFactory.newPullParser();
            xpp.setInput(inputStream, null);

            int eventType = xpp.next();
            // The first event must be the MPD start tag, otherwise the prescan stops.
            if (eventType != XmlPullParser.START_TAG || !"MPD".equals(xpp.getName())) {
                throw new ParserException("inputStream does not contain a valid media presentation description");
            }

            // BaseURLs are resolved against the manifest URI, or against the first BaseURL met
            // outside any Period; later ones at that level are ignored.
            String baseUrl = uri.toString();
            boolean seeMpdBaseUrl = false;
            periodBaseUrls = new ArrayList<>();
            do {
                xpp.next();
                if (XmlPullParserUtil.isStartTag(xpp, "BaseURL")) {
                    if (!seeMpdBaseUrl) {
                        baseUrl = parseBaseUrl(xpp, baseUrl);
                        seeMpdBaseUrl = true;
                    }
                } else if (XmlPullParserUtil.isStartTag(xpp, "Period")) {
                    // Only the first BaseURL that is a direct child of the Period is collected,
                    // one entry per Period (null when it has none). Deeper ones, such as those in
                    // an AdaptationSet, are skipped.
                    final int periodChildDepth = xpp.getDepth() + 1;
                    // getDepth on the Period start tag is its own depth, so its direct children
                    // report one more; e.g. MPD at depth 1, Period at 2, its BaseURL at 3, and a
                    // BaseURL inside an AdaptationSet at 4, which is skipped.
                    String periodBaseUrl = null;

                    do {
                        xpp.next();

                        if (periodBaseUrl == null && XmlPullParserUtil.isStartTag(xpp, "BaseURL") && xpp.getDepth() == periodChildDepth) {
                            periodBaseUrl = parseBaseUrl(xpp, baseUrl);
                        }
                    } while (!XmlPullParserUtil.isEndTag(xpp, "Period"));
                    // Added even when null so that index i of the list matches the i-th Period the
                    // library later passes to parsePeriod.
                    periodBaseUrls.add(periodBaseUrl);
                }
            } while (!XmlPullParserUtil.isEndTag(xpp, "MPD"));
        } catch (Exception e) {
            throw new ParserException("inputStream does not contain a valid media presentation description");
        }
    }


    /**
     * Parses a Period without calling the library's version, so that a prescanned BaseURL takes
     * precedence and video adaptation sets can be merged before the Period is built.
     */
    @Override
    protected Pair<Period, Long> parsePeriod(XmlPullParser xpp, String baseUrl, long defaultStartMs) throws XmlPullParserException, IOException {
        String id = xpp.getAttributeValue(null, "id");
        long startMs = parseDuration(xpp, "start", defaultStartMs);
        long durationMs = parseDuration(xpp, "duration", C.TIME_UNSET);
        SegmentBase segmentBase = null;
        List<AdaptationSet> adaptationSets = new ArrayList<>();
        List<EventStream> eventStreams = new ArrayList<>();

        boolean seenFirstBaseUrl = false;
        // A prescanned BaseURL replaces the inherited one and marks the first BaseURL as seen, so
        // BaseURL children in the loop are ignored.
        if (periodBaseUrls != null && periodBaseUrls.size() > periodCounter
                && periodBaseUrls.get(periodCounter) != null) {
            baseUrl = periodBaseUrls.get(periodCounter);
            seenFirstBaseUrl = true;
        }
        // The counter advances for every Period, including those with null entries, so later
        // Periods stay aligned with their entries.
        periodCounter++;
        do {
            xpp.next();
            // Only the first BaseURL counts, and only AdaptationSets after it in the document
            // receive it; those before it already got the earlier baseUrl.
            if (XmlPullParserUtil.isStartTag(xpp, "BaseURL")) {
                if (!seenFirstBaseUrl) {
                    baseUrl = parseBaseUrl(xpp, baseUrl);
                    seenFirstBaseUrl = true;
                }
            } else if (XmlPullParserUtil.isStartTag(xpp, "AdaptationSet")) {
                adaptationSets.add(parseAdaptationSet(xpp, baseUrl, segmentBase));
            } else if (XmlPullParserUtil.isStartTag(xpp, "EventStream")) {
                eventStreams.add(parseEventStream(xpp));
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentBase")) {
                // Period-level segment information likewise reaches only the AdaptationSets that
                // follow it in the document.
                segmentBase = parseSegmentBase(xpp, null);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentList")) {
                segmentBase = parseSegmentList(xpp, null);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTemplate")) {
                segmentBase = parseSegmentTemplate(xpp, null);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "Period"));

        // Merging happens after all children are read, because it needs every adaptation set of
        // the Period.
        adaptationSets = mergeVideoAdaptationSets(adaptationSets);

        return Pair.create(buildPeriod(id, startMs, adaptationSets, eventStreams), durationMs);
    }

    /**
     * Falls back to the audio sampling rate and codecs of the adaptation set
     * when the representation does not define them.
     */
    @Override
    protected Format buildFormat(
            String id,
            String containerMimeType,
            int width,
            int height,
            float frameRate,
            float maxPlayoutRate,
            int audioChannels,
            int audioSamplingRate,
            int bitrate,
            String language,
            String label,
            int selectionFlags,
            List<Descriptor> accessibilityDescriptors,
            String codecs,
            List<Descriptor> supplementalProperties) {
        // Formats built outside parseAdaptationSet see NO_VALUE and null in the fields and pass
        // through unchanged; e.g. a representation without audioSamplingRate inside a set with
        // 48000 gets 48000, while its own 44100 would win.
        return super.buildFormat(
                id,
                containerMimeType,
                width,
                height,
                frameRate,
                maxPlayoutRate,
                audioChannels,
                audioSamplingRate != Format.NO_VALUE ? audioSamplingRate : adaptationSetAudioSamplingRate,
                bitrate,
                language,
                label,
                selectionFlags,
                accessibilityDescriptors,
                codecs !=  null ? codecs : adaptationSetCodecs,
                supplementalProperties);
    }

    @Override
    protected AdaptationSet parseAdaptationSet(XmlPullParser xpp, String baseUrl, SegmentBase segmentBase) throws XmlPullParserException, IOException {
        // Content protections are collected per adaptation set, so reset them here
        adaptationSetProtections.clear();
        // The attributes are read before super is called, because the parser is still positioned
        // on the AdaptationSet start tag.
        adaptationSetAudioSamplingRate = parseInt(xpp, "audioSamplingRate", Format.NO_VALUE);
        adaptationSetCodecs = xpp.getAttributeValue(null, "codecs");
        AdaptationSet adaptationSet = super.parseAdaptationSet(xpp, baseUrl, segmentBase);
        // Cleared after the set so its values cannot leak into formats of later sets.
        adaptationSetAudioSamplingRate = Format.NO_VALUE;
        adaptationSetCodecs = null;
        return adaptationSet;
    }

    @Override
    protected int parseAudioChannelConfiguration(XmlPullParser xpp) throws IOException, XmlPullParserException {
        try {
            return super.parseAudioChannelConfiguration(xpp);
        } catch (NumberFormatException e) {
            // Fall back to the hexadecimal Dolby channel configuration format
            int parsedConfig = 0;
            // The value is read as hexadecimal, and each of the bits 0x8000, 0x4000, 0x2000,
            // 0x1000, 0x800 and 0x1 that is set adds one; e.g. "A001" sets 0x8000, 0x2000 and 0x1
            // and yields 3. Other bits are not counted, and a value that is not hex makes
            // Long.parseLong throw NumberFormatException out of this method.
            long value = Long.parseLong(parseString(xpp, "value", "0"), 16);
            if ((value & 0x8000) == 0x8000) {
                parsedConfig++;
            }
            if ((value & 0x4000) == 0x4000) {
                parsedConfig++;
            }
            if ((value & 0x2000) == 0x2000) {
                parsedConfig++;
            }
            if ((value & 0x1000) == 0x1000) {
                parsedConfig++;
            }
            if ((value & 0x800) == 0x800) {
                parsedConfig++;
            }
            if ((value & 0x1) == 0x1) {
                parsedConfig++;
            }

            // Advances to the element's end tag so the caller resumes after
            // AudioChannelConfiguration.
            do {
                xpp.next();
            } while (!XmlPullParserUtil.isEndTag(xpp, "AudioChannelConfiguration"));

            return parsedConfig;
        }
    }

    @Override
    protected Pair<String, SchemeData> parseContentProtection(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String schemeType = null;
        // cenc:pssh and mspr:pro children are read until the ContentProtection end tag; if several
        // of one kind appear, the last one overwrites the earlier data.
        String schemeIdUri = xpp.getAttributeValue(null, "schemeIdUri");
        UUID uuid = null;
        byte[] cencData = null;
        SchemeData msproData = null;
        do {
            xpp.next();
            // Handle cenc:pssh
            if (XmlPullParserUtil.isStartTag(xpp, "cenc:pssh") && xpp.next() == XmlPullParser.TEXT) {
                cencData = Base64.decode(xpp.getText(), Base64.DEFAULT);
                // parseUuid yields null when the decoded bytes are not a complete PSSH atom; the
                // bytes are then treated as a bare payload that needs a UUID from elsewhere.
                uuid = PsshAtomUtil.parseUuid(cencData);
                if (uuid == null) {
                    UUID uuidMediaChunk = null;

                    // A schemeIdUri of the form urn:uuid:<uuid> supplies the UUID first;
                    // UUID.fromString throws IllegalArgumentException for malformed text.
                    if (schemeIdUri != null && schemeIdUri.startsWith("urn:uuid:")) {
                        String rawUUIDSpecification = schemeIdUri.substring(9); // Skip urn:uuid: prefix
                        uuidMediaChunk = UUID.fromString(rawUUIDSpecification);
                    }
                    // Without a usable schemeIdUri, the decoded bytes are checked against Widevine
                    // and then PlayReady header formats.
                    if (uuidMediaChunk == null) {
                        // We do header analysis here
                        if (DrmUtils.isWidevineHeader(cencData)) {
                            uuidMediaChunk = SdkConsts.WIDEVINE_UUID;
                        } else if (DrmUtils.isPlayreadyHeader(cencData)) {
                            uuidMediaChunk = SdkConsts.PLAYREADY_UUID;
                        }
                    }
                    // A bare payload whose UUID cannot be found is an error for the whole
                    // manifest, not a skipped element.
                    if (uuidMediaChunk == null) {
                        throw new ParserException("Invalid pssh atom in cenc:pssh element. Unable to extract UUID for scheme data!");
                    }
                    uuid = uuidMediaChunk;
                    // The bare payload is wrapped in a PSSH box built with the found UUID, so the
                    // scheme data always holds a full PSSH box.
                    cencData = PsshAtomUtil.buildPsshAtom(uuidMediaChunk, cencData);
                    Log.d(TAG, "Wrapped CENC:PSSH into new PSSH-Box after identifying UUID " + uuidMediaChunk);

                }
            } else if (XmlPullParserUtil.isStartTag(xpp, "mspr:pro") && xpp.next() == XmlPullParser.TEXT) {
                byte[] msProData = Base64.decode(xpp.getText(), Base64.DEFAULT);
                msproData = new SchemeData(SdkConsts.PLAYREADY_UUID, MimeTypes.VIDEO_MP4, msProData);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "ContentProtection"));

        // First try playready
        if (msproData != null && uuid == null) {
            // ms:pro only
            return Pair.create(schemeType, buildContentProtection(schemeIdUri, SdkConsts.PLAYREADY_UUID, msproData.data));
        }

        // cenc:pssh
        if (cencData != null && uuid != null) {
            // Reached when a cenc:pssh yielded a UUID; when mspr:pro is also present, only the
            // pssh data is used.
            return Pair.create(schemeType, buildContentProtection(schemeIdUri, uuid, cencData));
        }
        // A ContentProtection with neither child, or with children that have no text, yields null
        // scheme data.
        Log.d(TAG, "Skipped unsupported ContentProtection element");
        return Pair.create(schemeType, null);
    }

    /**
     * Non-trickmode video sets are grouped by each track type their representations report, in
     * first-seen order; the first group seeds the variants and each later group is folded in. E.g.
     * video sets A and B whose types do not overlap give groups {A} and {B}, and B is merged into
     * A, giving one set with both sets' representations.
     */
    @NonNull
    private List<AdaptationSet> mergeVideoAdaptationSets(@NonNull List<AdaptationSet> adaptationSetList) {
        if (!mergeVideoAdaptationSets) {
            return adaptationSetList;
        }

        List<AdaptationSet> outAdaptationSetList = new ArrayList<>();
        LinkedHashMap<Integer, LinkedHashSet<Pair<Integer, AdaptationSet>>> typeToAdaptationSet = new LinkedHashMap<>();

        int numberOfVideoAdaptations = 0;

        for (AdaptationSet adaptationSet : adaptationSetList) {
            boolean trickModeAdaptation = false;
            // A set counts as trickmode when any essential or supplemental property uses the
            // DASH-IF trickmode scheme; each loop stops at the first match.
            for (int i = 0; i < adaptationSet.essentialProperties.size() && !trickModeAdaptation; i++) {
                trickModeAdaptation = "http://dashif.org/guidelines/trickmode".equals(adaptationSet.essentialProperties.get(i).schemeIdUri);
            }
            for (int i = 0; i < adaptationSet.supplementalProperties.size() && !trickModeAdaptation; i++) {
                trickModeAdaptation = "http://dashif.org/guidelines/trickmode".equals(adaptationSet.supplementalProperties.get(i).schemeIdUri);
            }

            // We ignore trickmodes and do not merge these
            if (adaptationSet.type == C.TRACK_TYPE_VIDEO && !trickModeAdaptation) {
                LinkedHashSet<Integer> representationTypes = new LinkedHashSet<>();
                // The set's group type starts at 0 and folds in each representation's type through
                // getGroupType; it becomes the Pair key that typesOverlap later compares.
                int adaptationSetType = 0;
                for (Representation representation : adaptationSet.representations) {
                    int representationType = PlayerSDK.TRACK_TYPE_PROVIDER.getTrackType(representation.format);
                    adaptationSetType = PlayerSDK.TRACK_TYPE_PROVIDER.getGroupType(adaptationSetType,
                            representationType);
                    representationTypes.add(representationType);
                }

                // A set is filed under every distinct type among its representations, so a set
                // with mixed types sits in several groups.
                for (Integer representationType : representationTypes) {
                    LinkedHashSet<Pair<Integer, AdaptationSet>> adaptationSetListByType =
                            typeToAdaptationSet.get(representationType);
                    if (adaptationSetListByType == null) {
                        adaptationSetListByType = new LinkedHashSet<>();
                        typeToAdaptationSet.put(
                                representationType, adaptationSetListByType);
                    }
                    adaptationSetListByType.add(Pair.create(
                            adaptationSetType,
                            adaptationSet));
                }
                // Counts only the sets that are eligible for merging.
                numberOfVideoAdaptations++;
            } else {
                // Non-video and trickmode sets keep their relative order and come before the
                // merged video sets in the output.
                outAdaptationSetList.add(adaptationSet);
            }
        }

        Iterator<Map.Entry<Integer, LinkedHashSet<Pair<Integer, AdaptationSet>>>> iterator =
                typeToAdaptationSet.entrySet().iterator();

        // Merging needs at least two eligible video sets; otherwise the else branch returns the
        // input list in its original order.
        if (numberOfVideoAdaptations > 1 && iterator.hasNext()) {
            // multiple video adaptations exist, so let's merge them
            LinkedHashSet<Pair<Integer, AdaptationSet>> variants = iterator.next().getValue();
            while (iterator.hasNext()) {
                // tmpVariants becomes the next set of variants; mergedVariants records the
                // variants merged in this round, so that a later overlapping candidate does not
                // add back the unmerged original.
                LinkedHashSet<Pair<Integer, AdaptationSet>> tmpVariants = new LinkedHashSet<>();
                LinkedHashSet<Pair<Integer, AdaptationSet>> mergedVariants = new LinkedHashSet<>();

                for (Pair<Integer, AdaptationSet> candidate : iterator.next().getValue()) {
                    int adaptationType = candidate.first;

                    for (Pair<Integer, AdaptationSet> variant : variants) {
                        // Overlapping types keep the variant as it is, and candidates are only
                        // merged into variants whose types do not overlap with theirs.
                        if (PlayerSDK.TRACK_TYPE_PROVIDER.typesOverlap(adaptationType, variant.first)) {
                            // no merge with self
                            if (!mergedVariants.contains(variant)) {
                                tmpVariants.add(variant);
                            }
                        } else {
                            // The variant is replaced by its merge with the candidate.
                            tmpVariants.remove(variant);
                            tmpVariants.add(mergeAdaptationSets(variant, candidate));
                            mergedVariants.add(variant);
                        }
                    }
                }

                // The variants of the next round are the result of this one.
                variants = tmpVariants;
            }
            for (Pair<Integer, AdaptationSet> variant : variants) {
                outAdaptationSetList.add(variant.second);
            }
        } else {
            // Returns the input list itself, not outAdaptationSetList, so non-video sets are not
            // moved ahead of video sets.
            outAdaptationSetList = adaptationSetList;
        }

        return outAdaptationSetList;
    }

    /**
     * Joins each of the two sets' lists into copies, first set's entries first, with ID_UNSET and
     * the first set's track type; the key combines both group types. The source sets' lists are
     * only read.
     */
    @NonNull
    private Pair<Integer, AdaptationSet> mergeAdaptationSets(@NonNull Pair<Integer, AdaptationSet> adaptationSet1, @NonNull Pair<Integer, AdaptationSet> adaptationSet2) {
        List<Representation> representations = new ArrayList<>(adaptationSet1.second.representations);
        List<Descriptor> accessibilityDescriptors = new ArrayList<>(adaptationSet1.second.accessibilityDescriptors);
        List<Descriptor> supplementalProperties = new ArrayList<>(adaptationSet1.second.supplementalProperties);
        List<Descriptor> roleDescriptors = new ArrayList<>(adaptationSet1.second.roleDescriptors);
        List<Descriptor> viewpointDescriptors = new ArrayList<>(adaptationSet1.second.viewpointDescriptors);
        List<Descriptor> ratingDescriptors = new ArrayList<>(adaptationSet1.second.ratingDescriptors);
        List<Descriptor> essentialProperties = new ArrayList<>(adaptationSet1.second.essentialProperties);
        List<Descriptor> inbandEventStreams = new ArrayList<>(adaptationSet1.second.inbandEventStreams);

        representations.addAll(adaptationSet2.second.representations);
        accessibilityDescriptors.addAll(adaptationSet2.second.accessibilityDescriptors);
        supplementalProperties.addAll(adaptationSet2.second.supplementalProperties);
        roleDescriptors.addAll(adaptationSet2.second.roleDescriptors);
        viewpointDescriptors.addAll(adaptationSet2.second.viewpointDescriptors);
        ratingDescriptors.addAll(adaptationSet2.second.ratingDescriptors);
        essentialProperties.addAll(adaptationSet2.second.essentialProperties);
        inbandEventStreams.addAll(adaptationSet2.second.inbandEventStreams);

        return Pair.create(PlayerSDK.TRACK_TYPE_PROVIDER.getGroupType(adaptationSet1.first, adaptationSet2.first),
                new AdaptationSet(
                        AdaptationSet.ID_UNSET,
                        adaptationSet1.second.type,
                        representations,
                        accessibilityDescriptors,
                        essentialProperties,
                        supplementalProperties,
                        roleDescriptors,
                        viewpointDescriptors,
                        ratingDescriptors,
                        inbandEventStreams)
        );

    }

    private SchemeData buildContentProtection(String schemeIdUri, UUID uuid, byte[] data) {
        // Within one adaptation set, the first SchemeData for a schemeIdUri is returned for each
        // later ContentProtection with the same schemeIdUri, and the new uuid and data are not
        // used.
        SchemeData adaptationSchemeData = getExistingContentProtection(schemeIdUri);
        if (adaptationSchemeData != null) {
            Log.d(TAG, "Manifest contains representations with inconsistent content protections");
            return adaptationSchemeData;
        } else {
            SchemeData contentProtection = new SchemeData(uuid, MimeTypes.VIDEO_MP4, data);
            // Stored under schemeIdUri; a null schemeIdUri is a valid HashMap key, so all
            // protections without one share a single entry.
            adaptationSetProtections.put(schemeIdUri, contentProtection);
            return contentProtection;
        }
    }

    private SchemeData getExistingContentProtection(String contentProtection) {
        // Returns null when the current adaptation set has no entry for this schemeIdUri yet.
        if (adaptationSetProtections.containsKey(contentProtection)) {
            return adaptationSetProtections.get(contentProtection);
        }
        return null;
    }
}
