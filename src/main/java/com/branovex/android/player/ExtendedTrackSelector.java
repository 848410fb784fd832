/*
 * Chooses which track each ExoPlayer renderer plays and builds a PlayerModel that lists the usable
 * video, audio and subtitle tracks. selectTracks first binds each non-empty track group to the
 * renderer reporting the highest support for its first format. Per-type group builders then drop
 * formats by preselection lists, the HD option, codec support and viewport size, and a per-type
 * pass turns the survivors into model tracks and picks one selection by override, initial group,
 * language, default flag or score. Setters store preferences in fields and most call invalidate()
 * so the player runs selection again. When the player activates a result, onSelectionActivated
 * fills subtitle URLs and DASH thumbnail and descriptor data from the ManifestProvider and hands
 * the model to the EventListener.
 */
package com.branovex.android.player;

import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.android.player.models.Track;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Descriptor;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Default class for Track Selection.
 *
 * Provides:
 * - Audio and Subtitle Preselection via Language
 * - Permit HD / Non HD Tracks
 * - Select by Codec
 * - Factory for Adaptive Selection
 * - Media Model creation
 * - Callback for Events
 */
public class ExtendedTrackSelector extends TrackSelector {

    private static final String TAG = "ExtendedTrackSelector";

    /**
     * Used only as the divisor of the pixel part of getRenditionScore: 1920 * 1080 * 4 =
     * 8,294,400, so a 1920x1080 format scores 2,073,600 / 8,294,400 = 0.25 and a 3840x2160 format
     * scores 1.0.
     */
    private static final int MAX_PIXEL_COUNT = 1920 * 1080 * 4; //full HD * 4

    /**
     * The value -2 means no initial group was requested, so addVideoGroupsAndSelect falls back to
     * the best-scored group; C.INDEX_UNSET disables video through disableVideo, and any index of
     * zero or more restricts the choice to that group.
     */
    private int initialVideoTrackGroupIndex = -2;


    /**
     * Callbacks fired from selectTracks and onSelectionActivated; mediaType is 0 for video, 1 for
     * audio, 2 for text and 3 for anything else, the same mapping getMediaType applies.
     */
    public interface EventListener {
        /**
         * Gets invoked when a track selection got activated.
         */
        void onTrackSelectionChanged(@NonNull ModelSelection model);

        /**
         * Gets invoked upon unsupported content.
         *
         * @param mediaType the media type, this include video, audio and text.
         * @param formatSupport bit mask of the reasons why the tracks were filtered.
         * */
        void onUnsupportedContent(int mediaType, int formatSupport);

        /**
         * Gets invoked when there is no renderer for the specific media type.
         *
         * @param mediaType the media type, this include video, audio and text.
         * */
        void onNoRendererFound(int mediaType);
    }

    /**
     * Source of the manifest used after activation to resolve subtitle URLs and read DASH
     * thumbnails and descriptors; when it is null those steps are skipped.
     */
    public interface ManifestProvider {
        /**
         * Gets access to the currently last downloaded manifest, if applicable for the underlying format.
         *
         * @return either the manifest as a concrete type or null if none is available.
         */
        @Nullable Object getManifest();
        /**
         * Gets access to the period index within the currently last downloaded manifest.
         * In general it returns the period index of the last chunk that got appended.
         */
        int getCurrentPeriodIndex();
    }


    /**
     * Created fresh on each selectTracks run and carried as the info object of the returned
     * result, so onSelectionActivated and createModel can read back the model and the chosen
     * tracks.
     */
    public class ModelSelection {
        public @NonNull PlayerModel playerModel = new PlayerModel();
        public @Nullable VideoTrack selectedVideoTrack;
        public @Nullable AudioTrack selectedAudioTrack;
        public @Nullable SubtitleTrack selectedSubtitleTrack;
        /**
         * The three reasons stay C.SELECTION_REASON_UNKNOWN when no selection is created for that
         * type; otherwise they are copied from the created TrackSelection.
         */
        int videoSelectionReason = C.SELECTION_REASON_UNKNOWN;
        int audioSelectionReason = C.SELECTION_REASON_UNKNOWN;
        int textSelectionReason = C.SELECTION_REASON_UNKNOWN;
        /**
         * Set from the isCurrentPeriodAd flag; when true, preselection filters and user overrides
         * are skipped and onSelectionActivated does not report the model.
         */
        boolean isAd;
    }

    /**
     * Builds the adaptive selection over the qualities of the chosen video track in
     * addVideoGroupsAndSelect.
     */
    @NonNull
    private VideoTrackSelection.Factory videoTrackSelectionFactory;
    @Nullable
    private ManifestProvider manifestProvider;
    @Nullable
    private EventListener eventListener;
    /** Holds the audio track indices which are preselected, by track group index. */
    @Nullable
    private Map<Integer, Set<Integer>> preselectedAudioTracks;
    /**
     * Same shape as the audio map: track group index to the allowed track indices; null means no
     * restriction, and a group that is not a key is dropped unless one of its tracks matches a
     * preselected sideloaded URL.
     */
    @Nullable
    private Map<Integer, Set<Integer>> preselectedSubtitleTracks;
    /**
     * Allowed track indices within a video group; the same set is applied to every video group
     * because only the index inside the group is checked, and null means every index is allowed.
     */
    @Nullable
    private Set<Integer> preselectedVideoQualityIndices;
    /**
     * URLs matched against the url of a TextTrackMetadata entry on subtitle formats, letting
     * sideloaded subtitles pass the subtitle preselection.
     */
    @Nullable
    private Set<String> preselectedSideloadedTracksUrls;
    /**
     * Renderer indices that findBestRendererCapabilities never picks, so their track types are
     * bound to another renderer or to none.
     */
    @Nullable
    private Set<Integer> disabledRendererIndices;
    /** Tunneling Support Flag. */
    private final boolean tunnelingEnabled;
    /**
     * When false, removeByHdOption drops every video format with width of 1280 or more or height
     * of 720 or more.
     */
    private boolean isHdPlaybackEnabled = true;
    /**
     * Viewport bounds for getSupportedVideoGroup; if either one is zero or negative the retain
     * limit becomes 0 and every video format with a known pixel count is later removed.
     */
    private int maxViewportWidth = Integer.MAX_VALUE;
    private int maxViewportHeight = Integer.MAX_VALUE;
    /**
     * Compared against SdkConsts.VIDEO_CODEC_FILTER_CAPS in removeByCodecSupport to choose between
     * the strict and the lenient support threshold.
     */
    private int videoCodecFilter = PlayerSDK.VIDEO_CODEC_FILTER;
    /**
     * Passed to getMaxVideoSizeInViewport, so a portrait viewport is swapped to match a landscape
     * video before the fit is computed.
     */
    private final boolean orientationMayChange = true;
    @Nullable
    private String preferredAudioLanguage;
    @Nullable
    private String preferredTextLanguage;
    @Nullable
    private SubtitleTrack subtitleTrackOverride;
    /**
     * Pairs a track group index with a track index; it only takes effect when a model track built
     * in the same run has exactly that pair.
     */
    @Nullable
    private TrackIndexOverride subtitleTrackIndexOverride;
    @Nullable
    private AudioTrack audioTrackOverride;
    @Nullable
    private TrackIndexOverride audioTrackIndexOverride;
    /**
     * Used as the selected video track itself in non-ad runs, so its original group index must be
     * valid in the current TrackGroupArray.
     */
    @Nullable
    private VideoTrack videoTrackOverride;
    /** The player model of the last run before the current. */
    @Nullable
    private PlayerModel oldModel;
    /** The preference boolean holds if video should be disabled. (Only for audio, in addition to the initial video track group index). */
    private boolean disableVideo;
    /** The preference boolean holds if audio should be disabled. */
    private boolean disableAudio;
    /** The preference boolean holds if subtitle should be disabled. */
    private boolean disableSubtitle;

    /**
     * Holds the representation fitting to its group type.
     */
    private class FormatWrapper {
        /**
         * Keeps the format together with its position and score so later passes can map model
         * tracks back to the player's group and track indices.
         */
        final @NonNull Format format;
        /** Index of the format within its track group. */
        final int trackIndex;
        /** Type can be video, audio,....*/
        final int type;
        /** The rendition score of this format. */
        final float score;

        FormatWrapper(@NonNull Format format, int trackIndex, int type, float score) {
            this.format = format;
            this.trackIndex = trackIndex;
            this.type = type;
            this.score = score;
        }
    }

    /**
     * Holds all combination representations fitting to a spec. group type.
     */
    private class FormatGroup {
        /**
         * Formats of one track group that survived filtering; it may be empty when all of them
         * were removed, with filterReason telling why.
         */
        final @NonNull List<FormatWrapper> formatWrapperList;
        /**
         * Index of the group in the TrackGroupArray passed to selectTracks; model tracks store it
         * as their original group index.
         */
        final int trackGroupIndex;
        /**
         * Combination built with TRACK_TYPE_PROVIDER.getGroupType for video; audio and text groups
         * use 0 and metadata groups use 4.
         */
        final int typeSet;
        /** Holds the maximum pixel count that should be retained for this group. */
        int maxVideoPixelsToRetain = Integer.MAX_VALUE;
        /** Holds all trick mode IDs that are set on this format
         * group. IDs are the original group indices from the player.*/
        @NonNull
        int[] trickModeIds;

        /**
         * For video, the sum of the format scores of all kept formats, so a group with more or
         * better formats scores higher; audio, text and metadata groups are fixed at 1.
         */
        float score;
        /** Bit mask of the reasons why formats of this group were filtered. */
        int filterReason;

