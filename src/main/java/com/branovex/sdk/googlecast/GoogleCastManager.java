package com.branovex.sdk.googlecast;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.SdkConsts;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.utils.Log;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a manager which provides static methods to perform common
 * tasks related to Casting.
 */
public final class GoogleCastManager {
    private static final String TAG = "GoogleCastManager";

    /**
     * Key to indicate whether the Cast stream is a live stream or not
     */
    public static final String INTENT_STREAM_LIVE = "INTENT_STREAM_LIVE";

    /**
     * Key to indicate the duration of the stream in nano seconds (see {@link TimeUnit}).
     */
    public static final String INTENT_STREAM_DURATION = "INTENT_STREAM_DURATION";

    // positions of the track ids in the array used for track selection
    private static final int VIDEO_TRACK_IDX = 0;
    private static final int AUDIO_TRACK_IDX = 1;
    private static final int SUBTITLE_TRACK_IDX = 2;

    /**
     * A single provider shared by every cast request in the process; null means the receiver
     * config is sent unchanged.
     */
    @Nullable
    private static CastInfoProvider castInfoProvider;

    private GoogleCastManager() {
    }

    /**
     * Sets the given {@link CastInfoProvider} to get notified about the
     * cast request receiver configuration and intent.
     *
     * @param castInfoProvider the provider to set.
     */
    public static void setCastInfoProvider(@Nullable CastInfoProvider castInfoProvider) {
        GoogleCastManager.castInfoProvider = castInfoProvider;
    }

    /**
     * Starts casting with the given playerController to an already-ongoing cast session.
     * Use this method if you are either using the generated notification bar button or you are
     * starting a {@code CastSession} manually.
     *
     * @param playerController the player controller to cast
     * @param sessionManager   the session manager for the ongoing session
     */
    public static void startCasting(@NonNull PlayerController playerController, @NonNull SessionManager sessionManager, @Nullable MediaMetadata metadata) {
        // The key names written here must match the ones read by the Bundle overload of
        // startCasting.
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_URL", playerController.getPath());
        final PlayerConfig playerConfig = playerController.getPlayerConfig();
        // Without a config nothing is sent and the local player is not paused.
        if(playerConfig == null) {
            Log.e(TAG, "No playback state found, unable to start session");
            return;
        }

        bundle.putInt("INTENT_CONTENT_TYPE", playerConfig.contentType);
        bundle.putParcelable("INTENT_DRM_CONFIGURATION", playerConfig.drmConfiguration);

        final AudioTrack selectedAudioTrack = playerController.getAudioTrack();
        // Language preferences are only added when known; the receiver config then leaves
        // preferredAudioLanguage or preferredTextLanguage out.
        if (selectedAudioTrack != null && selectedAudioTrack.getLanguage() != null) {
            bundle.putString("INTENT_PREFERRED_AUDIO_LANGUAGE", selectedAudioTrack.getLanguage());
        }

        final SubtitleTrack selectedTextTrack = playerController.getSubtitleTrack();
        if (selectedTextTrack != null && selectedTextTrack.getLanguage() != null) {
            bundle.putString("INTENT_PREFERRED_TEXT_LANGUAGE", selectedTextTrack.getLanguage());
        }

        // The Bundle overload divides this position by 1000 and the duration by 1_000_000 before
        // handing them to Cast.
        bundle.putLong("INTENT_POSITION_TO_PLAY", playerController.getPosition());
        bundle.putLong(INTENT_STREAM_DURATION, playerController.getDuration());
        bundle.putBoolean(INTENT_STREAM_LIVE, playerController.isLive());

        // Only sideloaded subtitles with a URL are forwarded, and they become the Cast text
        // tracks. The list is always put, possibly empty.
        ArrayList<Bundle> subtitles = new ArrayList<>();
        for (SubtitleTrack subtitleTrack : playerController.getSubtitleTracks()) {
            if (subtitleTrack.getSideloaded() && subtitleTrack.getUrl() != null) {
                Bundle b = new Bundle();
                b.putString("INTENT_SUBTITLE_NAME", subtitleTrack.getLabel());
                b.putString("INTENT_SUBTITLE_LANGUAGE", subtitleTrack.getLanguage());
                b.putString("INTENT_SUBTITLE_MIME_TYPE", subtitleTrack.getMimeType());
                b.putString("INTENT_SUBTITLE_URL", subtitleTrack.getUrl());
                subtitles.add(b);
            }
        }
        bundle.putParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST", subtitles);

        // The local player is paused only after the remote load request was issued, so playback
        // moves over rather than running on both.
        startCasting(bundle, sessionManager, metadata);
        playerController.pause();
    }

