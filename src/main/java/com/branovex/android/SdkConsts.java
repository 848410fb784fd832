package com.branovex.android;

import android.graphics.Point;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.player.BufferConfiguration;
import com.branovex.android.player.LiveConfiguration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

/**
 * Constants used by the SDK
 */
public class SdkConsts {
    /**
     * Constant signaling that the preferred track should be used
     */
    public static final int PREFFERED_TRACK = -2;

    /**
     * Constant signaling that the track is disabled
     */
    public static final int DISABLED_TRACK = -1;
    /****************************
     * Video quality options *
     ****************************/

    /**
     * Constant signaling that the video is adaptive
     */
    public static final int VIDEO_QUALITY_ADAPTIVE = -1;
    /**
     * Constant signaling that the video is manual
     */
    public static final int VIDEO_QUALITY_MANUAL = -2;
    /**
     * Constant signaling that the video is the highest possible quality
     */
    public static final int VIDEO_QUALITY_HIGHEST = -2000;
    /**
     * Constant signaling that the video is the lowest possible quality
     */
    public static final int VIDEO_QUALITY_LOWEST = -1000;

    /**
     * Our player name
     */
    public static final String PLAYER_NAME = "BranovexPlayer";
    /**
     * Player type
     */
    public static final String PLAYER_TYPE = "BranoVex-SDK";
    /**
     * Default customer id used when we don't know what the customer id is
     */
    public static final String UNKNOWN_CUSTOMER_ID = "UNKNOWN";
    /**
     * Track group index
     */
    public static final String INTENT_VIDEO_TRACK_GROUP_IDX = "INTENT_VIDEO_TRACK_GROUP_IDX";

    /**
     * Track group index
     */
    public static final String INTENT_AUDIO_TRACK_GROUP_IDX = "INTENT_AUDIO_TRACK_GROUP_IDX";

    /**
     * Track index
     */
    public static final String INTENT_AUDIO_TRACK_IDX = "INTENT_AUDIO_TRACK_IDX";

    /**
     * Track group index
     */
    public static final String INTENT_SUBTITLE_TRACK_GROUP_IDX = "INTENT_SUBTITLE_TRACK_GROUP_IDX";

    /**
     * Track index
     */
    public static final String INTENT_SUBTITLE_TRACK_IDX = "INTENT_SUBTITLE_TRACK_IDX";
    /**
     * Preferred text language
     */
    public static final String INTENT_PREFERRED_TEXT_LANGUAGE = "INTENT_PREFERRED_TEXT_LANGUAGE";
    /**
     * Preferred audio language
     */
    public static final String INTENT_PREFERRED_AUDIO_LANGUAGE = "INTENT_PREFERRED_AUDIO_LANGUAGE";
    /**
     * Subtitle url
     *
     * @deprecated Use {@link #INTENT_SIDELOADED_TRACKS_ARRAYLIST}.
     */
    @Deprecated
    public static final String INTENT_SUBTITLE_URL = "INTENT_SUBTITLE_URL";
    /**
     * Subtitle name
     *
     * @deprecated Use {@link #INTENT_SIDELOADED_TRACKS_ARRAYLIST}.
     */
    @Deprecated
    public static final String INTENT_SUBTITLE_NAME = "INTENT_SUBTITLE_NAME";
    /**
     * Subtitle language
     *
     * @deprecated Use {@link #INTENT_SIDELOADED_TRACKS_ARRAYLIST}.
     */
    @Deprecated
    public static final String INTENT_SUBTITLE_LANGUAGE = "INTENT_SUBTITLE_LANGUAGE";
    /**
     * Subtitle mime type
     *
     * @deprecated Use {@link #INTENT_SIDELOADED_TRACKS_ARRAYLIST}.
     */
    @Deprecated
    public static final String INTENT_SUBTITLE_MIME_TYPE = "INTENT_SUBTITLE_MIME_TYPE";
    /**
     * Position in the asset.
     */
    public static final String INTENT_POSITION_TO_PLAY = "INTENT_POSITION_TO_PLAY";
    /**
     * Intent key which tells if playback should start.
     */
    public static final String INTENT_START_PLAYING = "INTENT_START_PLAYING";
    /**
     * Content type: unknown
     */
    public static final int CONTENT_TYPE_UNKNOWN = 0xFFFFFFFF;
    /**
     * Content type: dash
     */
    public static final int CONTENT_TYPE_DASH = 0;
    /**
     * Content type: hls
     */
    public static final int CONTENT_TYPE_HLS = 1;
    /**
     * Content type: mp4
     */
    public static final int CONTENT_TYPE_MP4 = 3;
    /**
     * Content type: smooth streaming
     */
    public static final int CONTENT_TYPE_SMOOTHSTREAMING = 2;
    /**
     * MIME type for text in SRT format.
     */
    public static final String MIME_TYPE_SRT = "application/x-subrip";
    /**
     * MIME type for text in WEBVVT format.
     */
    public static final String MIME_TYPE_VTT = "text/vtt";
    /**
     * MIME type for text in TTML format.
     */
    public static final String MIME_TYPE_TTML = "application/ttml+xml";
    /**
     * MIME type for text in CEA608 format.
     */
    public static final String MIME_TYPE_CEA608 = "application/cea-608";
    /**
     * Unknown Time Stamp.
     */
    public static final long UNKNOWN_TIME_US = -1;
    /**
     * Length value which is used to signal that an infinite length range is needed.
     */
    public static final int LENGTH_UNBOUNDED = -1;
    /**
     * Constant which is used to match appropriate track
     */
    public static final long MATCH_LONGEST_US = -2;
    /**
     * Scheme ID used to identify ntp date parsing in the DASH manifest.
     */
    public static final String SCHEME_ID_UTC_TIMING_ELEMENT_NTP = "urn:mpeg:dash:utc:ntp:2014";
    /**
     * The live edge latency for content with no value set.
     */
    public static final int LIVE_EDGE_LATENCY_MS_UNINFORMED = -1;
    /**
     * The default latency from the live edge.
     */
    public static final int DEFAULT_LIVE_EDGE_LATENCY_MS = 30_000;
    /**
     * PLAYER INTENTS SECTION START *
     */

