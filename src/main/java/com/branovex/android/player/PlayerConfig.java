/*
 * Collects the options for one playback session into final fields that are set only through the
 * nested Builder or read back from a Parcel. A Builder starts from a content URL, from another
 * config (buildUpon or fromConfig) or from a Bundle of string keys (fromBundle), is adjusted
 * through chained setters, and becomes a config in get. When no format was set, get asks
 * guessFormat to infer it from the URL and throws if that fails. A config travels two ways: save
 * and toBundle write the keys fromBundle reads, and writeToParcel writes fields in the exact order
 * the Parcel constructor reads them, so each pair must change together. Object fields such as the
 * Bundles, the Point and the track list move between a builder and its configs by reference, not
 * by copy.
 */
package com.branovex.android.player;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.player.models.SideloadedTrack;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the various playback options.
 * <p/>
 * The PlayerConfig can be serialized to a {@link Bundle} by using the {@link #toBundle()} or
 * {@link #save(Bundle)} methods. This can be used to pass the configuration as an Intent extra.
 * <p/>
 * You can create an instance of the PlayerConfig by using the {@link Builder}
 * available via {@link #buildUpon()}
 */
public class PlayerConfig implements Parcelable {

    /**
     * Log tag for the warnings raised when a URL's format can't be guessed and when parcelled
     * metadata isn't valid JSON.
     */
    private static final String TAG = "PlayerConfig";

    /**
     * Bundle key for the live flag, shared by save and Builder.fromBundle so a saved config
     * restores the same value.
     */
    public final static String INTENT_LIVE = "INTENT_LIVE";

    /**
     * Bundle key under which save stores the metadata as a JSON string and fromBundle parses it
     * back.
     */
    public final static String INTENT_METADATA = "INTENT_METADATA";

    /**
     * Bundle key for the threesixty flag, written by save and read by fromBundle.
     */
    public final static String INTENT_THREESIXTY = "INTENT_THREESIXTY";

    /**
     * The configuration's source URL.
     */
    public final static String INTENT_CONFIGURATION_URL = "INTENT_CONFIGURATION_URL";
    /**
     * You can tag the configuration with an <code>String</code> ID. You can interpret the ID as you
     * like.
     */
    public final static String INTENT_CONFIGURATION_ID = "INTENT_CONFIGURATION_ID";

    /**
     * Default analytics session type given to every Builder; fromBundle keeps it when the key is
     * absent.
     */
    final static int DEFAULT_ANALYTICS_TYPE = SdkConsts.ANALYTICS_SESSION_TYPE_OPEN;
    /**
     * Default group index the Builder uses for video, and also for audio and subtitle groups; used
     * only as a starting value and never checked against any track list here.
     */
    final static int DEFAULT_VIDEO_TRACK_GROUP_INDEX = -2;

    /**
     * The regex for Azure URLs that carry the format in the path
     */
    private static final Pattern AZURE_URL_PATTERN = Pattern.compile(".*manifest\\(format=([a-zA-z0-9-]+)\\)");
    /**
     * Start position copied from the Builder, which defaults to 0; save stores it under
     * INTENT_POSITION_TO_PLAY.
     */
    public final long positionUs;
    public final long clippingStartUs;
    public final long clippingEndUs;
    /**
     * Subtitle selection as a group index and a track index, starting at the shared -2 group
     * default and track -1 unless set.
     */
    public final int subtitlesTrackGroupIndex;
    public final int subtitlesTrackIndex;
    /**
     * Audio selection pair; the group starts at -2 and the track at 0, unlike the subtitle track's
     * -1.
     */
    public final int audioTrackGroupIndex;
    public final int audioTrackIndex;
    public final float volume;
    public final int videoTrackGroupIndex;
    public final AbrConfiguration abrConfiguration;
    public final BufferConfiguration bufferConfiguration;
    public final boolean mergeVideoTracks;
    public final int videoCodecFilter;
    /**
     * Stored as the same Point object the builder held, so a Point mutated after get() would
     * change this config too.
     */
    public final Point videoSizeFilter;
    @Nullable
    public final String downloadFolder;
    public final boolean enableTunneling;
    public final int analyticsSessionType;
    @Nullable
    public final String userID;
    @Nullable
    public final LiveConfiguration liveConfiguration;
    /**
     * The Builder starts this at SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION, so a config that
     * never had it set still carries that default.
     */
    @NonNull
    public final NetworkConfiguration networkConfiguration;
    @Nullable
    public final AdRequest adRequest;
    /**
     * The configuration's source URL.
     */
    @Nullable
    public final String configurationUrl;
    /**
     * You can tag the configuration with an <code>String</code> ID. You can interpret the ID as you
     * like.
     */
    @NonNull
    public final String id;
    /**
     * Through the Builder this is never null or empty, because contentUrl() rejects both before
     * get() can run.
     */
    @NonNull
    public final String contentUrl;
    /**
     * A config built with Builder.get never holds CONTENT_TYPE_UNKNOWN here, because get either
     * guesses a known type or throws.
     */
    public final int contentType;
    public final boolean autoPlay;
    public final boolean live;
    public final boolean threesixty;
    @Nullable
    public final String preferredTextLanguage;
    @Nullable
    public final String preferredAudioLanguage;
    /**
     * The Builder path stores a read-only view that is never null (an empty list when none were
     * given); the Parcel constructor stores the list read from the parcel instead.
     */
    @NonNull
    public final List<SideloadedTrack> sideloadedTracks;
    /**
     * Kept as a parsed JSONObject but carried as its toString() text in both the Bundle and the
     * Parcel forms.
     */
    @Nullable
    public final JSONObject metaData;
    @Nullable
    public final Bundle contentParameters;
    @Nullable
    public final Bundle segmentParameters;
    /**
     * After Builder.fromBundle this and the other three parameter Bundles are always non-null,
     * since fromBundle creates all four; the setters can still leave them null.
     */
    public final Bundle contentQueryParameters;
    @Nullable
    public final Bundle segmentQueryParameters;

    @Nullable
    public final DrmConfiguration drmConfiguration;

    /**
     * Copies every builder field as-is; only the sideloaded track list gets special handling, so
     * mutable objects remain shared with the builder.
     */
    private PlayerConfig(@NonNull Builder builder) {
        positionUs = builder.positionUs;
        clippingStartUs = builder.clippingStartUs;
        clippingEndUs = builder.clippingEndUs;
        subtitlesTrackGroupIndex = builder.subtitlesTrackGroupIndex;
        subtitlesTrackIndex = builder.subtitlesTrackIndex;
        audioTrackGroupIndex = builder.audioTrackGroupIndex;
        audioTrackIndex = builder.audioTrackIndex;
        volume = builder.volume;
        videoTrackGroupIndex = builder.videoTrackGroupIndex;
        abrConfiguration = builder.abrConfiguration;
        bufferConfiguration = builder.bufferConfiguration;
        mergeVideoTracks = builder.mergeVideoTracks;
        videoCodecFilter = builder.videoCodecFilter;
        videoSizeFilter = builder.videoSizeFilter;
        downloadFolder = builder.downloadFolder;
        enableTunneling = builder.enableTunneling;
        analyticsSessionType = builder.analyticsSessionType;
        userID = builder.userID;
        liveConfiguration = builder.liveConfiguration;
        networkConfiguration = builder.networkConfiguration;
        adRequest = builder.adRequest;
        configurationUrl = builder.configurationUrl;
        id = builder.id;
        contentUrl = builder.contentUrl;
        contentType = builder.contentType;
        autoPlay = builder.autoPlay;
        live = builder.live;
        threesixty = builder.threesixty;
        preferredTextLanguage = builder.preferredTextLanguage;
        preferredAudioLanguage = builder.preferredAudioLanguage;
        // A null builder list becomes a new empty list, so sideloadedTracks is never null on this
        // path.
        List<SideloadedTrack> list;
        if (builder.sideloadedTracks == null) {
            list = new ArrayList<>();
        } else {
            list = builder.sideloadedTracks;
        }
        // Collections.unmodifiableList wraps without copying, so a list later changed through the
        // caller's own reference still shows through this view.
        sideloadedTracks = Collections.unmodifiableList(list);
        metaData = builder.metaData;
        contentParameters = builder.contentParameters;
        segmentParameters = builder.segmentParameters;
        contentQueryParameters = builder.contentQueryParameters;
        segmentQueryParameters = builder.segmentQueryParameters;
        drmConfiguration = builder.drmConfiguration;
    }

    /**
     * This creates a {@link PlayerConfig} from a {@link Parcel}.
     *
     * @param source the parcel from where to read the data
     */
    protected PlayerConfig(Parcel source) {
        // Reads fields in exactly the order writeToParcel writes them; Parcel data carries no
        // keys, so a field added, removed or reordered in only one of the two methods shifts every
        // later read.
        positionUs = source.readLong();
        clippingStartUs = source.readLong();
        clippingEndUs = source.readLong();
        subtitlesTrackGroupIndex = source.readInt();
        subtitlesTrackIndex = source.readInt();
        audioTrackGroupIndex = source.readInt();
        audioTrackIndex = source.readInt();
        volume = source.readFloat();
        videoTrackGroupIndex = source.readInt();
        abrConfiguration = source.readParcelable(AbrConfiguration.class.getClassLoader());
        bufferConfiguration = source.readParcelable(BufferConfiguration.class.getClassLoader());
        // Booleans travel as ints, and any non-zero value reads back as true, matching the 1/0
        // that writeToParcel writes.
        mergeVideoTracks = source.readInt() != 0;
        videoCodecFilter = source.readInt();
        videoSizeFilter = source.readParcelable(Point.class.getClassLoader());
        downloadFolder = source.readString();
        enableTunneling = source.readInt() != 0;
        analyticsSessionType = source.readInt();
        userID = source.readString();
        liveConfiguration = source.readParcelable(LiveConfiguration.class.getClassLoader());
        networkConfiguration = source.readParcelable(NetworkConfiguration.class.getClassLoader());
        // The ad request is carried as its Bundle and rebuilt through AdRequest(Bundle); a null
        // Bundle means no ad request.
        Bundle ad = source.readParcelable(Bundle.class.getClassLoader());
        if (ad != null) {
            adRequest = new AdRequest(ad);
        } else {
            adRequest = null;
        }
        configurationUrl = source.readString();
        id = source.readString();
        contentUrl = source.readString();
        contentType = source.readInt();
        autoPlay = source.readInt() != 0;
        live = source.readInt() != 0;
        threesixty = source.readInt() != 0;
        preferredTextLanguage = source.readString();
        preferredAudioLanguage = source.readString();
        // Reads the list that writeList wrote, using SideloadedTrack's class loader to recreate
        // the elements.
        sideloadedTracks =  source.readArrayList(SideloadedTrack.class.getClassLoader());
        // Malformed metadata is only logged and leaves metaData null, so unparcelling never fails
        // on it; fromBundle throws IllegalArgumentException for the same input.
        JSONObject metaData = null;
        String jsonString = source.readString();
        if (jsonString != null) {
            try {
                metaData = new JSONObject(jsonString);
            } catch (JSONException e) {
                Log.w(TAG, "Exception reading metadata: " + e);
            }
        }
        this.metaData = metaData;
        contentParameters = source.readParcelable(Bundle.class.getClassLoader());
        segmentParameters = source.readParcelable(Bundle.class.getClassLoader());
        contentQueryParameters = source.readParcelable(Bundle.class.getClassLoader());
        segmentQueryParameters = source.readParcelable(Bundle.class.getClassLoader());
        drmConfiguration = source.readParcelable(DrmConfiguration.class.getClassLoader());
    }

    /**
     * Guess the correct format (i.e. DASH, HLS) by looking at the URL.
     *
     * @param url the URL to guess the format from
     * @return the identified format or -1 if the format can't be guessed
     */
    public static int guessFormat(@NonNull String url) {
        //important for short urls which not contain the format in the file name part
        if (url == null) {
            // The @NonNull annotation is not enforced at runtime, so null is rejected explicitly
            // here before Uri.parse sees it.
            throw new NullPointerException("NULL url not permitted!");
        }
        String lastSegment = Uri.parse(url).getLastPathSegment();
        if (lastSegment == null) {
            Log.w(TAG, "Unable to extract last path segment from " + url);
        } else {
            url = lastSegment;
        }
        // Lowercasing makes every suffix and pattern check below case-insensitive.
        url = url.toLowerCase();
        // Checks run in order and the first match wins; m3u8, mpd and manifest need no dot, so
        // "stream_m3u8" also counts as HLS.
        if (url.endsWith("m3u8")) {
            return SdkConsts.CONTENT_TYPE_HLS;
        } else if (url.endsWith("mpd")) {
            return SdkConsts.CONTENT_TYPE_DASH;
        } else if (url.endsWith("manifest")) {
            return SdkConsts.CONTENT_TYPE_SMOOTHSTREAMING;
        } else if (url.endsWith(".mp4") || url.endsWith(".mp3") || url.endsWith(".ismv") || url.endsWith(".aac") || url.endsWith(".piff") || url.endsWith(".webm")) {
            return SdkConsts.CONTENT_TYPE_MP4;
        } else {
            // Reached only when no suffix matched; matches() must cover the whole lowercased
            // segment, so it has to end with "manifest(format=...)", which the plain "manifest"
            // suffix check above can't catch.
            Matcher matcher = AZURE_URL_PATTERN.matcher(url);
            if (matcher.matches()) {
                // group(0) is the whole matched segment rather than the captured format, so
                // "manifest(format=mpd-x)" contains "mpd" and gives DASH, and a segment containing
                // neither mpd nor m3u8 falls through to unknown.
                String matchedSegment = matcher.group(0);
                if (matchedSegment.contains("mpd")) {
                    return SdkConsts.CONTENT_TYPE_DASH;
                } else if (matchedSegment.contains("m3u8")) {
                    return SdkConsts.CONTENT_TYPE_HLS;
                }
            }
        }
        // Reached from the unmatched-pattern branch too; the logged url is the lowercased segment,
        // not the caller's original string.
        Log.w(TAG, "Unable to guess format for URL: " + url + ". Please specify the content type explicitly.");
        return SdkConsts.CONTENT_TYPE_UNKNOWN;
    }

    /**
     * Serializes the {@link PlayerConfig} and adds all the values to the {@code bundle}.
     * <p>
     * You can create a {@link PlayerConfig} from a {@link Bundle} by using
     * {@link Builder#fromBundle(Bundle)}
     *
     * @param bundle the {@link Bundle} to serialize the {@link PlayerConfig} to
     * @throws NullPointerException if {@code bundle} is
     *                              null
     */
    public void save(@NonNull Bundle bundle) {
        // Keys written here are the ones Builder.fromBundle reads, so a renamed key must change in
        // both places or the value silently falls back to the builder default.
        if (bundle == null) {
            throw new NullPointerException("null Bundle not permitted");
        }
        // Null values are still stored, and fromBundle's typeCheck treats null as missing; a saved
        // null liveConfiguration, for example, comes back as SdkConsts.DEFAULT_LIVE_CONFIGURATION.
        bundle.putString("INTENT_URL", contentUrl);
        bundle.putLong("INTENT_POSITION_TO_PLAY", positionUs);
        bundle.putLong("INTENT_CLIPPING_START", clippingStartUs);
        bundle.putLong("INTENT_CLIPPING_END", clippingEndUs);
        bundle.putInt("INTENT_AUDIO_TRACK_GROUP_IDX", audioTrackGroupIndex);
        bundle.putInt("INTENT_AUDIO_TRACK_IDX", audioTrackIndex);
        bundle.putInt("INTENT_SUBTITLE_TRACK_GROUP_IDX", subtitlesTrackGroupIndex);
        bundle.putInt("INTENT_SUBTITLE_TRACK_IDX", subtitlesTrackIndex);
        bundle.putBoolean("INTENT_START_PLAYING", autoPlay);
        bundle.putInt("INTENT_CONTENT_TYPE", contentType);
        bundle.putFloat("INTENT_AUDIO_VOLUME", volume);
        bundle.putParcelable("INTENT_DRM_CONFIGURATION", drmConfiguration);
        bundle.putInt("INTENT_VIDEO_TRACK_GROUP_IDX", videoTrackGroupIndex);
        bundle.putParcelable("INTENT_ABR_CONFIGURATION", abrConfiguration);
        bundle.putString("INTENT_PREFERRED_AUDIO_LANGUAGE", preferredAudioLanguage);
        bundle.putString("INTENT_PREFERRED_TEXT_LANGUAGE", preferredTextLanguage);
        bundle.putString("INTENT_DOWNLOAD_FOLDER", downloadFolder);
        bundle.putBoolean("INTENT_TUNNELING_ENABLED", enableTunneling);
        bundle.putInt("INTENT_VIDEO_CODEC_FILTER", videoCodecFilter);
        bundle.putParcelable("INTENT_VIDEO_SIZE_FILTER", videoSizeFilter);
        bundle.putInt("INTENT_ANALYTICS_SESSION_TYPE", analyticsSessionType);
        bundle.putParcelable("INTENT_BUFFER_CONFIGURATION", bufferConfiguration);
        bundle.putString("INTENT_USER_ID", userID);
        bundle.putParcelable("INTENT_LIVE_CONFIGURATION", liveConfiguration);
        bundle.putParcelable("INTENT_NETWORK_CONFIGURATION", networkConfiguration);
        // The ad request is stored as its own Bundle, which fromBundle turns back into an
        // AdRequest.
        bundle.putParcelable("INTENT_ADVERTS_DATA", adRequest != null ? adRequest.getBundle() : null);
        bundle.putBoolean("INTENT_MERGE_VIDEO_TRACKS", mergeVideoTracks);
        bundle.putString(INTENT_CONFIGURATION_URL, configurationUrl);
        bundle.putString(INTENT_CONFIGURATION_ID, id);
        bundle.putBoolean(INTENT_LIVE, live);
        bundle.putBoolean(INTENT_THREESIXTY, threesixty);
        // putParcelableArrayList needs an ArrayList, so the read-only track list is copied into a
        // new one; fromBundle reads it back under the same key.
        bundle.putParcelableArrayList("INTENT_SIDELOADED_TRACKS_ARRAYLIST", new ArrayList<Parcelable>(sideloadedTracks));
        // These four Bundles are read back by fromBundle after the legacy header and query Bundles
        // are merged in, so saved values override legacy ones with the same key.
        bundle.putBundle("INTENT_CONTENT_PARAMETERS", contentParameters);
        bundle.putBundle("INTENT_SEGMENT_PARAMETERS", segmentParameters);
        bundle.putBundle("INTENT_CONTENT_QUERY_PARAMETERS", contentQueryParameters);
        bundle.putBundle("INTENT_SEGMENT_QUERY_PARAMETERS", segmentQueryParameters);
        // Metadata goes in as JSON text; fromBundle throws IllegalArgumentException if that text
        // can't be parsed back.
        bundle.putString(INTENT_METADATA, metaData != null ? metaData.toString() : null);
    }

    /**
     * Converts this configuration to a {@link Bundle}
     * <p>
     * You can create a {@link PlayerConfig} from a {@link Bundle} by using
     * {@link Builder#fromBundle(Bundle)}
     *
     * @return the new {@link Bundle} for this configuration
     */
    public Bundle toBundle() {
        // Convenience over save with a fresh Bundle, so no keys from any other source are mixed
        // in.
        Bundle bundle = new Bundle();
        save(bundle);
        return bundle;
    }

    /**
     * Allows you to build a new {@link PlayerConfig} using this {@link PlayerConfig}
     * as source
     *
     * @return a new builder with the values from the current {@link PlayerConfig}
     */
    public Builder buildUpon() {
        // The new builder copies field references through fromConfig, so Bundles, the Point and
        // the track list are shared with this config until replaced.
        return new Builder(this);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled data holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor field for field, since the reader depends only on
        // position.
        dest.writeLong(positionUs);
        dest.writeLong(clippingStartUs);
        dest.writeLong(clippingEndUs);
        dest.writeInt(subtitlesTrackGroupIndex);
        dest.writeInt(subtitlesTrackIndex);
        dest.writeInt(audioTrackGroupIndex);
        dest.writeInt(audioTrackIndex);
        dest.writeFloat(volume);
        dest.writeInt(videoTrackGroupIndex);
        dest.writeParcelable(abrConfiguration, flags);
        dest.writeParcelable(bufferConfiguration, flags);
        // Booleans are written as 1 or 0 because they are read back with readInt() != 0.
        dest.writeInt(mergeVideoTracks ? 1 : 0);
        dest.writeInt(videoCodecFilter);
        dest.writeParcelable(videoSizeFilter, flags);
        dest.writeString(downloadFolder);
        dest.writeInt(enableTunneling ? 1 : 0);
        dest.writeInt(analyticsSessionType);
        dest.writeString(userID);
        dest.writeParcelable(liveConfiguration, flags);
        dest.writeParcelable(networkConfiguration, flags);
        // A null ad request is written as a null Parcelable, which the Parcel constructor turns
        // back into a null adRequest.
        dest.writeParcelable(adRequest != null ? adRequest.getBundle() : null, flags);
        dest.writeString(configurationUrl);
        dest.writeString(id);
        dest.writeString(contentUrl);
        dest.writeInt(contentType);
        dest.writeInt(autoPlay ? 1 : 0);
        dest.writeInt(live ? 1 : 0);
        dest.writeInt(threesixty ? 1 : 0);
        dest.writeString(preferredTextLanguage);
        dest.writeString(preferredAudioLanguage);
        // Written with writeList, so the Parcel constructor must read it with readArrayList at
        // this same position.
        dest.writeList(sideloadedTracks);
        // Metadata is written as JSON text; invalid text on the reading side leaves metaData null.
        dest.writeString(metaData != null ? metaData.toString() : null);
        dest.writeParcelable(contentParameters, flags);
        dest.writeParcelable(segmentParameters, flags);
        dest.writeParcelable(contentQueryParameters, flags);
        dest.writeParcelable(segmentQueryParameters, flags);
        dest.writeParcelable(drmConfiguration, flags);
    }

    /**
     * Parcelable entry point that Android uses to rebuild configs, handing each Parcel to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<PlayerConfig> CREATOR = new Parcelable.Creator<PlayerConfig>() {
        @Override
        public PlayerConfig createFromParcel(Parcel source) {
            return new PlayerConfig(source);
        }

        @Override
        public PlayerConfig[] newArray(int size) {
            return new PlayerConfig[size];
        }
    };

    /**
     * A builder to create instances of the {@link PlayerConfig}. You can set up the
     * {@link PlayerConfig} using Builder methods.
     * <p>
     * For example:
     * <pre>
     * PlayerConfig config = new PlayerConfig.Builder(url).autoPlay(true).positionUs(1000).get();
     * </pre>
     */
    public static final class Builder {
        /**
         * These initial values are the defaults every constructor starts from; fromBundle keeps
         * them for absent keys, while fromConfig overwrites all of them.
         */
        private long positionUs = 0;
        /**
         * Both clipping bounds start at the same value and are passed through unchanged by get(),
         * save and fromBundle unless set.
         */
        private long clippingStartUs = -9223372036854775807L;
        private long clippingEndUs = -9223372036854775807L;
        private int subtitlesTrackGroupIndex = PlayerConfig.DEFAULT_VIDEO_TRACK_GROUP_INDEX;
        private int subtitlesTrackIndex = -1;
        private int audioTrackGroupIndex = PlayerConfig.DEFAULT_VIDEO_TRACK_GROUP_INDEX;
        /**
         * The audio track starts at 0 while the subtitle track starts at -1, though both groups
         * share the -2 default.
         */
        private int audioTrackIndex = 0;
        private int videoTrackGroupIndex = PlayerConfig.DEFAULT_VIDEO_TRACK_GROUP_INDEX;
        /**
         * Codec filter, size filter and merge flag take their defaults from PlayerSDK static
         * values when a builder is created.
         */
        private int videoCodecFilter = PlayerSDK.VIDEO_CODEC_FILTER;
        /**
         * Left as CONTENT_TYPE_UNKNOWN, this makes get() call guessFormat on the content URL.
         */
        private int contentType = SdkConsts.CONTENT_TYPE_UNKNOWN;
        private int analyticsSessionType = DEFAULT_ANALYTICS_TYPE;
        /**
         * Volume starts at 1 and no setter or reader here checks its range.
         */
        private float volume = 1;
        /**
         * ABR, DRM and ad settings start null, while buffer, live and network start from SdkConsts
         * defaults.
         */
        private AbrConfiguration abrConfiguration;
        private BufferConfiguration bufferConfiguration = SdkConsts.DEFAULT_BUFFER_CONFIGURATION;
        private LiveConfiguration liveConfiguration = SdkConsts.DEFAULT_LIVE_CONFIGURATION;
        private NetworkConfiguration networkConfiguration = SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION;
        private DrmConfiguration drmConfiguration;
        private AdRequest adRequest;
        private Point videoSizeFilter = PlayerSDK.VIDEO_SIZE_FILTER;
        private String downloadFolder;
        private String userID;
        private String configurationUrl;
        private String id;
        private String contentUrl;
        private String preferredTextLanguage;
        private String preferredAudioLanguage;
        private boolean mergeVideoTracks = PlayerSDK.MERGE_VIDEO_TRACKS;
        private boolean enableTunneling = false;
        private boolean autoPlay = true;
        private boolean live = false;
        private boolean threesixty = false;
        private Bundle contentParameters;
        private Bundle segmentParameters;
        private Bundle contentQueryParameters;
        private Bundle segmentQueryParameters;
        /**
         * Stays null unless set; the PlayerConfig constructor replaces null with an empty list.
         */
        private List<SideloadedTrack> sideloadedTracks;
        private JSONObject metaData;

        /**
         * Create a new {@link Builder} with a {@link Bundle} (see
         * {@link #fromBundle(Bundle)} for details)
         *
         * @param bundle   the bundle from which the builder gets the parameters
         */
        public Builder(@NonNull Bundle bundle) {
            // All values come from the Bundle, so a Bundle without a usable INTENT_URL makes this
            // constructor throw.
            fromBundle(bundle);
        }

        /**
         * Create a new {@link Builder} with a {@link PlayerConfig} (see
         * {@link #fromConfig(PlayerConfig)} for details)
         *
         * @param config the configuration from which the builder gets the parameters
         */
        public Builder(@NonNull PlayerConfig config) {
            fromConfig(config);
        }

        /**
         * Create a new {@link Builder} with a single URL for the content.
         * The content format type (i.e. DASH vs HLS) is guessed from the URL
         * unless it is set explicitly
         *
         * @param contentUrl the url of the content
         */
        public Builder(@NonNull String contentUrl) {
            // Only the URL is set and contentType stays unknown, so get() will try to guess the
            // format from this URL.
            contentUrl(contentUrl);
        }

        // Returns the default for a missing value, the value itself if it has the expected type,
        // and throws otherwise.
        private static Object typeCheck(@Nullable Object val, @NonNull Class<?> clazz, @Nullable Object defValue, @NonNull String error) throws IllegalArgumentException {
            // A null value means the key is absent and the default is returned; a value of another
            // type throws, so an Integer stored under a key that expects a Long throws
            // IllegalArgumentException even though the number would fit.
            if (val == null) {
                return defValue;
            } else {
                if (!clazz.isAssignableFrom(val.getClass())) {
                    throw new IllegalArgumentException(error);
                }
                return val;
            }
        }

        /**
         * Allows to configure the {@link Builder} using the settings from a {@link Bundle}. The bundle
         * will be checked for the presence of a {@code INTENT_URL} extra. This key is case
         * sensitive! If it is not found, a {@link NullPointerException} will be thrown. You
         * must provide a String for this.
         * <p>
         * Used with {@code Intent}s:
         * <pre>
         * PlayerConfig config = new Builder(getIntent().getExtras()).get();
         * </pre>
         * <p>
         * Used with a {@link PlayerConfig#toBundle()} bundle.
         * <pre>
         * Bundle b = config.toBundle();
         * PlayerConfig copy = new Builder(b).get();
         * </pre>
         *
         * @param bundle the {@link Bundle} from which to get the values
         * @return this builder
         * @throws NullPointerException     if the URL or a sideloaded subtitle's URL or mime type is missing
         * @throws IllegalArgumentException if a value is not of the correct type
         */
        public Builder fromBundle(@NonNull Bundle bundle) {
            // The URL is checked before any field is assigned, so a Bundle without it fails
            // without changing the builder.
            if (bundle == null) {
                throw new NullPointerException("Null Bundle not permitted!");
            }
            String url = (String) typeCheck(bundle.get("INTENT_URL"), String.class, null,
                    "Expected a String for the value of INTENT_URL");
            if (url == null) {
                throw new NullPointerException(
                        "No URL specified. Use SdkConsts.INTENT_URL to inject the playback URL");
            }
            //now assign
            autoPlay = (Boolean) typeCheck(
                    bundle.get("INTENT_START_PLAYING"), Boolean.class, autoPlay,
                    "Expected a Boolean for the value of INTENT_START_PLAYING");
            // Each key defaults to the builder's current value, so absent keys keep whatever was
            // set before, such as constructor defaults or earlier setter calls.
            drmConfiguration = (DrmConfiguration) typeCheck(
                    bundle.get("INTENT_DRM_CONFIGURATION"), DrmConfiguration.class, drmConfiguration,
                    "Expected a DrmConfiguration for the value of INTENT_DRM_CONFIGURATION");
            // The cast unboxes the Long; a present value of any other type has already thrown
            // inside typeCheck.
            positionUs = (Long) typeCheck(
                    bundle.get("INTENT_POSITION_TO_PLAY"), Long.class, positionUs,
                    "Expected a Long for the value of INTENT_POSITION_TO_PLAY");
            clippingStartUs = (Long) typeCheck(
                    bundle.get("INTENT_CLIPPING_START"), Long.class, clippingStartUs,
                    "Expected a Long for the value of INTENT_CLIPPING_START");
            clippingEndUs = (Long) typeCheck(
                    bundle.get("INTENT_CLIPPING_END"), Long.class, clippingEndUs,
                    "Expected a Long for the value of INTENT_CLIPPING_END");
            audioTrackGroupIndex = (Integer) typeCheck(bundle.get("INTENT_AUDIO_TRACK_GROUP_IDX"), Integer.class, audioTrackGroupIndex,
                    "Expected a int for the value of INTENT_AUDIO_TRACK_GROUP_IDX");
            audioTrackIndex = (Integer) typeCheck(bundle.get("INTENT_AUDIO_TRACK_IDX"), Integer.class, audioTrackIndex,
                    "Expected a int for the value of INTENT_AUDIO_TRACK_IDX");
            subtitlesTrackGroupIndex = (Integer) typeCheck(bundle.get("INTENT_SUBTITLE_TRACK_GROUP_IDX"), Integer.class, subtitlesTrackGroupIndex,
                    "Expected a int for the value of INTENT_SUBTITLE_TRACK_GROUP_IDX");
            subtitlesTrackIndex = (Integer) typeCheck(bundle.get("INTENT_SUBTITLE_TRACK_IDX"), Integer.class, subtitlesTrackIndex,
                    "Expected a int for the value of INTENT_SUBTITLE_TRACK_IDX");
            volume = (Float) typeCheck(bundle.get("INTENT_AUDIO_VOLUME"), Float.class, volume,
                    "Expected a float for the value of INTENT_AUDIO_VOLUME");
            videoTrackGroupIndex = (Integer) typeCheck(bundle.get("INTENT_VIDEO_TRACK_GROUP_IDX"), Integer.class, videoTrackGroupIndex,
                    "Expected a int for the value of INTENT_VIDEO_TRACK_GROUP_IDX");
            abrConfiguration = (AbrConfiguration) typeCheck(
                    bundle.get("INTENT_ABR_CONFIGURATION"), AbrConfiguration.class, abrConfiguration,
                    "Expected an AbrConfiguration for the value of INTENT_ABR_CONFIGURATION");
            mergeVideoTracks = (Boolean) typeCheck(
                    bundle.get("INTENT_MERGE_VIDEO_TRACKS"), Boolean.class, mergeVideoTracks,
                    "Expected a boolean for the value of INTENT_MERGE_VIDEO_TRACKS");
            videoCodecFilter = (Integer) typeCheck(
                    bundle.get("INTENT_VIDEO_CODEC_FILTER"), Integer.class, videoCodecFilter,
                    "Expected a int for the value of INTENT_VIDEO_CODEC_FILTER");
            videoSizeFilter = (Point) typeCheck(
                    bundle.get("INTENT_VIDEO_SIZE_FILTER"), Point.class, videoSizeFilter,
                    "Expected a Point for the value of INTENT_VIDEO_SIZE_FILTER");
            enableTunneling = (Boolean) typeCheck(
                    bundle.get("INTENT_TUNNELING_ENABLED"), Boolean.class, enableTunneling,
                    "Expected a boolean for the value of INTENT_TUNNELING_ENABLED");
            contentType = (Integer) typeCheck(
                    bundle.get("INTENT_CONTENT_TYPE"), Integer.class, contentType,
                    "Expected a int for the value of INTENT_CONTENT_TYPE");
            // The content type read (or kept) is passed to SdkConsts.assertValidContentType before
            // any further keys are read.
            SdkConsts.assertValidContentType(contentType);
            preferredAudioLanguage =
                    (String) typeCheck(bundle.get("INTENT_PREFERRED_AUDIO_LANGUAGE"), String.class, preferredAudioLanguage,
                            "Expected a String for the value of INTENT_PREFERRED_AUDIO_LANGUAGE");
            preferredTextLanguage =
                    (String) typeCheck(bundle.get("INTENT_PREFERRED_TEXT_LANGUAGE"), String.class, preferredTextLanguage,
                            "Expected a String for the value of INTENT_PREFERRED_TEXT_LANGUAGE");
            bufferConfiguration = (BufferConfiguration) typeCheck(
                    bundle.get("INTENT_BUFFER_CONFIGURATION"),
                    BufferConfiguration.class, bufferConfiguration,
                    "Expected a BufferConfiguration for the value of INTENT_BUFFER_CONFIGURATION");
            userID = (String) typeCheck(
                    bundle.get("INTENT_USER_ID"), String.class, userID,
                    "Expected a String for the value of INTENT_USER_ID");
            liveConfiguration = (LiveConfiguration) typeCheck(
                    bundle.get("INTENT_LIVE_CONFIGURATION"),
                    LiveConfiguration.class, liveConfiguration,
                    "Expected a LiveConfiguration for the value of INTENT_LIVE_CONFIGURATION");
            networkConfiguration = (NetworkConfiguration) typeCheck(
                    bundle.get("INTENT_NETWORK_CONFIGURATION"),
                    NetworkConfiguration.class, networkConfiguration,
                    "Expected a NetworkConfiguration for the value of INTENT_NETWORK_CONFIGURATION");
            // Defaults to null rather than the current value, and only a present Bundle replaces
            // adRequest, so an absent key keeps an ad request set earlier.
            Bundle advertsData = (Bundle) typeCheck(
                    bundle.get("INTENT_ADVERTS_DATA"), Bundle.class, null,
                    "Expected a Bundle for the value of INTENT_ADVERTS_DATA");
            if (advertsData != null) {
                this.adRequest = new AdRequest(advertsData);
            }
            downloadFolder = (String) typeCheck(
                    bundle.get("INTENT_DOWNLOAD_FOLDER"), String.class, downloadFolder,
                    "Expected a String for the value of INTENT_DOWNLOAD_FOLDER");
            analyticsSessionType = (Integer) typeCheck(
                    bundle.get("INTENT_ANALYTICS_SESSION_TYPE"), Integer.class, analyticsSessionType,
                    "Expected a int for the value of INTENT_ANALYTICS_SESSION_TYPE");

            configurationUrl = (String) typeCheck(
                    bundle.get(INTENT_CONFIGURATION_URL), String.class, configurationUrl,
                    "Expected a String for the value of INTENT_CONFIGURATION_URL");
            id = (String) typeCheck(
                    bundle.get(INTENT_CONFIGURATION_ID), String.class, id,
                    "Expected a String for the value of INTENT_CONFIGURATION_ID");
            // The URL is read again and passed through contentUrl(), which rejects an empty string
            // with NullPointerException even though the earlier null check let it through.
            contentUrl((String) typeCheck(
                    bundle.get("INTENT_URL"), String.class, contentUrl,
                    "Expected a String for the value of INTENT_URL"));
            live = (Boolean) typeCheck(
                    bundle.get(INTENT_LIVE), Boolean.class, live,
                    "Expected a boolean for the value of INTENT_LIVE");
            threesixty = (Boolean) typeCheck(
                    bundle.get(INTENT_THREESIXTY), Boolean.class, threesixty,
                    "Expected a boolean for the value of INTENT_THREESIXTY");
            // The track list is rebuilt from scratch in the order legacy subtitles, sideloaded
            // tracks, thumbnail track, and it replaces any tracks set earlier instead of merging
            // with them.
            List<SideloadedTrack> sideloadedTrackList = new ArrayList<>();
            // Legacy subtitle bundles are converted to sideloaded tracks
            Collection<Bundle> oldSubtitles = (Collection<Bundle>) typeCheck(
                    bundle.get("INTENT_SUBTITLE_BUNDLE_ARRAYLIST"),
                    ArrayList.class, Collections.emptyList(),
                    "Expected an ArrayList of Bundle for the value of"
                            + " INTENT_SUBTITLE_BUNDLE_ARRAYLIST");
            // Each legacy subtitle Bundle becomes a subtitle track; its URL and mime type are
            // required, while language and name may be null.
            for (Bundle oldSubtitleBundle : oldSubtitles) {
                String subtitleUrl = (String) typeCheck(oldSubtitleBundle.get("INTENT_SUBTITLE_URL"), String.class, null, "Expected a String for the value of INTENT_SUBTITLE_URL");
                String mimeType = (String) typeCheck(oldSubtitleBundle.get("INTENT_SUBTITLE_MIME_TYPE"), String.class, null, "Expected a String for the value of INTENT_SUBTITLE_MIME_TYPE");
                String language = (String) typeCheck(oldSubtitleBundle.get("INTENT_SUBTITLE_LANGUAGE"), String.class, null, "Expected a String for the value of INTENT_SUBTITLE_LANGUAGE");
                String name = (String) typeCheck(oldSubtitleBundle.get("INTENT_SUBTITLE_NAME"), String.class, null, "Expected a String for the value of INTENT_SUBTITLE_NAME");
                if (subtitleUrl == null) {
                    throw new NullPointerException("null subtitle URL not permitted!");
                }
                if (mimeType == null) {
                    throw new NullPointerException("null subtitle mime type not permitted!");
                }
                // The legacy name becomes the track label.
                sideloadedTrackList.add(new SideloadedTrack.SubtitleBuilder()
                                                .label(name).mimeType(mimeType).url(subtitleUrl).language(language).get());
            }
            // Tracks saved by save under this key are appended after any converted legacy
            // subtitles.
            ArrayList<SideloadedTrack> sset = (ArrayList<SideloadedTrack>) typeCheck(bundle.get("INTENT_SIDELOADED_TRACKS_ARRAYLIST"), ArrayList.class, null,
                                                                                  "Expected an ArrayList of SideloadedTrack for the value of INTENT_SIDELOADED_TRACKS_ARRAYLIST");
            if (sset != null) {
                sideloadedTrackList.addAll(sset);
            }
            // A thumbnail description under this key is turned into one thumbnail track and
            // appended last.
            ThumbnailDataTrack tdt = (ThumbnailDataTrack) typeCheck(bundle.get("com.branovex.thumbnail.data"), ThumbnailDataTrack.class, null,
                                                                    "Expected a ThumbnailDataTrack for the value of SdkConsts.INTENT_THUMBNAILS_DATA");
            if (tdt != null) {
                sideloadedTrackList.add(new SideloadedTrack.ThumbnailBuilder().gridWidth(tdt.getGridWidth()).gridHeight(tdt.getGridHeight()).url(tdt.getUrl()).intervalMs(tdt.getTimeMs()).get());
            }
            // Stored as a new list, so later changes to the working list or the Bundle's list
            // don't reach the builder.
            sideloadedTracks = new ArrayList<>(sideloadedTrackList);
            // Absent metadata keeps the builder's current metaData; present but unparseable
            // metadata throws IllegalArgumentException.
            String metaDataString = (String) typeCheck(bundle.get(INTENT_METADATA), String.class, null,
                                                                         "Expected a stringified JSON for the value of INTENT_METADATA");
            if (metaDataString != null) {
                try {
                    metaData = new JSONObject(metaDataString);
                } catch (JSONException e) {
                    throw new IllegalArgumentException(
                            "Invalid JSON Object for key INTENT_METADATA: " + metaDataString);
                }
            }

            // All four parameter Bundles are created fresh on every call, so values set earlier
            // through the setters are dropped.
            contentParameters = new Bundle();
            segmentParameters = new Bundle();
            contentQueryParameters = new Bundle();
            segmentQueryParameters = new Bundle();

            // Legacy query and header Bundles default to Bundle.EMPTY so the putAll calls below
            // need no null checks.
            Bundle query = (Bundle) typeCheck(
                    bundle.get("INTENT_QUERY_PARAMS_BUNDLE"), Bundle.class, Bundle.EMPTY,
                    "Expected a Bundle for the value of INTENT_QUERY_PARAMS_BUNDLE");
            Bundle header =
                    (Bundle) typeCheck(bundle.get("INTENT_HEADER_PARAMS_BUNDLE"), Bundle.class, Bundle.EMPTY,
                            "Expected a Bundle for the value of INTENT_HEADER_PARAMS_BUNDLE");

            // Legacy headers go into both content and segment parameters, and legacy query values
            // into both query Bundles.
            contentParameters.putAll(header);
            segmentParameters.putAll(header);
            contentQueryParameters.putAll(query);
            segmentQueryParameters.putAll(query);

            // The specific Bundles are merged after the legacy ones, and putAll overwrites keys,
            // so for header "A"=1 and content "A"=2 the content parameters end with A=2 while the
            // segment parameters keep A=1.
            contentParameters.putAll((Bundle) typeCheck(
                    bundle.get("INTENT_CONTENT_PARAMETERS"), Bundle.class, Bundle.EMPTY,
                    "Expected a Bundle for the value of INTENT_CONTENT_PARAMETERS"));
            segmentParameters.putAll((Bundle) typeCheck(
                    bundle.get("INTENT_SEGMENT_PARAMETERS"), Bundle.class, Bundle.EMPTY,
                    "Expected a Bundle for the value of INTENT_SEGMENT_PARAMETERS"));

            contentQueryParameters.putAll((Bundle) typeCheck(
                    bundle.get("INTENT_CONTENT_QUERY_PARAMETERS"), Bundle.class, Bundle.EMPTY,
                    "Expected a Bundle for the value of INTENT_CONTENT_QUERY_PARAMETERS"));
            segmentQueryParameters.putAll((Bundle) typeCheck(
                    bundle.get("INTENT_SEGMENT_QUERY_PARAMETERS"), Bundle.class, Bundle.EMPTY,
                    "Expected a Bundle for the value of INTENT_SEGMENT_QUERY_PARAMETERS"));

            return this;
        }

        /**
         * Allows to configure the {@link Builder} using a {@link PlayerConfig}. Convenience method
         *
         * @param config the {@link PlayerConfig} from which to get the values
         * @return this builder
         */
        public Builder fromConfig(@NonNull PlayerConfig config) {
            // Unlike fromBundle, every field is overwritten, including ones the caller set earlier
            // on this builder.
            if (config == null) {
                throw new NullPointerException("Null PlayerConfig not permitted!");
            }
            //now assign
            positionUs = config.positionUs;
            clippingStartUs = config.clippingStartUs;
            clippingEndUs = config.clippingEndUs;
            subtitlesTrackGroupIndex = config.subtitlesTrackGroupIndex;
            subtitlesTrackIndex = config.subtitlesTrackIndex;
            audioTrackGroupIndex = config.audioTrackGroupIndex;
            audioTrackIndex = config.audioTrackIndex;
            volume = config.volume;
            videoTrackGroupIndex = config.videoTrackGroupIndex;
            abrConfiguration = config.abrConfiguration;
            bufferConfiguration = config.bufferConfiguration;
            mergeVideoTracks = config.mergeVideoTracks;
            videoCodecFilter = config.videoCodecFilter;
            videoSizeFilter = config.videoSizeFilter;
            downloadFolder = config.downloadFolder;
            enableTunneling = config.enableTunneling;
            analyticsSessionType = config.analyticsSessionType;
            userID = config.userID;
            liveConfiguration = config.liveConfiguration;
            networkConfiguration = config.networkConfiguration;
            adRequest = config.adRequest;
            configurationUrl = config.configurationUrl;
            id = config.id;
            contentUrl = config.contentUrl;
            contentType = config.contentType;
            autoPlay = config.autoPlay;
            live = config.live;
            threesixty = config.threesixty;
            preferredTextLanguage = config.preferredTextLanguage;
            preferredAudioLanguage = config.preferredAudioLanguage;
            // Takes the config's read-only list as-is; get() wraps it again, so the list can't be
            // changed through the builder's field, only replaced.
            sideloadedTracks = config.sideloadedTracks;
            metaData = config.metaData;
            // Parameter Bundles are shared, not copied, so changing one through the new config
            // also changes the source config.
            contentParameters = config.contentParameters;
            segmentParameters = config.segmentParameters;
            contentQueryParameters = config.contentQueryParameters;
            segmentQueryParameters = config.segmentQueryParameters;
            drmConfiguration = config.drmConfiguration;
            return this;
        }

        /**
         * Setters store values without checks; only contentUrl validates its argument.
         */
        public Builder positionUs(long positionUs) {
            this.positionUs = positionUs;
            return this;
        }

        public Builder clippingStartUs(long clippingStartUs) {
            this.clippingStartUs = clippingStartUs;
            return this;
        }

        public Builder clippingEndUs(long clippingEndUs) {
            this.clippingEndUs = clippingEndUs;
            return this;
        }

        public Builder subtitlesTrackGroupIndex(int subtitlesTrackGroupIndex) {
            this.subtitlesTrackGroupIndex = subtitlesTrackGroupIndex;
            return this;
        }

        public Builder subtitlesTrackIndex(int subtitlesTrackIndex) {
            this.subtitlesTrackIndex = subtitlesTrackIndex;
            return this;
        }

        public Builder audioTrackGroupIndex(int audioTrackGroupIndex) {
            this.audioTrackGroupIndex = audioTrackGroupIndex;
            return this;
        }

        public Builder audioTrackIndex(int audioTrackIndex) {
            this.audioTrackIndex = audioTrackIndex;
            return this;
        }

        public Builder volume(float volume) {
            this.volume = volume;
            return this;
        }

        public Builder videoTrackGroupIndex(int videoTrackGroupIndex) {
            this.videoTrackGroupIndex = videoTrackGroupIndex;
            return this;
        }

        /**
         * Configures how the player uses (decides on) network bandwidth
         *
         * @param abrConfiguration new <code>AbrConfiguration</code>
         */
        public Builder abrConfiguration(AbrConfiguration abrConfiguration) {
            this.abrConfiguration = abrConfiguration;
            return this;
        }

        /**
         * Configures player buffer values
         *
         * @param bufferConfiguration new <code>BufferConfiguration</code>
         */
        public Builder bufferConfiguration(BufferConfiguration bufferConfiguration) {
            this.bufferConfiguration = bufferConfiguration;
            return this;
        }

        public Builder mergeVideoTracks(boolean mergeVideoTracks) {
            this.mergeVideoTracks = mergeVideoTracks;
            return this;
        }

        public Builder videoCodecFilter(int videoCodecFilter) {
            this.videoCodecFilter = videoCodecFilter;
            return this;
        }

        public Builder videoSizeFilter(Point videoSizeFilter) {
            this.videoSizeFilter = videoSizeFilter;
            return this;
        }

        public Builder downloadFolder(String downloadFolder) {
            this.downloadFolder = downloadFolder;
            return this;
        }

        public Builder enableTunneling(boolean enableTunneling) {
            this.enableTunneling = enableTunneling;
            return this;
        }

        public Builder analyticsSessionType(int analyticsSessionType) {
            this.analyticsSessionType = analyticsSessionType;
            return this;
        }

        public Builder userID(String userID) {
            this.userID = userID;
            return this;
        }

        /**
         * Configures the various live configurations
         *
         * @param liveConfiguration the configuration data which will be used for live streams
         */
        public Builder liveConfiguration(LiveConfiguration liveConfiguration) {
            this.liveConfiguration = liveConfiguration;
            return this;
        }

        /**
         * Configures the player's networking stack.
         *
         * @param networkConfiguration the configuration data for the network stack
         */
        public Builder networkConfiguration(NetworkConfiguration networkConfiguration) {
            this.networkConfiguration = networkConfiguration;
            return this;
        }


        public Builder adRequest(AdRequest adRequest) {
            this.adRequest = adRequest;
            return this;
        }

        public Builder configurationUrl(String configurationUrl) {
            this.configurationUrl = configurationUrl;
            return this;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        /**
         * An empty string is rejected with the same NullPointerException as null, so contentUrl is
         * never blank after this succeeds.
         */
        public Builder contentUrl(@NonNull String contentUrl) {
            if (contentUrl == null || contentUrl.isEmpty()) {
                throw new NullPointerException("Content url cannot be null or empty.");
            }
            this.contentUrl = contentUrl;
            return this;
        }

        /**
         * The content's format (i.e. DASH/HLS).
         * If you don't specify this, the configuration will try to guess the format from the
         * URL.
         *
         * @param contentType the content type.
         */
        public Builder contentType(int contentType) {
            // Passing CONTENT_TYPE_UNKNOWN brings back guessing from the URL in get().
            this.contentType = contentType;
            return this;
        }

        public Builder autoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Builder live(boolean live) {
            this.live = live;
            return this;
        }

        public Builder threesixty(boolean threesixty) {
            this.threesixty = threesixty;
            return this;
        }

        public Builder preferredTextLanguage(String preferredTextLanguage) {
            this.preferredTextLanguage = preferredTextLanguage;
            return this;
        }

        public Builder preferredAudioLanguage(String preferredAudioLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
            return this;
        }

        /**
         * The sideloaded tracks the player will be configured with.
         * If you want to provide additional sideloaded
         * tracks, ensure that you combine a set of new {@link SideloadedTrack} with
         * the tracks from the current {@link PlayerConfig}
         *
         * @param sideloadedTracks the new tracks for this configuration
         */
        public Builder sideloadedTracks(ArrayList<SideloadedTrack> sideloadedTracks) {
            // The caller's list is kept by reference and replaces all earlier tracks; get() wraps
            // it in a read-only view without copying it.
            this.sideloadedTracks = sideloadedTracks;
            return this;
        }

        public Builder metaData(JSONObject metaData){
            this.metaData = metaData;
            return this;
        }

        public Builder contentParameters(Bundle contentParameters) {
            this.contentParameters = contentParameters;
            return this;
        }

        public Builder segmentParameters(Bundle segmentParameters) {
            this.segmentParameters = segmentParameters;
            return this;
        }

        public Builder segmentQueryParameters(Bundle segmentQueryParameters) {
            this.segmentQueryParameters = segmentQueryParameters;
            return this;
        }

        public Builder contentQueryParameters(Bundle contentQueryParameters) {
            this.contentQueryParameters = contentQueryParameters;
            return this;
        }

        public Builder drmConfiguration(DrmConfiguration drmConfiguration) {
            this.drmConfiguration = drmConfiguration;
            return this;
        }

        /**
         * Turns this builder settings into a {@link PlayerConfig} object
         * and returns it. If no content type is set, it is guessed from the URL.
         *
         * @return the configured {@link PlayerConfig}
         * @throws IllegalArgumentException if the content type is not set and can't be guessed
         */
        public PlayerConfig get() {
            if (contentType == SdkConsts.CONTENT_TYPE_UNKNOWN) {
                contentType = guessFormat(contentUrl);
                if (contentType == SdkConsts.CONTENT_TYPE_UNKNOWN) {
                    throw new IllegalArgumentException(
                            "Unable to determine the content format from '" + contentUrl + "'."
                                    + " Please specify the format explicitly");
                }
            }

            // Primitive fields are copied, so later setter calls on this builder don't change the
            // returned config, but shared objects such as Bundles still do.
            return new PlayerConfig(this);
        }

    }
}