    /**
     * Starts casting with the given intentBundle to an already-ongoing cast session.
     * Use this method if you are using the generated notification bar button
     * or if you are starting a cast session manually.
     * <p/>
     * If you want to send a live stream, make sure you set proper values to the "metadata" object.
     *
     * @param intentBundle   the intent bundle. You can also add additional values using
     *                       {@link CastInfoProvider}.
     * @param sessionManager the session manager for the ongoing session
     * @param metadata       the media metadata
     */
    public static void startCasting(@Nullable Bundle intentBundle, @NonNull SessionManager sessionManager, @Nullable MediaMetadata metadata) {
        // The URL is required; without it nothing is sent and the CastInfoProvider is not called.
        String url = intentBundle != null ? intentBundle.getString("INTENT_URL", null) : null;
        if (url == null) {
            Log.e(TAG, "Url is null. Cannot start casting.");
            return;
        }

        MediaInfo.Builder builder = new MediaInfo.Builder(url);
        JSonObjectBuilder receiverConfigBuilder = new JSonObjectBuilder();

        // -1 means the content type was not given, so it is guessed from the URL.
        int format = intentBundle.getInt("INTENT_CONTENT_TYPE", SdkConsts.CONTENT_TYPE_UNKNOWN);
        if (format == SdkConsts.CONTENT_TYPE_UNKNOWN) {
            format = PlayerConfig.guessFormat(url);
        }
        // Any other value leaves the content type unset on the MediaInfo; -1 here means the guess
        // also failed and MP4 is assumed.
        switch (format) {
            case SdkConsts.CONTENT_TYPE_DASH:
                builder.setContentType("application/dash+xml");
                break;
            case SdkConsts.CONTENT_TYPE_HLS:
                builder.setContentType("application/x-mpegurl");
                break;
            case SdkConsts.CONTENT_TYPE_SMOOTHSTREAMING:
                builder.setContentType("application/vnd.ms-sstr+xml");
                break;
            case SdkConsts.CONTENT_TYPE_UNKNOWN:
            case SdkConsts.CONTENT_TYPE_MP4:
                builder.setContentType("video/mp4");
                break;
        }

        //add all drm configuration related fields to the receiver config
        boolean hasDrm = false;
        DrmConfiguration drmConfig = intentBundle.getParcelable("INTENT_DRM_CONFIGURATION");
        if (drmConfig != null) {
            // A generic configuration maps to a receiver "drm" object keyed by key-system name and
            // holding the license URL.
            if (!(drmConfig instanceof DrmTodayConfiguration)) {
                Log.d(TAG, "Detected non-DrmToday configuration");
                String scheme = null;
                switch (drmConfig.drm) {
                    case Widevine:
                        scheme = "com.widevine.alpha";
                        break;
                    case Playready:
                        scheme = "com.microsoft.playready";
                        break;
                    default:
                        Log.w(TAG, "Cast only supports Widevine or Playready DRMs");
                        break;
                }
                // DRMs other than Widevine and PlayReady add nothing, and drmProtected stays
                // false.
                if (scheme != null) {
                    JSonObjectBuilder drmconfigBuilder = receiverConfigBuilder.add("drm");
                    drmconfigBuilder.put(scheme, drmConfig.url);
                    hasDrm = true;
                }
            } else {
                Log.d(TAG, "Detected DrmToday configuration");
                DrmTodayConfiguration drmToday = (DrmTodayConfiguration) drmConfig;
                JSonObjectBuilder drmtoday = receiverConfigBuilder.add("drmtoday");
                drmtoday.put("userId", drmToday.userId);
                drmtoday.put("sessionId", drmToday.sessionId);
                drmtoday.put("merchant", drmToday.merchant);
                // Only this exact license URL counts as production; any other URL, including one
                // with a trailing slash, is reported as STAGING.
                drmtoday.put("environment", drmToday.url.equals("https://lic.drmtoday.com")
                        ? "PRODUCTION" : "STAGING");
                // Optional DRMtoday fields are omitted rather than sent as empty strings.
                if (drmToday.assetId != null && !drmToday.assetId.isEmpty()) {
                    drmtoday.put("assetId", drmToday.assetId);
                }

                if (drmToday.variantId != null && !drmToday.variantId.isEmpty()) {
                    drmtoday.put("variantId", drmToday.variantId);
                }

                if (drmToday.authToken != null && !drmToday.authToken.isEmpty()) {
                    drmtoday.put("authToken", drmToday.authToken);
                }

                hasDrm = true;
            }
        }

        // Always written, so the receiver can rely on drmProtected being present.
        receiverConfigBuilder.put("drmProtected", hasDrm);

        // add language preferences:
        String preferredAudio = intentBundle.getString("INTENT_PREFERRED_AUDIO_LANGUAGE", null);
        if (preferredAudio != null) {
            receiverConfigBuilder.put("preferredAudioLanguage", preferredAudio);
        }

        String preferredTextLanguage = intentBundle.getString("INTENT_PREFERRED_TEXT_LANGUAGE", null);
        if (preferredTextLanguage != null) {
            receiverConfigBuilder.put("preferredTextLanguage", preferredTextLanguage);
        }

        // add IMA configuration
        Bundle adsData = intentBundle.getBundle("INTENT_ADVERTS_DATA");
        if (adsData != null) {
            // Only the IMA provider is supported; other providers, or IMA without a tag URL, add
            // no ad config.
            if ("IMA".equalsIgnoreCase(adsData.getString("KEY_PROVIDER_NAME"))) {
                String tagUrl = adsData.getString("KEY_TAG_URL");
                if (tagUrl != null) {
                    // Produces {"chromecast":{"clpp_ima":{"id":"vid","adTagUrl":...}}} inside the
                    // receiver config.
                    JSonObjectBuilder ciastBuilder = receiverConfigBuilder.add("chromecast");
                    JSonObjectBuilder clppImaBuilder = ciastBuilder.add("clpp_ima");
                    clppImaBuilder.put("id", "vid");
                    clppImaBuilder.put("adTagUrl", tagUrl);
                }
            }
        }

        ArrayList<Bundle> subtitles = intentBundle.getParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST");
        ArrayList<MediaTrack> sideloadedTextTracks = new ArrayList<>();

        if (subtitles != null) {
            // Text track ids start at 0 in list order, e.g. three subtitles get ids 0, 1 and 2;
            // these are the ids later passed to setActiveMediaTracks.
            int i = 0;
            for (Bundle subtitle : subtitles) {
                MediaTrack.Builder builderTrack = new MediaTrack.Builder(i++, MediaTrack.TYPE_TEXT);
                builderTrack.setName(subtitle.getString("INTENT_SUBTITLE_NAME"));
                builderTrack.setLanguage(subtitle.getString("INTENT_SUBTITLE_LANGUAGE"));
                builderTrack.setContentType(subtitle.getString("INTENT_SUBTITLE_MIME_TYPE"));
                builderTrack.setContentId(subtitle.getString("INTENT_SUBTITLE_URL"));
                sideloadedTextTracks.add(builderTrack.build());
            }
        }

        // The provider receives the same JSONObject that is attached as custom data below, so
        // changes it makes are sent; the log comes after it to show the final config.
        final JSONObject receiverConfig = receiverConfigBuilder.build();
        if (castInfoProvider != null) {
            castInfoProvider.onSendCastRequest(intentBundle, receiverConfig);
        }
        Log.i(TAG, "Receiver config: " + receiverConfig.toString());

        if(metadata == null) {
            metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        }

        // -1 is passed through when the bundle has no live flag, leaving the stream type
        // unspecified.
        int streamType = -1;
        if (intentBundle.containsKey(INTENT_STREAM_LIVE)) {
            streamType = intentBundle.getBoolean(INTENT_STREAM_LIVE) ?
                    MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED;
        }

        // Duration is documented in nanoseconds and Cast expects milliseconds, e.g.
        // 120_000_000_000 becomes 120_000; -1 when absent.
        long duration = -1;
        if (intentBundle.containsKey(INTENT_STREAM_DURATION)) {
            duration = intentBundle.getLong(INTENT_STREAM_DURATION) / 1_000_000L;
        }

        MediaInfo mediaInfo = builder
                .setStreamType(streamType)
                .setStreamDuration(duration)
                .setMetadata(metadata)
                .setMediaTracks(sideloadedTextTracks)
                .setCustomData(receiverConfig)
                .build();

        // Start casting
        CastSession castSession = sessionManager.getCurrentCastSession();
        // Cast's load takes milliseconds, so the stored position is divided by 1000, e.g.
        // 5_000_000 becomes 5000. Playback starts automatically.
        long positionToPlay = intentBundle.getLong("INTENT_POSITION_TO_PLAY", 0);

        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        remoteMediaClient.load(mediaInfo, true, positionToPlay / 1000L);
    }