        /**
         * Constructs a {@code FormatGroup}.
         *
         * @param typeSet track type combination.
         * @param score the score calculated for this group.
         * @param trickModeIds ids indicating related trickplay groups. */
        FormatGroup(@NonNull List<FormatWrapper> formatWrapperList, int trackGroupIndex,
                    @NonNull int[] trickModeIds, int typeSet, float score) {
            this.formatWrapperList = formatWrapperList;
            this.trackGroupIndex = trackGroupIndex;
            this.trickModeIds = trickModeIds;
            this.typeSet = typeSet;
            this.score = score;
        }

        /** Returns true if this format group defines a trickplay mode. */
        boolean isTrickMode() {
            // An empty array marks a regular group; any listed ID makes addVideoGroupsAndSelect
            // skip the group as the default candidate.
            return trickModeIds.length != 0;
        }
    }

    /**
     * No manifest provider, no listener and tunneling off, so post-activation enrichment and all
     * callbacks are skipped.
     */
    public ExtendedTrackSelector() {
        this(new VideoTrackSelection.Factory(), null, null, false);
    }

    public ExtendedTrackSelector(@NonNull VideoTrackSelection.Factory videoTrackSelectionFactory,
                                 @Nullable ManifestProvider manifestProvider,
                                 @Nullable EventListener eventListener, boolean tunnelingEnabled) {
        this.videoTrackSelectionFactory = videoTrackSelectionFactory;
        this.manifestProvider = manifestProvider;
        this.eventListener = eventListener;
        this.tunnelingEnabled = tunnelingEnabled;
    }

    /**
     * Does not call invalidate(); the set is read by the next selectTracks run. A null array
     * removes the restriction.
     */
    public void setPreselectedVideoQualities(@Nullable int[] preselectedVideoQualities) {
        this.preselectedVideoQualityIndices = createSet(preselectedVideoQualities);
    }


    /**
     * Builds the group-to-indices map via createMap; like the other preselection setters it does
     * not trigger a new selection on its own.
     */
    public void setPreselectedAudio(@Nullable List<TrackIndexOverride> preselectedAudio) {
        this.preselectedAudioTracks = createMap(preselectedAudio);
    }


    public void setPreselectedSubtitle(@Nullable List<TrackIndexOverride> preselectedSubtitle) {
        this.preselectedSubtitleTracks = createMap(preselectedSubtitle);
    }

    /**
     * Only the URLs are kept; a null list leaves the previously stored URL set unchanged rather
     * than clearing it.
     */
    public void setPreselectedSideloadedTracks(@Nullable List<SubtitleTrack> sideloadedTracks) {
        if (sideloadedTracks != null) {
            List<String> preselectedSideloadedTrackUrls = new ArrayList<>();
            for (SubtitleTrack st : sideloadedTracks) {
                preselectedSideloadedTrackUrls.add(st.getUrl());
            }
            this.preselectedSideloadedTracksUrls = createSet(preselectedSideloadedTrackUrls);
        }
    }

    /**
     * Stored as a set, then invalidate() so renderer binding is redone without these renderers.
     */
    public void setDisabledRendererIndices(@Nullable List<Integer> disabledRendererIndices) {
        this.disabledRendererIndices = createSet(disabledRendererIndices);
        invalidate();
    }

    /**
     * Enables preference for a given audio language. Takes precedence over default behaviour,
     * but is ignored if there is no track in the preferred language.
     */
    public void setPreferredAudioLanguage(@Nullable String language) {
        preferredAudioLanguage = language;
        invalidate();
    }

    /**
     * Enables preference for a given subtitle language.
     * @see #setPreferredAudioLanguage(String)
     */
    public void setPreferredSubtitleLanguage(@Nullable String language) {
        preferredTextLanguage = language;
        invalidate();
    }

    /**
     * Read by removeByHdOption during the next group build, which invalidate() triggers.
     */
    public void setVideoHdEnabled(boolean permitHd) {
        isHdPlaybackEnabled = permitHd;
        invalidate();
    }

    /**
     * Example: 1280 x 720 keeps 1280x720 and smaller formats and drops a 1920x1080 one; see
     * getSupportedVideoGroup for how the retain limit is derived.
     */
    public void setVideoMaxResolution(int width, int height) {
        this.maxViewportWidth = width;
        this.maxViewportHeight = height;
        invalidate();
    }

    /**
     * Applies a codec filter for hardware, hardware + software or auto (android) decoding.
     */
    public void setVideoCodecFilter(int codecFilter) {
        // Only video groups call removeByCodecSupport with a meaning for this filter, but audio
        // and text use the same threshold choice.
        this.videoCodecFilter = codecFilter;
        invalidate();
    }

    /**
     * Overrides the player auto selection of the video track.
     *
     * @param videoTrack the video track for which a video track index override is to be set, or null
     *     to clear the override.
     */
    public void setVideoTrackOverride(@Nullable VideoTrack videoTrack) {
        // A null track also sets disableVideo, so no video selection is made until another setter
        // clears it; the last of this setter and setInitialVideoTrackGroupIndex decides
        // disableVideo.
        this.videoTrackOverride = videoTrack;
        this.disableVideo = videoTrack == null;
        invalidate();
    }

    /**
     * Disable the adaptive logic and use the given group index initially. Note that due to the complex selection
     * logic, the selected track can not be expressed as group index and track index. For this reason, it
     * respects video track quality overrides while {@link #setVideoTrackOverride(VideoTrack)} has priority.
     * An index of {@link C#INDEX_UNSET} disables video.
     */
    public void setInitialVideoTrackGroupIndex(int trackGroupIndex) {
        // Any value other than C.INDEX_UNSET clears disableVideo, including one left set by a null
        // video override.
        this.initialVideoTrackGroupIndex = trackGroupIndex;
        this.disableVideo = trackGroupIndex == C.INDEX_UNSET;
        invalidate();
    }

    /**
     * Package-level trigger for a new selection run without changing any preference.
     */
    void refresh() {
        invalidate();
    }

    /**
     * Set an audio track override. Needs to trigger this selectTracks() again
     * afterwards.
     */
    public void setAudioTrackOverride(@Nullable AudioTrack audioTrack) {
        // Clearing the index override keeps only one audio override active; a null track disables
        // audio selection while the audio tracks still appear in the model.
        this.audioTrackOverride = audioTrack;
        this.audioTrackIndexOverride = null;
        this.disableAudio = audioTrack == null;
        invalidate();
    }

    /**
     * Set an audio track index override. Needs to trigger this selectTracks() again
     * afterwards.
     * At this point we only provide the index of the audio track.
     */
    public void setAudioTrackIndexOverride(@Nullable TrackIndexOverride audioTrackIndexOverride) {
        // A pair that matches no track in the next run leaves no audio selected, since
        // addAudioGroupsAndSelect does not fall back to language or default in that case.
        this.audioTrackIndexOverride = audioTrackIndexOverride;
        this.audioTrackOverride = null;
        this.disableAudio = audioTrackIndexOverride == null;
        invalidate();
    }

    /**
     * Mirrors setAudioTrackOverride for subtitles: clears the index override and disables
     * subtitles when null.
     */
    public void setSubtitleTrackOverride(@Nullable SubtitleTrack subtitleTrack) {
        this.subtitleTrackOverride = subtitleTrack;
        this.subtitleTrackIndexOverride = null;
        this.disableSubtitle = subtitleTrack == null;
        invalidate();
    }

    /**
     * Mirrors setAudioTrackIndexOverride: an unmatched pair leaves no subtitle selected.
     */
    public void setSubtitleTrackIndexOverride(@Nullable TrackIndexOverride subtitleTrackIndexOverride) {
        this.subtitleTrackIndexOverride = subtitleTrackIndexOverride;
        this.subtitleTrackOverride = null;
        this.disableSubtitle = subtitleTrackIndexOverride == null;
        invalidate();
    }

    @Nullable
    public String getPreferredAudioLanguage() {
        return preferredAudioLanguage;
    }

    @Nullable
    public String getPreferredSubtitleLanguage() {
        return preferredTextLanguage;
    }

    /**
     * Only the first format of the group is probed. The loop keeps the first renderer with a
     * strictly higher support level and stops as soon as one reports FORMAT_HANDLED; a group no
     * enabled renderer supports above zero gets null. Example: an audio renderer reporting
     * unsupported type and a video renderer reporting FORMAT_HANDLED bind a video group to the
     * video renderer.
     */
    @Nullable
    private RendererCapabilities findBestRendererCapabilities(@NonNull RendererCapabilities[] rendererCapabilities, @NonNull TrackGroup trackGroup) {
        int highestRendererSupport = 0;
        RendererCapabilities bestRenderer = null;
        RendererCapabilities bestFullSupportRenderer = null;
        for (int rendererIndex = 0; rendererIndex < rendererCapabilities.length && bestFullSupportRenderer == null; rendererIndex++) {
            boolean disabledRenderer = disabledRendererIndices != null
                    && disabledRendererIndices.contains(rendererIndex);
            if (!disabledRenderer) {
                RendererCapabilities currentRenderer = rendererCapabilities[rendererIndex];
                try {
                    // Any renderer that throws here is skipped and the loop moves to the next one.
                    int currentRendererSupport = currentRenderer.supportsFormat(trackGroup.getFormat(0));
                    // Strictly greater, so between renderers with equal support the earlier index
                    // wins.
                    if ((currentRendererSupport & RendererCapabilities.FORMAT_SUPPORT_MASK) > highestRendererSupport) {
                        bestRenderer = currentRenderer;
                        highestRendererSupport = currentRendererSupport & RendererCapabilities.FORMAT_SUPPORT_MASK;
                    }
                    if ((currentRendererSupport & RendererCapabilities.FORMAT_SUPPORT_MASK) == RendererCapabilities.FORMAT_HANDLED) {
                        // Renderer fully supports trackGroup
                        bestFullSupportRenderer = currentRenderer;
                    }
                } catch (ExoPlaybackException e) {
                    Log.e(TAG, "Cannot determine format support: " + e.getMessage());
                }
            }
        }
        return bestRenderer;
    }