    /**
     * The intent containing the content URL.
     */
    public static final String INTENT_URL = "INTENT_URL";
    /**
     * The intent containing some descriptive title for intent URL.
     */
    public static final String INTENT_TITLE = "INTENT_TITLE";
    /**
     * The intent containing the content type.
     */
    public static final String INTENT_CONTENT_TYPE = "INTENT_CONTENT_TYPE";
    /**
     * The intent containing Uri key/value pairs (String, String) which will be used as additional query parameters
     * when requesting manifests.
     */
    @Deprecated
    public static final String INTENT_QUERY_PARAMS_BUNDLE = "INTENT_QUERY_PARAMS_BUNDLE";
    /**
     * The intent containing Map<String,String> with Uri key/value pairs (String, String) which will be used as additional query parameters
     * when requesting manifests.
     */
    public static final String INTENT_CONTENT_QUERY_PARAMETERS = "INTENT_CONTENT_QUERY_PARAMETERS";
    /**
     * The intent containing Map<String,String> with Uri key/value pairs (String, String) which will be used as additional query parameters
     * when requesting segments.
     */
    public static final String INTENT_SEGMENT_QUERY_PARAMETERS = "INTENT_SEGMENT_QUERY_PARAMETERS";
    /**
     * The intent containing the user id.
     */
    public static final String INTENT_USER_ID = "INTENT_USER_ID";
    /**
     * The intent is the actual DRM configuration which needs to be used for protected content.
     */
    public static final String INTENT_DRM_CONFIGURATION = "INTENT_DRM_CONFIGURATION";
    /**
     * The intent is a NetworkConfiguration which will allow for customizing network parameters.
     */
    public static final String INTENT_NETWORK_CONFIGURATION = "INTENT_NETWORK_CONFIGURATION";
    /**
     * The intent is the Live Configuration which needs to be used.
     */
    public static final String INTENT_LIVE_CONFIGURATION = "INTENT_LIVE_CONFIGURATION";
    /**
     * The intent is the ABR Configuration which needs to be used.
     */
    public static final String INTENT_ABR_CONFIGURATION = "INTENT_ABR_CONFIGURATION";
    /**
     * The intent is the Buffer Configuration which will be used by the player.
     */
    public static final String INTENT_BUFFER_CONFIGURATION = "INTENT_BUFFER_CONFIGURATION";
    /**
     * The intent containing a list of key/value pair parameters (String, String) which will be used
     * as additional header parameters.
     *
     * @deprecated Use {@link #INTENT_CONTENT_PARAMETERS}.
     * @see SdkConsts#INTENT_CONTENT_QUERY_PARAMETERS
     */
    @Deprecated
    public static final String INTENT_HEADER_PARAMS_BUNDLE = "INTENT_HEADER_PARAMS_BUNDLE";
    /**
     * The intent containing Map<String,String> with key/value pairs (String, String) which will be used
     * as additional manifest request header parameters.
     */
    public static final String INTENT_CONTENT_PARAMETERS = "INTENT_CONTENT_PARAMETERS";
    /**
     * The intent containing Map<String,String> with key/value pairs (String, String) which will be used
     * as additional content request header parameters.
     */
    public static final String INTENT_SEGMENT_PARAMETERS = "INTENT_SEGMENT_PARAMETERS";
    /**
     * The intent that contains the download id.
     */
    public static final String INTENT_DOWNLOAD_ID = "INTENT_DOWNLOAD_ID";
    /**
     * The string that contains the download directory.
     */
    public static final String INTENT_DOWNLOAD_FOLDER = "INTENT_DOWNLOAD_FOLDER";
    /**
     * The intent which contains adverts data.
     */
    public static final String INTENT_ADVERTS_DATA = "INTENT_ADVERTS_DATA";
    /**
     * The intent which contains the thumbnails data which the player should load.
     */
    public static final String INTENT_THUMBNAILS_DATA = "com.branovex.thumbnail.data";
    /**
     * The analytics data
     */
    public static final String INTENT_ANALYTICS_DATA = "INTENT_ANALYTICS_DATA";
    /**
     * Analytics session type
     */
    public static final String INTENT_ANALYTICS_SESSION_TYPE = "INTENT_ANALYTICS_SESSION_TYPE";
    /**
     * The list of subtitles which are loaded or from startup. The intent key contatains an ArrayList<SubtitleBundle>
     */
    @Deprecated
    public static final String INTENT_SUBTITLE_BUNDLE_ARRAYLIST = "INTENT_SUBTITLE_BUNDLE_ARRAYLIST";