    /**
     * Returns the current player's state. To call this method the cast session must be ongoing
     * and you must have already called startCasting.
     * <p><b>WARNING</b>: this function may return {@code null} if there isn't any available state.
     *
     * @return the remote player's state, or {@code null}
     */
    public static RemotePlayerState getCurrentPlayerState(SessionManager sessionManager) {
        // Returns null only when no session exists; with a session a state is always returned,
        // possibly with empty track lists.
        if (sessionManager.getCurrentCastSession() == null) {
            Log.e(TAG, "No ongoing cast session!");
            return null;
        }
        RemoteMediaClient remoteMediaClient = sessionManager.getCurrentCastSession().getRemoteMediaClient();

        // Extract current information
        MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
        PlayerModel playerModel = new PlayerModel();
        // Without media info the model stays empty and no video track is added.
        if (mediaInfo != null && mediaInfo.getMediaTracks() != null) {
            int numTracks = mediaInfo.getMediaTracks().size();
            Log.d(TAG, "Number of remote tracks: " + numTracks);

            // All remote video tracks become qualities of this single VideoTrack, so the model
            // holds at most one video track.
            VideoTrack videoTrack = new VideoTrack();
            for (MediaTrack track : mediaInfo.getMediaTracks()) {
                if (track.getType() == MediaTrack.TYPE_AUDIO) {
                    AudioTrack audioTrack = new AudioTrack(AUDIO_TRACK_IDX);
                    audioTrack.setLanguage(track.getLanguage());
                    audioTrack.setName(track.getName());
                    audioTrack.setMimeType(track.getContentType());
                    audioTrack.setId(Long.toString(track.getId()));
                    playerModel.addAudioTrack(audioTrack);
                } else if (track.getType() == MediaTrack.TYPE_TEXT) {
                    SubtitleTrack subtitleTrack = new SubtitleTrack();
                    subtitleTrack.setLanguage(track.getLanguage());
                    subtitleTrack.setName(track.getName());
                    subtitleTrack.setMimeType(track.getContentType());
                    subtitleTrack.setId(Long.toString(track.getId()));
                    playerModel.addSubtitleTrack(subtitleTrack);
                } else if (track.getType() == MediaTrack.TYPE_VIDEO) {
                    // Custom data must carry bandwidth, width and height; a track missing any of
                    // them is logged and skipped.
                    final JSONObject customData = track.getCustomData();
                    Log.v(TAG, "Custom video track: " + customData);
                    try {
                        final int bandwidth = customData.getInt("bandwidth");
                        final VideoTrackQuality quality = new VideoTrackQuality(bandwidth);
                        quality.setWidth(customData.getInt("width"));
                        quality.setHeight(customData.getInt("height"));
                        // The remote track id is stored as the original index so
                        // selectVideoQuality can send it back to the receiver.
                        quality.setOriginalTrackIndex((int) track.getId());
                        videoTrack.addQuality(quality);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while reading custom video track: " + e.getMessage(), e);
                    }
                }

            }
            playerModel.addVideoTrack(videoTrack);
        }

        AudioTrack audioTrack = null;
        VideoTrack videoTrack = null;
        SubtitleTrack subtitleTrack = null;

        // Get playing track
        MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
        if (mediaStatus != null) {
            long[] tracks = mediaStatus.getActiveTrackIds();
            if (tracks != null) {
                // Once active ids exist, the single video track is the default even if no active
                // id matches one of its qualities.
                videoTrack = playerModel.getVideoTrack(VIDEO_TRACK_IDX);
                playerModel.setVideoTrackQuality(null);
                // Each active id is compared with audio and subtitle ids as strings and with
                // quality indices as numbers; when several match, the last one wins.
                for (long trackId : tracks) {
                    String idStr = Long.toString(trackId);
                    for (AudioTrack track : playerModel.getAudioTracks()) {
                        if (track.getId() != null && track.getId().equals(idStr)) {
                            audioTrack = track;
                        }
                    }
                    for (SubtitleTrack t : playerModel.getSubtitleTracks()) {
                        if (t.getId() != null && t.getId().equals(idStr)) {
                            subtitleTrack = t;
                        }
                    }
                    for (VideoTrack track : playerModel.getVideoTracks()) {
                        for (VideoTrackQuality quality : track.getQualities()) {
                            if (quality.getOriginalTrackIndex() == trackId) {
                                videoTrack = track;
                                playerModel.setVideoTrackQuality(quality);
                            }
                        }
                    }
                }
            }
        }

        return new RemotePlayerState(playerModel, audioTrack, subtitleTrack, videoTrack,
                playerModel.getCurrentVideoQuality());
    }