    /**
     * Dispatches on the bound renderer's track type; camera motion and unknown types return null,
     * which bindSupportedGroupsToRenderers drops after this warning.
     */
    @Nullable
    private FormatGroup getSupportedFormatGroup(@NonNull RendererCapabilities rendererCapabilities,
                                                @NonNull TrackGroup trackGroup,
                                                int trackGroupIndex, boolean isCurrentPeriodAd) {
        FormatGroup formatGroup = null;
        switch (rendererCapabilities.getTrackType()) {
            case C.TRACK_TYPE_VIDEO:
                formatGroup = getSupportedVideoGroup(rendererCapabilities, trackGroup, trackGroupIndex,
                                                     isCurrentPeriodAd);
                break;
            case C.TRACK_TYPE_AUDIO:
                formatGroup = getSupportedAudioGroup(rendererCapabilities, trackGroup, trackGroupIndex, isCurrentPeriodAd);
                break;
            case C.TRACK_TYPE_TEXT:
                formatGroup = getSupportedTextGroup(rendererCapabilities, trackGroup, trackGroupIndex, isCurrentPeriodAd);
                break;
            case C.TRACK_TYPE_METADATA:
                formatGroup = getSupportedMetadataGroup(rendererCapabilities, trackGroup, trackGroupIndex, isCurrentPeriodAd);
                break;
            case C.TRACK_TYPE_CAMERA_MOTION:
            default:
                Log.w(TAG, "Not supported render type: " + rendererCapabilities.getTrackType() +
                        ", track group index: " + trackGroupIndex +", track type: " +  trackGroup.getFormat(0).sampleMimeType);
        }
        return formatGroup;
    }