    /**
     * The key for a list of SidelodedTrack parameter which will be added to the player.
     * <p>
     * The list is passed as an ArrayList.
     */
    public static final String INTENT_SIDELOADED_TRACKS_ARRAYLIST = "INTENT_SIDELOADED_TRACKS_ARRAYLIST";
    /**
     * Intent which indicates if the tracks should start looping from the start.
     */
    public static final String INTENT_ENABLE_LOOPING = "INTENT_ENABLE_LOOPING";
    /**
     * Intent which contains information if tunneling should be enabled or disable.
     */
    public static final String INTENT_TUNNELING_ENABLED = "INTENT_TUNNELING_ENABLED";
    /**
     * Intent which tells the player to use a secondary display.
     */
    public static final String INTENT_SECONDARY_DISPLAY = "INTENT_SECONDARY_DISPLAY";

    /**
     * Intent which contains the start of the clipping.
     */
    public static final String INTENT_CLIPPING_START = "INTENT_CLIPPING_START";
    /**
     * Intent which contains the end of the clipping.
     */
    public static final String INTENT_CLIPPING_END = "INTENT_CLIPPING_END";
    /**
     * The HD content filter
     */
    public static final String INTENT_HD_CONTENT_FILTER = "INTENT_HD_CONTENT_FILTER";
    /**
     * The video size filter
     */
    public static final String INTENT_VIDEO_SIZE_FILTER = "INTENT_VIDEO_SIZE_FILTER";
    /**
     * The video codec filter.
     */
    public static final String INTENT_VIDEO_CODEC_FILTER = "INTENT_VIDEO_CODEC_FILTER";
    /**
     * The initial volume to use.
     */
    public static final String INTENT_AUDIO_VOLUME = "INTENT_AUDIO_VOLUME";
    /**
     * Flag which is used to indicate if video tracks should be merged into one
     */
    public static final String INTENT_MERGE_VIDEO_TRACKS = "INTENT_MERGE_VIDEO_TRACKS";

    /**
     * The constant which indicates that HD content is never allowed.
     */
    public static final int ALLOW_HD_NEVER = 0x20;

    /**
     * The constant which indicates that all types of content are allowed to be HD content.
     */
    public static final int ALLOW_HD_CLEAR_CONTENT = 0x2;