    /**
     * Selects the given video quality. To call this method the cast session must be ongoing and you
     * must have already called startCasting.
     *
     * @param sessionManager  the session manager
     * @param rps             the remote player's state
     * @param videoTrackQuality the quality to set
     */
    public static void selectVideoQuality(@NonNull SessionManager sessionManager,
                                          @NonNull RemotePlayerState rps,
                                          @Nullable VideoTrackQuality videoTrackQuality) {
        // Starts from the current selection so only the video slot changes; a null quality becomes
        // -1 and no video id is sent.
        long[] currentIds = currentIdsFromPlayerState(rps);
        currentIds[VIDEO_TRACK_IDX] = videoTrackQuality != null ? videoTrackQuality.getOriginalTrackIndex() : -1;
        setTracks(sessionManager, currentIds);
    }

    /**
     * Selects the given audio track. To call this method the cast session must be ongoing and
     * you must have already called startCasting.
     *
     * @param sessionManager the session manager
     * @param rps            the remote player's state
     * @param audioTrack       the track to set
     */
    public static void selectAudioTrack(@NonNull SessionManager sessionManager,
                                        @NonNull RemotePlayerState rps,
                                        @NonNull AudioTrack audioTrack) {
        long[] currentIds = currentIdsFromPlayerState(rps);
        // The track id must parse as a long, which holds for tracks built by
        // getCurrentPlayerState.
        currentIds[AUDIO_TRACK_IDX] = Long.parseLong(audioTrack.getId());
        setTracks(sessionManager, currentIds);
    }