    /**
     * Calculates the maximum pixels for every format for a particular track group.
     */
    @NonNull
    private FormatGroup getSupportedVideoGroup(@NonNull RendererCapabilities rendererCapabilities,
                                               @NonNull TrackGroup trackGroup, int trackGroupIndex,
                                               boolean isCurrentPeriodAd) {
        // Filters each format in order and builds the group score and the retain limit. Formats
        // that pass preselection, HD and codec checks all get a FormatWrapper; the pixel limit is
        // only computed here and applied later in addVideoGroupsAndSelect.
        List<FormatWrapper> formatWrapperList = new ArrayList<>();
        int maxVideoPixelsToRetain = Integer.MAX_VALUE;
        int typeSet = 0;
        float score = 0f;
        int groupFilterLogicBitMask = 0;

        for (int j = 0; j < trackGroup.length; j++) {
            Format representation = trackGroup.getFormat(j);
            // Ad periods skip preselection and HD filtering but still go through codec support.
            if (!isCurrentPeriodAd) {
                // The check uses the index j inside this group, not a global index, so
                // preselection of 0 and 2 keeps those positions in every video group.
                if (isIndexBlacklisted(preselectedVideoQualityIndices, j)) {
                    groupFilterLogicBitMask |= SdkConsts.FILTER_REASON_BLACKLISTED;
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO), representation, "Track blacklisted"));
                    continue;
                }
                if (removeByHdOption(representation)) {
                    groupFilterLogicBitMask |= SdkConsts.FILTER_REASON_HD_NOT_PERMITTED;
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO), representation, "HD-Representation not permitted"));
                    continue;
                }
            }

            final boolean noCodecSupport;
            final boolean isHardwareSupported;
            {
                // The pair is read once so both the removal decision and the hardware flag come
                // from a single supportsFormat call.
                final Pair<Boolean, Boolean> codecResult = removeByCodecSupport(getRendererTypeString(C.TRACK_TYPE_VIDEO), representation, rendererCapabilities);
                noCodecSupport = codecResult.first;
                isHardwareSupported = codecResult.second;
            }
            if (noCodecSupport) {
                groupFilterLogicBitMask |= SdkConsts.FILTER_REASON_NO_CODEC;
                Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO), representation, "No codec support"));
                continue;
            }

            // Computed before the size guard; it is only used inside that guard, where width and
            // height are both positive.
            final int video_pixels = representation.width * representation.height;
            if (representation.width > 0 && representation.height > 0 ) {
                //check if viewport size is set
                if (maxViewportWidth > 0 && maxViewportHeight > 0) {
                    // The library returns the largest size with the format's aspect ratio that
                    // fits the viewport. Example with a 1280x720 viewport: 1920x1080 fits as
                    // 1280x720, and its width 1920 is not below 1254 nor height 1080 below 705, so
                    // it is a candidate at 2,073,600.
                    Point maxViewportSize = DefaultTrackSelector.getMaxVideoSizeInViewport(orientationMayChange, maxViewportWidth,
                                                                                           maxViewportHeight, representation.width, representation.height);

                    // Some headroom for resolutions that fall slightly short of the viewport size.
                    if (representation.width < (int) (maxViewportSize.x * 0.98f) || representation.height < (int) (maxViewportSize.y * 0.98f)) {
                        //too low for given viewport
                    } else {
                        //check against max pixels
                        if (video_pixels < maxVideoPixelsToRetain)
                            maxVideoPixelsToRetain = video_pixels;
                    }
                } else {
                    // A non-positive viewport makes the limit 0, so removeByMaxResolution drops
                    // every sized format of this group.
                    maxVideoPixelsToRetain = 0;
                }
            }

            // The provider-given type feeds both the format score and the group's typeSet.
            final int type = PlayerSDK.TRACK_TYPE_PROVIDER.getTrackType(representation);
            float formatScore = getRenditionScore(representation, type, isHardwareSupported);
            score += formatScore;
            FormatWrapper formatHolder = new FormatWrapper(representation, j, type, formatScore);
            formatWrapperList.add(formatHolder);
            typeSet = PlayerSDK.TRACK_TYPE_PROVIDER.getGroupType(typeSet, type);
        }
        // Built even when every format was removed, so the empty group still contributes its
        // filterReason to the listener callback.
        FormatGroup formatGroup = new FormatGroup(formatWrapperList, trackGroupIndex, trackGroup.trickModeIds, typeSet, score);
        formatGroup.maxVideoPixelsToRetain = maxVideoPixelsToRetain;
        formatGroup.filterReason = groupFilterLogicBitMask;
        return formatGroup;
    }

    /** Calculates renditions for audio tracks. */
    @NonNull
    private FormatGroup getSupportedAudioGroup(@NonNull RendererCapabilities rendererCapabilities,
                                               @NonNull TrackGroup trackGroup, int trackGroupIndex,
                                               boolean isCurrentPeriodAd) {
        // Audio formats are not scored; the map preselection works at two levels, first the whole
        // group and then each index inside a listed group.
        List<FormatWrapper> formatRenditions = new ArrayList<>();
        int groupFilterLogicBitMask = 0;
        // A preselection map without this group key blocks the entire group, leaving an empty list
        // with the blacklisted reason set.
        if (preselectedAudioTracks != null && !preselectedAudioTracks.containsKey(trackGroupIndex) &&  !isCurrentPeriodAd) {
            groupFilterLogicBitMask |= SdkConsts.FILTER_REASON_BLACKLISTED;
            Log.i(TAG, "Audio track group blacklisted with index: " + trackGroupIndex);
        } else {
            for (int j = 0; j < trackGroup.length; j++) {
                Format representation = trackGroup.getFormat(j);
                if (!isCurrentPeriodAd) {
                    // Within a listed group only its listed indices pass; an absent or null map
                    // means all indices pass.
                    Set<Integer> preselectedTrackIndices = preselectedAudioTracks != null ? preselectedAudioTracks.get(trackGroupIndex) : null;
                    if (preselectedTrackIndices != null && !preselectedTrackIndices.contains(j)) {
                        groupFilterLogicBitMask |= SdkConsts.FILTER_REASON_BLACKLISTED;
                        Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_AUDIO), representation, "Track blacklisted"));
                        continue;
                    }
                }
                // Only the removal flag is used; unlike video, a failing format is skipped by not
                // being added rather than by continue.
                if (removeByCodecSupport(getRendererTypeString(C.TRACK_TYPE_AUDIO), representation, rendererCapabilities).first) {
                    groupFilterLogicBitMask |= SdkConsts.FILTER_REASON_NO_CODEC;
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_AUDIO), representation, "No codec support"));
                } else {
                    // Type 0 and score 1 are placeholders, since audio selection goes by override,
                    // language, default flag and order rather than score.
                    FormatWrapper formatWrapper = new FormatWrapper(representation, j, 0, 1);
                    formatRenditions.add(formatWrapper);
                }
            }
        }

        FormatGroup formatGroup = new FormatGroup(formatRenditions, trackGroupIndex, trackGroup.trickModeIds, 0, 1f);
        formatGroup.filterReason = groupFilterLogicBitMask;
        return formatGroup;
    }

    @NonNull
    private FormatGroup getSupportedTextGroup(@NonNull RendererCapabilities rendererCapabilities,
                                              @NonNull TrackGroup trackGroup, int trackGroupIndex,
                                              boolean isCurrentPeriodAd) {
        List<FormatWrapper> formatRenditions = new ArrayList<>();
        int groupFilterLogicBitMask = 0;
        // True when there is no subtitle map or this group is listed in it.
        boolean preselectedFile = preselectedSubtitleTracks == null || preselectedSubtitleTracks.containsKey(trackGroupIndex);
        // An unlisted group is dropped whole only when no sideloaded URLs were preselected;
        // otherwise each format is checked for a matching sideloaded URL.
        if (!preselectedFile && preselectedSideloadedTracksUrls == null && !isCurrentPeriodAd) {
            groupFilterLogicBitMask |= SdkConsts.FILTER_REASON_BLACKLISTED;
            Log.i(TAG, "Subtitle track group blacklisted with index: " + trackGroupIndex);
        } else {
            for (int j = 0; j < trackGroup.length; j++) {
                Format representation = trackGroup.getFormat(j);
                if (!isCurrentPeriodAd) {
                    boolean sideloadedTextTrack = false;
                    // Scans the format's metadata for a TextTrackMetadata entry whose URL is in
                    // the preselected set; the first match is enough.
                    if (preselectedSideloadedTracksUrls != null && representation.metadata != null) {
                        //we don't need to create a SubtitleTrack instance, just checking if the URL
                        //was selected as part of the preselected list of sideloaded track URLs
                        for (int entryIndex = 0; entryIndex < representation.metadata.length(); entryIndex++) {
                            Metadata.Entry entry = representation.metadata.get(entryIndex);
                            if (entry instanceof TextTrackMetadata) {
                                TextTrackMetadata textTrackMetadata = (TextTrackMetadata) entry;
                                if (preselectedSideloadedTracksUrls.contains(textTrackMetadata.url)) {
                                    sideloadedTextTrack = true;
                                    break;
                                }
                            }
                        }
                    }
                    Set<Integer> preselectedTrackIndices =
                            preselectedSubtitleTracks != null ? preselectedSubtitleTracks.get(trackGroupIndex) : null;
                    // A format passes if its group is listed or its URL was preselected, and
                    // inside a listed group only listed indices pass. Example with map {2:{0}} and
                    // URL set {a.vtt}: group 2 track 0 passes, group 2 track 1 is dropped, and a
                    // group 3 track carrying a.vtt passes because map.get(3) is null.
                    if ((!sideloadedTextTrack && !preselectedFile) ||
                            (preselectedTrackIndices != null && !preselectedTrackIndices.contains(j))) {
                        groupFilterLogicBitMask |= SdkConsts.FILTER_REASON_BLACKLISTED;
                        Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_TEXT), representation, "Track blacklisted"));
                        continue;
                    }
                }
                // Text formats that no renderer decodes are left out of the list with the no-codec
                // reason recorded.
                if (removeByCodecSupport(getRendererTypeString(C.TRACK_TYPE_TEXT), representation, rendererCapabilities).first) {
                    groupFilterLogicBitMask |= SdkConsts.FILTER_REASON_NO_CODEC;
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_TEXT), representation, "No codec support"));
                } else {
                    FormatWrapper formatWrapper = new FormatWrapper(representation, j, 0, 1);
                    formatRenditions.add(formatWrapper);
                }
            }
        }
        FormatGroup formatGroup = new FormatGroup(formatRenditions, trackGroupIndex, trackGroup.trickModeIds, 0, 1f);
        formatGroup.filterReason = groupFilterLogicBitMask;
        return formatGroup;
    }

    @NonNull
    private FormatGroup getSupportedMetadataGroup(@SuppressWarnings("UnusedParameters") @NonNull RendererCapabilities rendererCapabilities,
                                                  @NonNull TrackGroup trackGroup, int trackGroupIndex,
                                                  @SuppressWarnings("UnusedParameters") boolean isCurrentPeriodAd) {
        // Metadata formats are taken unfiltered with type 4; both unused parameters keep the
        // signature uniform with the other group builders.
        List<FormatWrapper> formatRenditions = new ArrayList<>();
        int groupFilterLogicBitMask = 0;
        for (int j = 0; j < trackGroup.length; j++) {
            Format representation = trackGroup.getFormat(j);
            FormatWrapper formatWrapper = new FormatWrapper(representation, j, 4, 1);
            formatRenditions.add(formatWrapper);
        }
        FormatGroup formatGroup = new FormatGroup(formatRenditions, trackGroupIndex,
                                                  trackGroup.trickModeIds, 4, 1f);
        formatGroup.filterReason = groupFilterLogicBitMask;
        return formatGroup;
    }

    /**
     * Looks for all supporting renderer by track group.
     * If more renderer can support the given track group, more configurations are possible.
     *
     * Default implementation takes the first valid candidate, to minimize requests.
     */
    @NonNull
    private Map<RendererCapabilities, List<FormatGroup>> bindSupportedGroupsToRenderers(
                                            @NonNull RendererCapabilities[] rendererCapabilities,
                                            @NonNull TrackGroupArray trackGroupArray,
                                            final boolean isCurrentPeriodAd) {
        // One list of FormatGroups per bound renderer, filled in track group index order, so later
        // passes see groups in the player's order.
        Map<RendererCapabilities, List<FormatGroup>> trackGroupToRenderer = new HashMap<>();

        for (int i = 0; i < trackGroupArray.length; i++) {
            TrackGroup trackGroup = trackGroupArray.get(i);
            // Empty groups are skipped because renderer probing and logging read format 0.
            if (trackGroup.length > 0) {
                RendererCapabilities selectedRendererCapability = findBestRendererCapabilities(rendererCapabilities, trackGroup);
                if (selectedRendererCapability != null) {
                    // A null result (unsupported renderer type) leaves the group unbound without
                    // notifying the listener.
                    FormatGroup formatGroup = getSupportedFormatGroup(selectedRendererCapability,
                            trackGroup, i, isCurrentPeriodAd);
                    if (formatGroup != null) {
                        if (!trackGroupToRenderer.containsKey(selectedRendererCapability)) {
                            trackGroupToRenderer.put(selectedRendererCapability, new ArrayList<FormatGroup>());
                        }
                        trackGroupToRenderer.get(selectedRendererCapability).add(formatGroup);
                    }
                } else {
                    // No renderer accepts this group; the listener gets the media type derived
                    // from the first format's MIME type.
                    String type = trackGroup.getFormat(0).sampleMimeType;
                    Log.w(TAG, "Unsupported track group with index: " + i + ", type: " + type);
                    if (eventListener != null) {
                        eventListener.onNoRendererFound(getMediaType(MimeTypes.getTrackType(type)));
                    }
                }
            } else {
                Log.w(TAG, "Empty track group with index: " + i);
            }
        }
        return trackGroupToRenderer;
    }

    /** Set video track option. */
    @NonNull
    private Pair<TrackSelection, Integer> addVideoGroupsAndSelect(@NonNull ModelSelection modelSelection, @NonNull List<FormatGroup> renditions, @NonNull TrackGroupArray trackGroupArray) {
        // Builds one VideoTrack per group from the qualities that pass the pixel limit, adds it to
        // the model when at least one quality remains, then picks the selected track and creates
        // an adaptive selection over its qualities. The second pair element ORs every group's
        // filter reasons with the max-pixel reason.
        TrackSelection selection = null;
        VideoTrack selectedVideoCandidate = null;
        VideoTrack selectedInitialVideoCandidate = null;
        float videoTrackScore = 0;
        int selectionFlags = 0;
        for (FormatGroup groups : renditions) {
            VideoTrack videoTrack = new VideoTrack();
            videoTrack.setOriginalGroupIndex(groups.trackGroupIndex);
            videoTrack.setTrickModeIds(groups.trickModeIds);

            for (FormatWrapper representationWrapper : groups.formatWrapperList) {
                // Applies the limit computed in getSupportedVideoGroup; formats with unknown pixel
                // count are never removed here.
                if (removeByMaxResolution(representationWrapper.format, groups.maxVideoPixelsToRetain)) {
                    selectionFlags |= SdkConsts.FILTER_REASON_EXCEED_MAX_PIXELS;
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO), representationWrapper.format,
                                                 "Larger than screen size. Video pixels > Max pixels: %d > %d. Max viewport size W x H: %d x %d",
                            representationWrapper.format.getPixelCount(), groups.maxVideoPixelsToRetain, maxViewportWidth, maxViewportHeight));
                } else {
                    // Each surviving format becomes a quality that remembers its group and track
                    // index, later used to build the selection's index array.
                    VideoTrackQuality videoTrackQuality = new VideoTrackQuality(representationWrapper.format);
                    videoTrackQuality.setOriginalGroupIndex(groups.trackGroupIndex);
                    videoTrackQuality.setOriginalTrackIndex(representationWrapper.trackIndex);
                    videoTrack.addQuality(videoTrackQuality);
                }
            }
            //Only calculate highest video track if we have at least one active quality
            if (videoTrack.getQualities().size() > 0) {
                modelSelection.playerModel.addVideoTrack(videoTrack);

                // The best scored non trick mode group is the default candidate,
                // the group matching the initial video track group index is the initial candidate.
                if (videoTrackScore < groups.score && !groups.isTrickMode()) {
                    videoTrackScore = groups.score;
                    selectedVideoCandidate = videoTrack;
                }

                // Matches on the group index; if that group lost all qualities it is never added,
                // and the candidate stays null.
                if (initialVideoTrackGroupIndex >= 0 && videoTrack.getOriginalGroupIndex() == initialVideoTrackGroupIndex) {
                    selectedInitialVideoCandidate = videoTrack;
                }
            }

            // Reasons are collected for every group, including ones that ended up without a video
            // track.
            selectionFlags |= groups.filterReason;
        }

        // With video disabled the tracks stay in the model for display but no selection is
        // created, so the renderer is disabled.
        if (!disableVideo) {
            // Ad periods ignore the override and the initial group index and always take the
            // best-scored candidate.
            if (!modelSelection.isAd) {
                if (videoTrackOverride != null) {
                    // The override object is used as is; its qualities and group index come from
                    // the run that produced it.
                    modelSelection.selectedVideoTrack = videoTrackOverride;
                } else if (initialVideoTrackGroupIndex != -2) {
                    // Disable adaptive track selection, start with the initial quality
                    modelSelection.selectedVideoTrack = selectedInitialVideoCandidate;
                } else {
                    // Default adaptive path when neither override nor initial group index is set.
                    modelSelection.selectedVideoTrack = selectedVideoCandidate;
                }
            } else {
                // Same best-scored rule for ads, regardless of user settings.
                modelSelection.selectedVideoTrack = selectedVideoCandidate;
            }

            // A track without qualities would give an empty index array, so no selection is
            // created and the renderer stays off.
            if (modelSelection.selectedVideoTrack != null && modelSelection.selectedVideoTrack.getQualities().size() > 0) {
                // Just call the create track selection in case we have active qualities
                List<VideoTrackQuality> qualities = modelSelection.selectedVideoTrack.getQualities();

                // Holds each quality's track index inside the selected group, the form the
                // selection factory expects.
                int[] unboxedQualities = new int[qualities.size()];
                for (int i = 0; i < qualities.size(); i++) {
                    unboxedQualities[i] = qualities.get(i).getOriginalTrackIndex();
                    // If the quality active in the previous model is still offered, the new model
                    // carries it over as its current quality.
                    if (oldModel != null && qualities.get(i).equals(oldModel.getCurrentVideoQuality())) {
                        // keep the quality of the previous model if it is still available
                        modelSelection.playerModel.setVideoTrackQuality(oldModel.getCurrentVideoQuality());
                    }
                }
                // The group is looked up by the selected track's original index in the current
                // TrackGroupArray.
                selection = videoTrackSelectionFactory.createTrackSelection(trackGroupArray.get(modelSelection.selectedVideoTrack.getOriginalGroupIndex()), unboxedQualities);
            }
        }

        // The old model is just used once for a change
        oldModel = null;

        // The flag part feeds onUnsupportedContent when no video track made it into the model.
        return new Pair<>(selection, selectionFlags);
    }

    /** Choose by language preference. */
    @NonNull
    private Pair<TrackSelection, Integer> addAudioGroupsAndSelect(@NonNull ModelSelection modelSelection, @NonNull List<FormatGroup> renditions, @NonNull TrackGroupArray trackGroupArray) {
        // Every surviving audio format across all groups becomes a model track. While scanning,
        // the first track matching the index override, the first flagged default and the first
        // matching the preferred language are remembered, then one is chosen by priority.
        TrackSelection selection = null;
        AudioTrack defaultTracks = null;
        AudioTrack preferredLanguageTracks = null;
        AudioTrack customOverrideTracks = null;
        int selectionFlags = 0;
        for (FormatGroup group : renditions) {
            for (FormatWrapper wrapper : group.formatWrapperList) {
                // The -1L identifier is passed as is for every audio track built here.
                AudioTrack audioTrack = new AudioTrack(-1L, wrapper.format);
                audioTrack.setOriginalGroupIndex(group.trackGroupIndex);
                audioTrack.setOriginalTrackIndex(wrapper.trackIndex);
                // Both group and track index must match the override pair for this track to become
                // the override candidate.
                if (audioTrackIndexOverride != null &&
                    audioTrackIndexOverride.trackGroupIndex == audioTrack.getOriginalGroupIndex() &&
                    audioTrackIndexOverride.trackIndex == audioTrack.getOriginalTrackIndex()) {

                    customOverrideTracks = audioTrack;
                }

                final boolean defaultSelect = (wrapper.format.selectionFlags & Format.SELECTION_FLAG_DEFAULT) != 0;
                // The format language is normalized by the library before the exact comparison
                // with the preferred language.
                final boolean prefeferedLangSelect = (preferredAudioLanguage != null) &&
                        preferredAudioLanguage.equals(Util.normalizeLanguageCode(wrapper.format.language));
                // Fallback comparison against the raw format language. Example: preferred EN and
                // format en; the normalized form en differs from EN, but EN lowercased equals en,
                // so the track matches.
                final boolean lowercaseSelect = !prefeferedLangSelect && (preferredAudioLanguage != null) && (preferredAudioLanguage.toLowerCase().equals(wrapper.format.language));

                if (defaultTracks == null && defaultSelect) {
                    defaultTracks = audioTrack;
                }

                if (preferredLanguageTracks == null && (prefeferedLangSelect || lowercaseSelect)) {
                    preferredLanguageTracks = audioTrack;
                }
                // Added to the model whether or not it is later selected.
                modelSelection.playerModel.addAudioTrack(audioTrack);
            }
            selectionFlags |= group.filterReason;
        }
        // With audio disabled the tracks are still listed but no selection is created.
        if (!disableAudio) {
            if (!modelSelection.isAd) {
                // In general: we prefer by 1. override, 2. language, 3. default selection, 4. first found
                if (audioTrackOverride != null) {
                    modelSelection.selectedAudioTrack = audioTrackOverride;
                } else if (audioTrackIndexOverride != null) {
                    // If no track matched the index override this stays null and no audio is
                    // selected; there is no fallback to language or default.
                    modelSelection.selectedAudioTrack = customOverrideTracks;
                } else if (preferredLanguageTracks != null) {
                    modelSelection.selectedAudioTrack = preferredLanguageTracks;
                } else if (defaultTracks != null) {
                    modelSelection.selectedAudioTrack = defaultTracks;
                } else if (modelSelection.playerModel.getAudioTracks().size() > 0) {
                    // Last resort: the first track in model order, which follows group and track
                    // index order.
                    modelSelection.selectedAudioTrack = modelSelection.playerModel.getAudioTracks().get(0);
                }
            } else {
                // for ads we prefer 'default' before the first found
                if (defaultTracks != null) {
                    // Ads ignore overrides and language and take the default-flagged track first.
                    modelSelection.selectedAudioTrack = defaultTracks;
                } else if (modelSelection.playerModel.getAudioTracks().size() > 0) {
                    modelSelection.selectedAudioTrack = modelSelection.playerModel.getAudioTracks().get(0);
                }
            }
            if (modelSelection.selectedAudioTrack != null) {
                // A single fixed track with manual reason; its group and track index come from the
                // selected model track.
                selection = new FixedTrackSelection(
                        trackGroupArray.get(modelSelection.selectedAudioTrack.getOriginalGroupIndex()),
                        modelSelection.selectedAudioTrack.getOriginalTrackIndex(),
                        C.SELECTION_REASON_MANUAL, null);
            }
        }

        return new Pair<>(selection, selectionFlags);
    }


    @NonNull
    private Pair<TrackSelection, Integer> addTextGroupsAndSelect(@NonNull ModelSelection modelSelection, @NonNull List<FormatGroup> renditions, @NonNull TrackGroupArray trackGroupArray) {
        // Same priority scheme as audio, applied to subtitle tracks, with sideloaded data read
        // from TextTrackMetadata entries.
        TrackSelection selection = null;
        SubtitleTrack defaultTracks = null;
        SubtitleTrack preferredLanguageTracks = null;
        SubtitleTrack customOverrideTracks = null;
        int selectionFlags = 0;
        for (FormatGroup group : renditions) {
            for (FormatWrapper wrapper : group.formatWrapperList) {
                SubtitleTrack subtitle = new SubtitleTrack(wrapper.format);
                subtitle.setOriginalGroupIndex(group.trackGroupIndex);
                subtitle.setOriginalTrackIndex(wrapper.trackIndex);

                // Only the first TextTrackMetadata entry is used; it marks the track sideloaded,
                // which later stops onSelectionActivated from replacing its URL from the manifest.
                if (wrapper.format.metadata != null) {
                    for (int entryIndex = 0; entryIndex < wrapper.format.metadata.length(); entryIndex++) {
                        Metadata.Entry entry = wrapper.format.metadata.get(entryIndex);
                        if (entry instanceof TextTrackMetadata) {
                            TextTrackMetadata textTrackMetadata = (TextTrackMetadata) entry;
                            if (textTrackMetadata.url != null) {
                                subtitle.setUrl(textTrackMetadata.url);
                            }
                            if (textTrackMetadata.name != null) {
                                subtitle.setName(textTrackMetadata.name);
                            }
                            subtitle.setSideloaded(true);
                            break;
                        }
                    }
                }

                // The first subtitle matching both indices of the override pair becomes the
                // override candidate.
                if (subtitleTrackIndexOverride != null &&
                    subtitleTrackIndexOverride.trackGroupIndex == subtitle.getOriginalGroupIndex() &&
                    subtitleTrackIndexOverride.trackIndex == subtitle.getOriginalTrackIndex()) {

                    customOverrideTracks = subtitle;
                }

                final boolean defaultSelect = ((wrapper.format.selectionFlags & Format.SELECTION_FLAG_DEFAULT) != 0);

                // Same normalized and lowercase language checks as for audio, against the
                // preferred subtitle language.
                final boolean prefeferedLangSelect = (preferredTextLanguage != null) && preferredTextLanguage.equals(Util.normalizeLanguageCode(wrapper.format.language));
                final boolean lowercaseSelect = !prefeferedLangSelect && (preferredTextLanguage != null) && (preferredTextLanguage.toLowerCase().equals(wrapper.format.language));

                if (defaultTracks == null && defaultSelect) {
                    defaultTracks = subtitle;
                }

                if (preferredLanguageTracks == null && (prefeferedLangSelect || lowercaseSelect)) {
                    preferredLanguageTracks = subtitle;
                }
                // Every surviving subtitle is listed in the model, selected or not.
                modelSelection.playerModel.addSubtitleTrack(subtitle);
            }
            selectionFlags |= group.filterReason;
        }
        // Disabling subtitles keeps them in the model but creates no selection, so the text
        // renderer is turned off.
        if (!disableSubtitle) {
            if (!modelSelection.isAd) {
                if (subtitleTrackOverride != null) {
                    modelSelection.selectedSubtitleTrack = subtitleTrackOverride;
                } else if (subtitleTrackIndexOverride != null) {
                    // An unmatched index override leaves no subtitle selected.
                    modelSelection.selectedSubtitleTrack = customOverrideTracks;
                } else if (preferredLanguageTracks != null) {
                    modelSelection.selectedSubtitleTrack = preferredLanguageTracks;
                } else if (defaultTracks != null) {
                    modelSelection.selectedSubtitleTrack = defaultTracks;
                } else if (modelSelection.playerModel.getSubtitleTracks().size() > 0) {
                    // Without override, language match or default flag, the first listed subtitle
                    // is selected, so subtitles are on by default whenever any exist.
                    modelSelection.selectedSubtitleTrack = modelSelection.playerModel.getSubtitleTracks().get(0);
                }
            } else {
                // Ads take the default-flagged subtitle first, then the first listed one.
                if (defaultTracks != null) {
                    modelSelection.selectedSubtitleTrack = defaultTracks;
                } else if (modelSelection.playerModel.getSubtitleTracks().size() > 0) {
                    modelSelection.selectedSubtitleTrack = modelSelection.playerModel.getSubtitleTracks().get(0);
                }
            }
            if (modelSelection.selectedSubtitleTrack != null) {
                // One fixed subtitle track with manual reason.
                selection = new FixedTrackSelection(
                        trackGroupArray.get(modelSelection.selectedSubtitleTrack.getOriginalGroupIndex()),
                        modelSelection.selectedSubtitleTrack.getOriginalTrackIndex(),
                        C.SELECTION_REASON_MANUAL, null);
            }
        }

        return new Pair<>(selection, selectionFlags);
    }

    @NonNull
    private Pair<TrackSelection, Integer> addMetadataGroupsAndSelect(@NonNull ModelSelection modelSelection,
                                                                     @NonNull List<FormatGroup> renditions,
                                                                     @NonNull TrackGroupArray trackGroupArray) {
        // Metadata tracks are not added to the model; only the first bound group and its first
        // format are selected, and other groups are ignored.
        TrackSelection selection = null;
        int selectionFlags = 0;
        if (renditions.size() > 0) {
            //only select the first index
            FormatGroup group = renditions.get(0);
            FormatWrapper selectedTrackWrapper = null;
            if (group.formatWrapperList.size() > 0) {
                selectedTrackWrapper = group.formatWrapperList.get(0);
                selection = new FixedTrackSelection(
                                        trackGroupArray.get(group.trackGroupIndex),
                                        selectedTrackWrapper.trackIndex,
                                        C.SELECTION_REASON_MANUAL, null);

            }
            // Only the first group's reasons are reported.
            selectionFlags |= group.filterReason;
        }
        return new Pair<>(selection, selectionFlags);
    }

    @NonNull
    @Override
    public TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities, TrackGroupArray trackGroupsArray, boolean isCurrentPeriodAd) throws ExoPlaybackException {
        // A new model per run, so tracks from the previous run never leak into this result.
        final ModelSelection modelSelection = new ModelSelection();
        modelSelection.isAd = isCurrentPeriodAd;
        // Indexed like rendererCapabilities; a null entry disables that renderer in the result.
        TrackSelection[] selections = new TrackSelection[rendererCapabilities.length];

        //bind formats for all supported renderers
        Map<RendererCapabilities, List<FormatGroup>> trackGroupToRenderer = bindSupportedGroupsToRenderers(
                                        rendererCapabilities, trackGroupsArray, isCurrentPeriodAd);

        int tunnelingVideoRendererIndex = C.INDEX_UNSET;
        int tunnelingAudioRendererIndex = C.INDEX_UNSET;
        // Starts from the constructor flag and is cleared whenever a selected renderer cannot
        // tunnel or a second renderer of the same type tries to.
        boolean tunneling = tunnelingEnabled;

        //build model
        for (int i = 0; i < rendererCapabilities.length; i++) {
            RendererCapabilities renderer = rendererCapabilities[i];


            Pair<TrackSelection, Integer> selectionResult = null;
            // Renderers with no bound groups get no selection and are disabled below.
            if (trackGroupToRenderer.containsKey(renderer)) {
                List<FormatGroup> formatGroups = trackGroupToRenderer.get(renderer);
                switch (renderer.getTrackType()) {
                    case C.TRACK_TYPE_VIDEO:
                        selectionResult = addVideoGroupsAndSelect(modelSelection, formatGroups, trackGroupsArray);
                        // The reason is stored in the model so listeners can tell adaptive from
                        // manual choices.
                        if (selectionResult.first != null) {
                            modelSelection.videoSelectionReason = selectionResult.first.getSelectionReason();
                        }
                        if (tunnelingEnabled) {
                            // A missing selection counts as not supporting tunneling and clears
                            // the flag.
                            if (rendererSupportsTunneling(selectionResult.first, renderer)) {
                                if (tunnelingVideoRendererIndex != C.INDEX_UNSET) {
                                    // Already a video renderer assigned to tunnel.
                                    tunneling = false;
                                    break;
                                } else {
                                    tunnelingVideoRendererIndex = i;
                                }
                            } else {
                                // Not all selected video renderers support tunneling.
                                tunneling = false;
                            }
                        }
                        if (eventListener != null) {
                            // Groups were bound but every format was filtered, so the listener
                            // learns why through the bit mask.
                            if (modelSelection.playerModel.getVideoTracks().size() == 0 && formatGroups.size() > 0) {
                                eventListener.onUnsupportedContent(0, selectionResult.second);
                            }
                        }
                        break;
                    case C.TRACK_TYPE_AUDIO:
                        selectionResult = addAudioGroupsAndSelect(modelSelection, formatGroups, trackGroupsArray);
                        // Same reason, tunneling and unsupported-content handling as video, for
                        // the audio renderer.
                        if (selectionResult.first != null) {
                            modelSelection.audioSelectionReason = selectionResult.first.getSelectionReason();
                        }
                        if (tunnelingEnabled) {
                            if (rendererSupportsTunneling(selectionResult.first, renderer)) {
                                if (tunnelingAudioRendererIndex != C.INDEX_UNSET) {
                                    // Already an audio renderer assigned to tunnel.
                                    tunneling = false;
                                    break;
                                } else {
                                    tunnelingAudioRendererIndex = i;
                                }
                            } else {
                                // Not all selected audio renderers support tunneling.
                                tunneling = false;
                            }
                        }
                        if (eventListener != null) {
                            // Reported as media type 1 with the audio filter reasons.
                            if (modelSelection.playerModel.getAudioTracks().size() == 0 && formatGroups.size() > 0) {
                                eventListener.onUnsupportedContent(1, selectionResult.second);
                            }
                        }
                        break;
                    case C.TRACK_TYPE_TEXT:
                        // Text renderers take no part in tunneling.
                        selectionResult = addTextGroupsAndSelect(modelSelection, formatGroups, trackGroupsArray);
                        if (selectionResult.first != null) {
                            modelSelection.textSelectionReason = selectionResult.first.getSelectionReason();
                        }
                        if (eventListener != null) {
                            if (modelSelection.playerModel.getSubtitleTracks().size() == 0 && formatGroups.size() > 0) {
                                // Reported as media type 2 with the subtitle filter reasons.
                                eventListener.onUnsupportedContent(2, selectionResult.second);
                            }
                        }
                        break;
                    case C.TRACK_TYPE_METADATA:
                        // Metadata results are stored without listener callbacks or tunneling
                        // checks.
                        selectionResult = addMetadataGroupsAndSelect(modelSelection, formatGroups, trackGroupsArray);
                        break;
                    default:
                        break;
                }
            } else {
                // Covers renderers whose type had no track groups or whose groups were bound to
                // another renderer.
                Log.i(TAG, "No tracks found for renderer: " + getRendererTypeString(renderer.getTrackType()));
            }

            // Logging only; it does not change the selection.
            if (selectionResult != null) {
                if (selectionResult.first == null) {
                    Log.d(TAG, "No track selection created for renderer: " + getRendererTypeString(renderer.getTrackType()));
                } else {
                    //log a warning in case the text renderer is being used. We can not currently ensure
                    //that the playback would not be blocked in case the subs are not available.
                    if (renderer.getTrackType() == C.TRACK_TYPE_TEXT) {
                        Log.w(TAG, "The playback will not be blocked whilst the subtitles are loading");
                    }
                }
            }

            // A missing result or a result without selection leaves the renderer disabled.
            selections[i] = selectionResult != null ? selectionResult.first : null;
        }

        // Apply tunneled playback override.
        if (tunneling && tunnelingAudioRendererIndex != C.INDEX_UNSET && tunnelingVideoRendererIndex != C.INDEX_UNSET) {
            tunneling = true;
        } else {
            tunneling = false;
        }

        TrackSelectionArray selectedTrackSelections = new TrackSelectionArray(selections);

        boolean[] rendererEnableFlags = new boolean[rendererCapabilities.length];
        RendererConfiguration[] rendererConfigurations = new RendererConfiguration[rendererCapabilities.length];
        // Apply tunneling settings.
        int tunnelingAudioSessionId = 0;
        // Tunneled playback needs an audio session ID, which is only generated on API 21 or
        // higher; lower APIs turn tunneling off.
        if (tunneling && Build.VERSION.SDK_INT >= 21) {
            tunnelingAudioSessionId = C.generateAudioSessionIdV21(PlayerSDK.getContext());
        } else if (tunneling) {
            Log.w(TAG, "Tunneling is only supported on API >= 21!");
            tunneling = false;
        }
        if (tunneling) {
            Log.i(TAG, "Enabled Tunneling Support");
        }
        // Configure renderers.
        for (int i = 0; i < rendererCapabilities.length; i++) {
            // Enabled exactly when a selection exists, which keeps enable flags and configurations
            // consistent with the selections array.
            rendererEnableFlags[i] = selections[i] != null;
            if (!rendererEnableFlags[i]) {
                //remove configuration
                rendererConfigurations[i] = null;
            } else {
                // Only the two recorded tunneling renderers share the session ID; all other
                // enabled renderers use the default configuration.
                if (tunneling && (i == tunnelingAudioRendererIndex || i == tunnelingVideoRendererIndex)) {
                    Log.d(TAG, "Enable Tunneling for renderer " + i);
                    rendererConfigurations[i] = new RendererConfiguration(tunnelingAudioSessionId);
                } else {
                    rendererConfigurations[i] = RendererConfiguration.DEFAULT;
                }
            }
        }

        //create result
        return new ForceSwitchTrackSelectorResult(trackGroupsArray, rendererEnableFlags, selectedTrackSelections, modelSelection, rendererConfigurations);
    }

    /** Returns whether the renderer supports tunneled output for the provided selection. */
    private static boolean rendererSupportsTunneling(TrackSelection selection, RendererCapabilities rendererCapabilities) {
        // Every format of the selection must report tunneling support; a missing selection or a
        // failing support query counts as no support.
        if (selection == null) {
            return false;
        }
        for (int i = 0; i < selection.length(); i++) {
            Format format = selection.getFormat(i);
            try {
                if ((rendererCapabilities.supportsFormat(format) & RendererCapabilities.TUNNELING_SUPPORT_MASK) != RendererCapabilities.TUNNELING_SUPPORTED) {
                    return false;
                }
            } catch (ExoPlaybackException e) {
                Log.e(TAG, "Unable to determine tunneling support: " + e.getMessage(), e);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSelectionActivated(Object info) {
        // The info object is the ModelSelection built in selectTracks; other objects are ignored.
        if (info instanceof ModelSelection) {
            ModelSelection selection = (ModelSelection) info;
            // Ad periods are not enriched and not reported to the listener.
            if (!selection.isAd) {
                // Resolve the URL of each non sideloaded subtitle track from the manifest.
                for (SubtitleTrack t : selection.playerModel.getSubtitleTracks()) {
                    // Sideloaded subtitles already carry their URL from TextTrackMetadata, so only
                    // manifest subtitles are resolved here.
                    if (!t.getSideloaded() && manifestProvider != null) {
                        t.setUrl(getSubtitlesUrl(manifestProvider, t.getFormat(), t.getOriginalGroupIndex(), t.getOriginalTrackIndex()));
                    }
                }

                // Runs after URL resolution and before the listener call, so the listener sees
                // thumbnails and descriptors.
                extractDashMetadata(selection);

                if (eventListener != null) {
                    eventListener.onTrackSelectionChanged((ModelSelection) info);
                }
            }
        }
    }

    /**
     * Sets the old model, that was valid before this run.
     * The model basically holds the data of the current track selection.
     * @param model The player model with the selection information of previous run.
     */
    void setOldModel(@Nullable PlayerModel model) {
        // Consumed by the next addVideoGroupsAndSelect run, which clears it afterwards, so it
        // affects only one selection.
        this.oldModel = model;
    }

    @Nullable
    public ModelSelection createModel(@NonNull TrackSelectorResult result) {
        // Returns null for results not produced by this selector.
        return result.info instanceof ModelSelection ? (ModelSelection) result.info : null;
    }

    /**
     * For DASH manifests only: every period's adaptation sets are checked for image tracks to
     * build thumbnail tracks, then descriptors of the current period are attached to the model's
     * tracks.
     */
    private void extractDashMetadata(ModelSelection selection) {
        //Check metadata for DASH streams
        if (manifestProvider != null && manifestProvider.getManifest() instanceof DashManifest) {
            DashManifest manifest = (DashManifest)manifestProvider.getManifest();
            int periodCount = manifest.getPeriodCount();
            for (int periodIndex = 0; periodIndex < periodCount; periodIndex++) {
                Period period = manifest.getPeriod(periodIndex);
                for (AdaptationSet adaptationSet : period.adaptationSets) {

                    // Only the first representation of each adaptation set decides whether the set
                    // holds thumbnails.
                    Representation representation = adaptationSet.representations.get(0);

                    if (MimeTypes.isImage(representation.format.containerMimeType)) {
                        ThumbnailDataTrack thumbnailDataTrack = new ThumbnailDataTrack(representation.format);
                        thumbnailDataTrack.setSideloaded(false);
                        thumbnailDataTrack.setPeriodStartMs(period.startMs);
                        thumbnailDataTrack.setPeriodDurationMs(manifest.getPeriodDurationMs(periodIndex));

                        // Only multi-segment representations become thumbnail tracks, since
                        // segment number, duration and template need a segment index.
                        if (representation instanceof Representation.MultiSegmentRepresentation) {
                            Representation.MultiSegmentRepresentation msr = (Representation.MultiSegmentRepresentation) representation;
                            thumbnailDataTrack.setStartSegmentNumber(msr.getFirstSegmentNum());
                            // Duration of the first segment, truncated to whole seconds. Example:
                            // 10,500,000 microseconds becomes 10 seconds.
                            long durationUs = msr.getDurationUs(0, manifest.getPeriodDurationUs(periodIndex));
                            long durationSeconds = TimeUnit.SECONDS.convert(durationUs, TimeUnit.MICROSECONDS);
                            thumbnailDataTrack.setTemplateDuration(durationSeconds);
                            thumbnailDataTrack.setRepresentation(msr);

                            boolean foundTag = false;
                            boolean validFormat = false;
                            for (final Descriptor p : representation.essentialProperties) {
                                // The scheme is matched case-insensitively by suffix and the value
                                // must read width x height. Example: 10x20 gives a 10 by 20 grid;
                                // 10x splits into one part and ax5 throws, so both leave the
                                // format invalid.
                                if (p.schemeIdUri.toLowerCase().endsWith("thumbnail_tile")) {
                                    foundTag = true;
                                    String[] values = p.value.split("x");
                                    if (values.length == 2) {
                                        try {
                                            int gridWidth = Integer.parseInt(values[0]);
                                            int gridHeight = Integer.parseInt(values[1]);
                                            thumbnailDataTrack.setGridWidth(gridWidth);
                                            thumbnailDataTrack.setGridHeight(gridHeight);
                                            validFormat = true;
                                        } catch (NumberFormatException ignored) {}
                                    }
                                    // Only the first thumbnail_tile property is considered, valid
                                    // or not.
                                    break;
                                }
                            }

                            if (!foundTag) {
                                Log.w(TAG, "Could not find a 'thumbnail_tile' EssentialProperty.");
                            } else if (!validFormat) {
                                Log.w(TAG, "Invalid number format in Thumbnails EssentialProperty.");
                            } else {
                                // Added only when the tile grid was parsed; otherwise the track is
                                // logged and dropped.
                                selection.playerModel.addThumbnailTrack(thumbnailDataTrack);
                            }
                        }
                    }
                }
            }

            // Set descriptors to tracks
            int periodIndex = manifestProvider.getCurrentPeriodIndex();
            // Descriptors come only from the current period, matched by group index.
            if (periodIndex != C.INDEX_UNSET) {
                Period period = manifest.getPeriod(periodIndex);
                setTrackDescriptors(period, selection.playerModel.getVideoTracks());
                setTrackDescriptors(period, selection.playerModel.getAudioTracks());
                setTrackDescriptors(period, selection.playerModel.getSubtitleTracks());
            }
        }
    }

    /**
     * Treats a track's original group index as the adaptation set index; tracks whose index is out
     * of range keep whatever descriptors they had.
     */
    private void setTrackDescriptors(Period period, List<? extends Track> tracks) {
        for (Track track : tracks) {
            int groupIndex = track.getOriginalGroupIndex();
            if (period.adaptationSets.size() > groupIndex) {
                AdaptationSet set = period.adaptationSets.get(groupIndex);
                List<DashDescriptor> descriptors = new ArrayList<>();
                if (set != null) {
                    // The numbers 0 to 6 tag each descriptor with the manifest list it came from:
                    // role, essential, supplemental, accessibility, viewpoint, rating and inband
                    // event stream.
                    mapDescriptors(descriptors, set.roleDescriptors, 0);
                    mapDescriptors(descriptors, set.accessibilityDescriptors, 3);
                    mapDescriptors(descriptors, set.essentialProperties, 1);
                    mapDescriptors(descriptors, set.supplementalProperties, 2);
                    mapDescriptors(descriptors, set.viewpointDescriptors, 4);
                    mapDescriptors(descriptors, set.ratingDescriptors, 5);
                    mapDescriptors(descriptors, set.inbandEventStreams, 6);
                }
                track.setDescriptors(descriptors);
            }
        }
    }

    /**
     * Appends in source order, so the target list keeps the grouping order set by
     * setTrackDescriptors.
     */
    private void mapDescriptors(@NonNull List<DashDescriptor> target, @NonNull List<Descriptor> source, int type) {
        for (Descriptor d : source) {
            target.add(new DashDescriptor(type, d.schemeIdUri, d.value, d.id));
        }
    }

    @Nullable
    private String getSubtitlesUrl(@NonNull ManifestProvider manifestProvider, @Nullable Format format, int groupIndex, int trackIndex) {
        String url = null;
        Object manifest = manifestProvider.getManifest();
        if (manifest instanceof DashManifest) {
            int periodIndex = manifestProvider.getCurrentPeriodIndex();
            // Negative indices or an unset period leave the URL null.
            if (periodIndex != C.INDEX_UNSET && groupIndex >= 0 && trackIndex >= 0) {
                DashManifest dashManifest = (DashManifest)manifest;
                List<AdaptationSet> sets = dashManifest.getPeriod(periodIndex).adaptationSets;
                if (groupIndex < sets.size()) {
                    AdaptationSet set = sets.get(groupIndex);
                    Representation rep = set.representations.get(trackIndex);
                    url = rep.baseUrl;
                }
            }
        } else if (manifest instanceof HlsManifest) {
            HlsManifest hlsManifest = (HlsManifest) manifest;
            for (HlsMasterPlaylist.HlsUrl subtitle : hlsManifest.masterPlaylist.subtitles) {
                // The loop does not stop at a match, so the last subtitle with an equal format
                // wins.
                if (subtitle.format.equals(format)) {
                    try {
                        Uri subtitleUri = Uri.parse(subtitle.url);
                        if(subtitleUri.isAbsolute()){
                            url = subtitle.url;
                        }
                        else {
                            // A relative URL is joined to the base URI cut at its last slash.
                            // Example: base a/b/master.m3u8 and subtitle subs/en.m3u8 give
                            // a/b/subs/en.m3u8.
                            String baseURI = hlsManifest.masterPlaylist.baseUri;
                            baseURI = baseURI.substring(0,baseURI.lastIndexOf("/"));
                            url = baseURI + "/" + subtitle.url;
                        }
                    } catch (Exception e) {
                        // Any parsing error leaves the URL from earlier matches, or null, in
                        // place.
                        Log.w(TAG, "Error parsing subtitles url: " + e.getMessage());
                    }
                }
            }
        } else if (manifest instanceof SsManifest) {
            SsManifest mssManifest = (SsManifest) manifest;
            if (mssManifest.streamElements != null && groupIndex >= 0 && groupIndex < mssManifest.streamElements.length) {
                SsManifest.StreamElement se = mssManifest.streamElements[groupIndex];
                // The request URI of chunk 0 for the given track index.
                url = se.buildRequestUri(trackIndex, 0).toString();
            }
        }
        return url;
    }

    /**
     * Weighted sum of four parts, each multiplied by a PlayerSDK preference weight: implementation
     * (hardware or software), track type weight, codec MIME and pixel count. Example for the pixel
     * part: 1920x1080 gives 0.25 and an unknown pixel count gives 0.
     */
    private float getRenditionScore(@NonNull Format rendition, int type, boolean isHardwareSupported) {
        final float typeScore = PlayerSDK.TRACK_TYPE_PROVIDER.getTrackTypeWeight(type);
        final float pixelScore = rendition.getPixelCount() != -1 ? rendition.getPixelCount() * 1f / MAX_PIXEL_COUNT : 0f;
        float mimeScore;
        // The MIME type is derived from the codecs string, so a format without codecs falls into
        // the other branch.
        final String mime = MimeTypes.getVideoMediaMimeType(rendition.codecs);
        if ("video/avc".equals(mime)) {
            mimeScore = isHardwareSupported ? PlayerSDK.CODEC_WEIGHT_MIME_H264_HW : PlayerSDK.CODEC_WEIGHT_MIME_H264_SW;
        } else if ("video/hevc".equals(mime)) {
            mimeScore = isHardwareSupported ? PlayerSDK.CODEC_WEIGHT_MIME_H265_HW : PlayerSDK.CODEC_WEIGHT_MIME_H265_SW;
        } else {
            mimeScore = PlayerSDK.CODEC_WEIGHT_MIME_OTHER;
        }


        final float implementationScore = isHardwareSupported ? PlayerSDK.CODEC_WEIGHT_IMPL_HW : PlayerSDK.CODEC_WEIGHT_IMPL_SW;
        return implementationScore * PlayerSDK.PREFERENCE_CODEC_IMPL + typeScore * PlayerSDK.PREFERENCE_TRACK_TYPE +
               mimeScore * PlayerSDK.PREFERENCE_CODEC_MIME + pixelScore * PlayerSDK.PREFERENCE_PIXEL_COUNT;
    }


    @Nullable
    private Set<Integer> createSet(@Nullable int[] preselectedIndices) {
        // Null stays null so callers can tell no restriction apart from an empty restriction,
        // which blocks everything.
        Set<Integer> set = null;
        if (preselectedIndices != null) {
            set = new HashSet<>();
            for(int elem: preselectedIndices) {
                set.add(elem);
            }
        }
        return set;
    }

    @Nullable
    private <T> Set<T> createSet(@Nullable List<T> preselectedIndices) {
        // Duplicates collapse; a null list again means no restriction.
        Set<T> set = null;
        if (preselectedIndices != null) {
            set = new HashSet<>();
            for(T elem: preselectedIndices) {
                set.add(elem);
            }
        }
        return set;
    }

    @NonNull
    private int[] toIntArray(@NonNull List<Integer> input) {
        // Unboxes each element; a null element would fail when unboxed.
        int[] out = new int[input.size()];
        for (int i = 0; i < input.size(); i++) {
            out[i] = input.get(i);
        }
        return out;
    }

    @Nullable
    private Map<Integer, Set<Integer>> createMap(@Nullable List<TrackIndexOverride> list) {
        // Groups override pairs by group index. Example: (1,0), (1,2), (3,0) and a repeated (1,0)
        // give {1:{0,2}, 3:{0}}.
        Map<Integer, Set<Integer>> map = null;
        if (list != null) {
            map = new HashMap<>();
            for(TrackIndexOverride elem: list) {
                if (!map.containsKey(elem.trackGroupIndex)) {
                    map.put(elem.trackGroupIndex, new HashSet<Integer>());
                }
                map.get(elem.trackGroupIndex).add(elem.trackIndex);
            }
        }
        return map;
    }

    private boolean isIndexBlacklisted(@Nullable Set<Integer> set, int index) {
        // Null means nothing is blocked; an empty set blocks every index.
        return set != null && !set.contains(index);
    }

    //Filter methods

    private boolean removeByHdOption(@NonNull Format format) {
        // Either dimension is enough. Example with HD off: 1280x540 and 960x720 are both removed,
        // 960x540 is kept; formats with unknown size are never removed here.
        if (format.width > 0 && format.height > 0) {
            if (!isHdPlaybackEnabled && (format.width >= 1280 || format.height >= 720)) {
                return true;
            }
        } else {
            Log.w(TAG, "Format resolution is unset, resolution filtering will not work, format = " + format.toString());
        }
        return false;
    }

    // first -> should remove, second -> if hardware decoder is supported
    private Pair<Boolean,Boolean> removeByCodecSupport(@NonNull String type, @NonNull Format format, @NonNull RendererCapabilities capabilities) {
        // The first element says whether to remove, the second whether the renderer reports
        // hardware decoding for the format.
        final boolean should_remove;
        final boolean is_hardware_codec;
        try {
            int codec_support = capabilities.supportsFormat(format);

            // The CAPS filter keeps only fully handled formats; any other filter also keeps
            // formats reported as exceeding capabilities.
            if (videoCodecFilter == SdkConsts.VIDEO_CODEC_FILTER_CAPS) {
                should_remove = ((codec_support & RendererCapabilities.FORMAT_SUPPORT_MASK) < RendererCapabilities.FORMAT_HANDLED);
            } else {
                should_remove = ((codec_support & RendererCapabilities.FORMAT_SUPPORT_MASK) < RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES);
            }

            // hardware decoder flag
            is_hardware_codec = ((codec_support & 0x8000) == 0x8000);


        } catch (ExoPlaybackException e) {
            Log.w(TAG, getRemovalMessage(type, format, "Error: " + e.getMessage()));
            // A failing support query removes the format.
            return new Pair<>(true, true);
        }
        return new Pair<>(should_remove, is_hardware_codec);
    }

    private boolean removeByMaxResolution(@NonNull Format format, int maxPixelsToRetain) {
        final int formatPixels = format.getPixelCount();
        // Formats with unknown pixel count are always kept.
        return formatPixels != Format.NO_VALUE && formatPixels > maxPixelsToRetain;
    }

    // Generic methods
    private static String getRemovalMessage(@NonNull String typeName, @NonNull Format format, String reason, Object... args) {
        // The reason is formatted with its arguments first, then embedded in the fixed English
        // line. Example: bitrate 2,500,000 is logged as 2500 kbps through integer division.
        reason = String.format(reason, args);
        return String.format(Locale.ENGLISH, "Removed %s representation: %dx%d@%d kbps Framerate: %.2f [%s]",
                typeName, format.width, format.height, format.bitrate / 1000, format.frameRate, reason);
    }

    /**
     * Maps track types to the media type numbers used in EventListener callbacks.
     */
    private static int getMediaType(int type) {
        switch (type) {
            case C.TRACK_TYPE_VIDEO:
                return 0;
            case C.TRACK_TYPE_AUDIO:
                return 1;
            case C.TRACK_TYPE_TEXT:
                return 2;
            default:
                return 3;
        }
    }

    @NonNull
    private static String getRendererTypeString(int type) {
        // Readable type name for log lines; unknown types show their number.
        switch (type) {
            case C.TRACK_TYPE_VIDEO:
                return "VIDEO";
            case C.TRACK_TYPE_AUDIO:
                return "AUDIO";
            case C.TRACK_TYPE_TEXT:
                return "TEXT";
            case C.TRACK_TYPE_METADATA:
                return "METADATA";
            default:
                return "TYPE = " + type;
        }
    }

    /**
     * Result type that adjusts equivalence for video selections so that a manual choice can force
     * the renderer to switch.
     */
    private static class ForceSwitchTrackSelectorResult extends TrackSelectorResult {
        public ForceSwitchTrackSelectorResult(TrackGroupArray groups, boolean[] renderersEnabled, TrackSelectionArray selections, Object info, RendererConfiguration[] rendererConfigurations) {
            // Only configurations, selections and info reach the base result.
            super(rendererConfigurations, selections.getAll(), info);
        }

        @Override
        public boolean isEquivalent(@Nullable TrackSelectorResult other, int renderer) {
            // For a video selection, a result the base class calls equivalent is reported as
            // different when resetTrackOnManualSelection returns true for the other result's
            // selected format and reason. A missing other selection passes a null format and
            // reason 0.
            final boolean isEquivalent = super.isEquivalent(other, renderer);
            if (isEquivalent && other != null) {
                TrackSelection updatedSelection = selections.get(renderer);
                if (updatedSelection != null && updatedSelection instanceof VideoTrackSelection) {
                    VideoTrackSelection ownSelection = (VideoTrackSelection)updatedSelection;
                    TrackSelection otherSelection = other.selections.get(renderer);
                    return !ownSelection.resetTrackOnManualSelection(otherSelection == null ? null : otherSelection.getSelectedFormat(),
                            otherSelection == null ? 0 : otherSelection.getSelectionReason());
                }
            }
            return isEquivalent;
        }
    }
}