    /**
     * The constant which indicates that the secure media path is allowed to be used as the protection scheme.
     */
    public static final int ALLOW_HD_DRM_SECURE_MEDIA_PATH = 0x4;

    /**
     * The constant which indicates that the root of trust path is allowed to be used as the protection scheme.
     */
    public static final int ALLOW_HD_DRM_ROOT_OF_TRUST = 0x8;

    /**
     * The constant which indicates that the software protection of the streams is permitted to be HD.
     */
    public static final int ALLOW_HD_DRM_SOFTWARE = 0x10;

    /**
     * Constant which allows a secondary display if it is secure.
     */
    public static final int SECONDARY_DISPLAY_ALLOW_SECURE_DISPLAY = 0x4;

    /**
     * Constant which always allows a secondary display.
     */
    public static final int SECONDARY_DISPLAY_ALLOW_ALWAYS = 0x8;

    /**
     * Constant which allows a secondary display for unprotected content.
     */
    public static final int SECONDARY_DISPLAY_ALLOW_UNPROTECTED_CONTENT = 0x2;

    /**
     * Constant which never allows a secondary display.
     */
    public static final int SECONDARY_DISPLAY_NEVER = 0x1;

    /**
     * Constant used to tell the player to load Viisights data
     */
    public static final String INTENT_VIISIGHTS_DATA = "INTENT_VIISIGHTS_DATA";