    /**
     * Selects the given subtitle track. To call this method the cast session must be ongoing and
     * you must have already called startCasting.
     * <p/>
     * This method also allows to disable tracks by setting the subtitleTrack to {@code null}.
     *
     * @param sessionManager the session manager
     * @param rps            the remote player's state
     * @param subtitleTrack       the track to set, or {@code null} to disable tracks
     */
    public static void selectSubtitleTrack(@NonNull SessionManager sessionManager,
                                           @NonNull RemotePlayerState rps,
                                           @Nullable SubtitleTrack subtitleTrack) {
        long[] currentIds = currentIdsFromPlayerState(rps);
        // A null track becomes -1, which setTracks drops, so no text track stays active.
        currentIds[SUBTITLE_TRACK_IDX] = subtitleTrack != null ? Long.parseLong(subtitleTrack.getId()) : -1;
        setTracks(sessionManager, currentIds);
    }

    /**
     * Updates subtitles style to the given one.
     *
     * @param sessionManager  the session manager
     * @param subtitlesStyle the new style to set
     */
    public static void setSubtitleStyle(@NonNull SessionManager sessionManager, @NonNull SubtitlesStyle subtitlesStyle) {
        // Without a font family the receiver keeps its own default font.
        setSubtitleStyle(sessionManager, subtitlesStyle, null);
    }

    /**
     * Updates subtitles style to the given one.
     *
     * @param sessionManager  the session manager
     * @param subtitlesStyle the new style to set
     */
    public static void setSubtitleStyle(@NonNull SessionManager sessionManager, @NonNull SubtitlesStyle subtitlesStyle, @Nullable String fontFamily) {
        final CastSession castSession = sessionManager.getCurrentCastSession();
        if (castSession == null) {
            Log.w(TAG, "No current cast session.");
            return;
        }
        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            Log.w(TAG, "RemoteMediaClient is null.");
            return;
        }

        final TextTrackStyle textTrackStyle = new TextTrackStyle();
        textTrackStyle.setBackgroundColor(subtitlesStyle.backgroundColor);
        textTrackStyle.setEdgeColor(subtitlesStyle.edgeColor);
        textTrackStyle.setEdgeType(subtitlesStyle.edgeType);
        textTrackStyle.setFontScale(subtitlesStyle.fontScale);
        textTrackStyle.setFontStyle(subtitlesStyle.typeface.getStyle());
        textTrackStyle.setForegroundColor(subtitlesStyle.foregroundColor);
        textTrackStyle.setWindowColor(subtitlesStyle.windowColor);