    /**
     * The WIDEVINE UUID
     */
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /**
     * The PLAYREADY UUID
     */
    public static final UUID PLAYREADY_UUID = new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);

    /**
     * The default BUFFER configuration which will be used
     */
    public static BufferConfiguration DEFAULT_BUFFER_CONFIGURATION = new BufferConfiguration();
    /**
     * The default LIVE configuration which will be used on LIVE applications
     */
    public static final LiveConfiguration DEFAULT_LIVE_CONFIGURATION = new LiveConfiguration();

    /**
     * The default network configuration
     */
    public static final NetworkConfiguration DEFAULT_PLAYER_NETWORK_CONFIGURATION = new NetworkConfiguration();

    //
    // Player functionality support relevant section
    //
    public static final Point VIDEO_SIZE_FILTER_AUTO = new Point();
    /**
     * VIDEO_SIZE_FILTER_NONE sets both sides to Integer.MAX_VALUE, so every real width and height
     * is within the limit. VIDEO_SIZE_FILTER_AUTO is (0, 0), from the no-argument Point
     * constructor. Point fields are public and these instances are shared, so writing to x or y
     * changes the value for every reader. Multiplying x by y here overflows int, so any pixel-area
     * math must use long.
     */
    public static final Point VIDEO_SIZE_FILTER_NONE = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);

    /**
     * Accepts exactly the five CONTENT_TYPE values and throws IllegalArgumentException for
     * anything else. CONTENT_TYPE_UNKNOWN is 0xFFFFFFFF, which is -1 as an int, so -1 passes and
     * -2 throws. Case labels must be distinct compile-time constants, so a new content type needs
     * an unused value. It also has to be added here, to the message below and to the ContentType
     * IntDef.
     */
    public static void assertValidContentType(int contentType) {
        switch (contentType) {
            case CONTENT_TYPE_UNKNOWN:
            case CONTENT_TYPE_DASH:
            case CONTENT_TYPE_HLS:
            case CONTENT_TYPE_SMOOTHSTREAMING:
            case CONTENT_TYPE_MP4:
                return;
        }
        // This is reached only when no case matched, because every listed case falls through to
        // the single return.
        throw new IllegalArgumentException(
                "Unknown content type: '" + contentType + "'. Please use one of " +
                        "SdkConsts.CONTENT_TYPE_UNKNOWN, " +
                        "SdkConsts.CONTENT_TYPE_DASH, " +
                        "SdkConsts.CONTENT_TYPE_HLS, " +
                        "SdkConsts.CONTENT_TYPE_SMOOTHSTREAMING, " +
                        "or SdkConsts.CONTENT_TYPE_MP4");

    }
    /*****************************
     * Helpers                   *
     *****************************/

    /**
     * Returns a textual representation of the given track selection reason.
     *
     * @param selectionReason The selection reason.
     * @return A textual representation of the supplied reason.
     */
    @NonNull
    public static String selectionReasonToString(int selectionReason) {
        // The reasons are matched as bare integer literals, not named constants, so nothing here
        // tracks a renumbering elsewhere. Any value without a case, including a negative one,
        // gives "Custom[n]", so 7 returns "Custom[7]". The result is never null.
        switch (selectionReason) {

            case 0:
                return "Unspecified";
            case 3:
                return "Adaptive";
            case 1:
                return "Initial";
            case 2:
                return "Manual";
            case 4:
                return "Trick play";
            default:
                return "Custom[" + selectionReason + "]";
        }
    }

    /**
     * Returns a textual representation of the given track filter reason flags.
     *
     * @param reason A combination of {@link #FILTER_REASON_BLACKLISTED},
     *               {@link #FILTER_REASON_EXCEED_MAX_PIXELS},
     *               {@link #FILTER_REASON_HD_NOT_PERMITTED} and
     *               {@link #FILTER_REASON_NO_CODEC}.
     * @return A textual representation of the supplied reason.
     */
    @android.support.annotation.NonNull
    public static String filterReasonToString(int reason) {
        // The raw number always comes first, so 0 yields just "Reason [0]". Each flag is tested on
        // its own, so combined flags list every match. For example, 6 (2 | 4) gives "Reason [6]
        // [Blacklisted] [HD not permitted]". Tags are appended in the order of these checks (2, 8,
        // 4, 16), not in bit order. A bit outside the four flags, such as 1, shows only in the
        // number.
        String toString = "Reason [" + reason + "]";
        if ((reason & FILTER_REASON_BLACKLISTED) == FILTER_REASON_BLACKLISTED) {
            toString += " [Blacklisted]";
        }
        if ((reason & FILTER_REASON_EXCEED_MAX_PIXELS) == FILTER_REASON_EXCEED_MAX_PIXELS) {
            toString += " [Exceed max pixels]";
        }
        if ((reason & FILTER_REASON_HD_NOT_PERMITTED) == FILTER_REASON_HD_NOT_PERMITTED) {
            toString += " [HD not permitted]";
        }
        if ((reason & FILTER_REASON_NO_CODEC) == FILTER_REASON_NO_CODEC) {
            toString += " [No codec]";
        }
        return toString;
    }

    /**
     * Returns a textual representation of the given media type.
     *
     * @param rendererType The type. May be one of {@link SdkConsts#VIDEO}, {@link SdkConsts#AUDIO},
     *                     {@link SdkConsts#TEXT}, {@link SdkConsts#OTHER} or {@link SdkConsts#THUMBNAIL}.
     * @return A textual representation of the supplied type.
     */
    @android.support.annotation.NonNull
    public static String mediaTypeToString(int rendererType) {
        // The case labels must stay distinct compile-time constants, and VIDEO through THUMBNAIL
        // currently cover 0 to 4. An unmatched type, such as 9, gives "Custom[9]".
        switch (rendererType) {
            case AUDIO:
                return "Audio";
            case VIDEO:
                return "Video";
            case TEXT:
                return "Text";
            case THUMBNAIL:
                return "Thumbnail";
            case OTHER:
                return "Other";
            default:
                return "Custom[" + rendererType + "]";
        }
    }

    //
    // Annotations
    //

    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {
    }

    /**
     * Unlike ContentType, this annotation carries no IntDef. Lint therefore cannot restrict which
     * integers it accepts, and selectionReasonToString falls back to "Custom[n]" for unknown ones.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectionReason {
    }

    /**
     * Lists the same five values that assertValidContentType accepts. This annotation is checked
     * by lint at compile time, while the assert method is the runtime check. SOURCE retention
     * means it is gone after compilation and cannot be read by reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CONTENT_TYPE_UNKNOWN, CONTENT_TYPE_DASH, CONTENT_TYPE_HLS, CONTENT_TYPE_SMOOTHSTREAMING, CONTENT_TYPE_MP4})
    public @interface ContentType {
    }

    /**
     * Allows the same two values, 0 and 1, as VideoCodecFilter. Lint accepts either annotation for
     * any of those values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VIDEO_CODEC_FILTER_NONE, VIDEO_CODEC_FILTER_CAPS})
    public @interface DataType {
    }

    /**
     * Allows 0 (auto), 1 (enabled) and 2 (disabled). The IntDef lists them in a different order
     * than their numbers, which does not matter to lint.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FAST_BITRATE_SWITCHING_AUTO, FAST_BITRATE_SWITCHING_DISABLED, FAST_BITRATE_SWITCHING_ENABLED})
    public @interface FastBitrateSwitching {
    }

    /**
     * Dummy surface modes for the player.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DUMMY_SURFACE_AUTO, DUMMY_SURFACE_ENABLED, DUMMY_SURFACE_DISABLED})
    public @interface DummySurfaceMode {
    }

    /**
     * Auto.
     */
    public static final int DUMMY_SURFACE_AUTO = 0;
    /**
     * Dummy surface enabled.
     */
    public static final int DUMMY_SURFACE_ENABLED = 1;
    /**
     * Dummy surface disabled.
     */
    public static final int DUMMY_SURFACE_DISABLED = 2;

    /**
     * Fast BR switching auto.
     */
    public static final int FAST_BITRATE_SWITCHING_AUTO = 0;
    /**
     * Fast BR switching enabled.
     */
    public static final int FAST_BITRATE_SWITCHING_ENABLED = 1;
    /**
     * Fast BR switching disabled.
     */
    public static final int FAST_BITRATE_SWITCHING_DISABLED = 2;

    /**
     * The media types which are used by the Player.
     */
    public static final int VIDEO = 0;
    /**
     * The media type values are declared out of order but form the distinct set 0 to 4. A new type
     * must take an unused value, or the switch in mediaTypeToString no longer compiles.
     */
    public static final int TEXT = 2;
    public static final int AUDIO = 1;
    public static final int OTHER = 3;
    public static final int THUMBNAIL = 4;

    /**
     * The track selection is using video codec caps for track filtering.
     */
    public static final int VIDEO_CODEC_FILTER_CAPS = 1;
    /**
     * The track selection is not using video codec caps for track filtering.
     */
    public static final int VIDEO_CODEC_FILTER_NONE = 0;

    /**
     * Each filter reason is a single distinct bit (16, 4, 2, 8), so reasons can be OR-ed together
     * and decoded independently by filterReasonToString. Bit 1 is not one of them. A new reason
     * must take a free power of two, or its tag would match other reasons.
     */
    public static final int FILTER_REASON_NO_CODEC = 16;
    public static final int FILTER_REASON_HD_NOT_PERMITTED = 4;
    public static final int FILTER_REASON_BLACKLISTED = 2;
    public static final int FILTER_REASON_EXCEED_MAX_PIXELS = 8;

    /**
     * Ad is embedded in the stream.
     */
    public static final int AD_EMBEDDED = 0;

    /**
     * Ad is separate from the stream.
     */
    public static final int AD_SEPARATE = 1;

    /**
     * Ad position is preroll.
     */
    public static final int AD_POSITION_PREROLL = 0;
    /**
     * Ad position is midroll.
     */
    public static final int AD_POSITION_MIDROLL = 1;
    /**
     * Ad position is postroll.
     */
    public static final int AD_POSITION_POSTROLL = 2;

    /**
     * AD_EMBEDDED and AD_SEPARATE reuse 0 and 1, which are also AD_POSITION values. Only this
     * annotation lets lint catch a position passed where a type is expected.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({AD_EMBEDDED, AD_SEPARATE})
    public @interface AdType {
    }

    /**
     * Allows 0, 1 and 2. These overlap with AdType, so the two can be told apart only by the
     * annotation, not by the number.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({AD_POSITION_PREROLL, AD_POSITION_MIDROLL, AD_POSITION_POSTROLL})
    public @interface AdPosition {
    }

    /**
     * Allows the same values as DataType, 0 and 1.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VIDEO_CODEC_FILTER_CAPS, VIDEO_CODEC_FILTER_NONE})
    public @interface VideoCodecFilter {
    }

    /**
     * Session type OPEN.
     */
    public static final int ANALYTICS_SESSION_TYPE_OPEN = 0;

    /**
     * Session type PLAY.
     */
    public static final int ANALYTICS_SESSION_TYPE_PLAY = 1;

    /**
     * The order of IntDef and Retention does not matter. Like the other annotations here, this is
     * discarded after compilation.
     */
    @IntDef({ANALYTICS_SESSION_TYPE_OPEN, ANALYTICS_SESSION_TYPE_PLAY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnalyticsSessionType {
    }
}