        // An empty family is treated like null and not sent.
        if (fontFamily != null && fontFamily.length() > 0) {
            textTrackStyle.setFontFamily(fontFamily);
        }
        remoteMediaClient.setTextTrackStyle(textTrackStyle);
    }

    /**
     * Builds the three-slot id array from the state, using -1 for any type with no current track.
     */
    private static long[] currentIdsFromPlayerState(@NonNull RemotePlayerState playerStatus) {
        long audioTrackId = -1;
        AudioTrack audioTrack = playerStatus.getAudioTrack();
        if (audioTrack != null) {
            // Audio and subtitle ids must fit in an int here, since they are parsed with
            // Integer.parseInt.
            audioTrackId = Integer.parseInt(audioTrack.getId());
        }

        long videoTrackQuality = -1;
        VideoTrackQuality quality = playerStatus.getVideoQuality();
        if (quality != null) {
            videoTrackQuality = quality.getOriginalTrackIndex();
        }

        long subTitleTrackId = -1;
        SubtitleTrack subtitleTrack = playerStatus.getSubtitleTrack();
        if (subtitleTrack != null) {
            subTitleTrackId = Integer.parseInt(subtitleTrack.getId());
        }

        long[] currentIds = new long[3];
        currentIds[VIDEO_TRACK_IDX] = videoTrackQuality;
        currentIds[AUDIO_TRACK_IDX] = audioTrackId;
        currentIds[SUBTITLE_TRACK_IDX] = subTitleTrackId;
        return currentIds;
    }

    /**
     * Negative ids mark empty slots and are filtered out; if all three are -1, an empty array is
     * sent and all tracks become inactive.
     */
    private static void setTracks(@NonNull SessionManager sessionManager, long[] currentTrackIds) {
        RemoteMediaClient mediaClient = sessionManager.getCurrentCastSession().getRemoteMediaClient();
        if (mediaClient != null) {
            List<Long> tracks = new ArrayList<>();
            // Gather only valid tracks
            for (long i : currentTrackIds) {
                if (i >= 0) {
                    tracks.add(i);
                }
            }
            // Transform the list.
            long[] trackIds = new long[tracks.size()];
            for (int i = 0; i < tracks.size(); i++) {
                trackIds[i] = tracks.get(i);
            }
            mediaClient.setActiveMediaTracks(trackIds);
        } else {
            Log.e(TAG, "Cannot set tracks, RemoteMediaClient is null");
        }
    }

    /**
     * Builds nested JSON; add() returns a child builder whose object is already linked into this
     * one.
     */
    private static class JSonObjectBuilder {
        JSONObject root;
        private final JSonObjectBuilder parent;

        public JSonObjectBuilder() {
            this.root = new JSONObject();
            parent = null;
        }

        public JSonObjectBuilder(JSonObjectBuilder parent) {
            this.root = new JSONObject();
            this.parent = parent;
        }

        /**
         * A null key or value is silently skipped, so optional fields disappear from the output.
         */
        JSonObjectBuilder put(String key, String value) {
            if (key != null && value != null) {
                try {
                    root.put(key, value);
                } catch (JSONException e) {
                    Log.e(TAG, "Unable to add json value " + key + ": " + value);
                }
            }
            return this;
        }

        /**
         * Unlike the other overloads, this one lets JSONException propagate to the caller.
         */
        JSonObjectBuilder put(String key, long value) throws JSONException {
            if (key != null) {
                root.put(key, value);
            }
            return this;
        }

        JSonObjectBuilder put(String key, boolean value) {
            if (key != null) {
                try {
                    root.put(key, value);
                } catch (JSONException e) {
                    Log.e(TAG, "Unable to add json value " + key + ": " + value);
                }
            }
            return this;
        }

        /**
         * The child object is inserted right away, so values put on the returned builder later
         * still appear under this key.
         */
        JSonObjectBuilder add(String key) {
            JSonObjectBuilder builder = new JSonObjectBuilder(this);
            try {
                root.put(key, builder.build());
            } catch (JSONException e) {
                Log.e(TAG, "Unable to add JSON child " + key);
            }
            return builder;
        }

        /**
         * Returns the enclosing builder, or null for the root.
         */
        JSonObjectBuilder get() {
            return parent;
        }

        JSONObject build() {
            return root;
        }
    }

    /**
     * An interface to allow changes to the cast request after the config has been calculated.
     */
    public interface CastInfoProvider {
        /**
         * Gets called immediately before a cast request is sent.
         *
         * @param intentBundle   the base intent bundle
         * @param receiverConfig the Cast Receiver JSON configuration
         */
        void onSendCastRequest(@NonNull Bundle intentBundle, @NonNull JSONObject receiverConfig);
    }
}
