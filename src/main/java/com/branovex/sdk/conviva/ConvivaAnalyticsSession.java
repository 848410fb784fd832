/*
 * Reports one playback's state, seeks, ads, errors, bitrate, frame rate and duration to a Conviva
 * Client. start builds the Conviva system interface, the Client and a PlayerStateManager, opens a
 * session from the playback metadata and then registers inner listeners on the PlayerController.
 * Those listeners turn player events into PlayerStateManager calls for as long as the session is
 * live. The outer fields (client, playerStateManager, playerController, contentMetadata,
 * sessionKey, adPosition) are shared with the inner classes, which check them for null because
 * stop clears them. stop is meant to follow start: it cleans the session, then releases the state
 * manager, the client and finally the listeners, in that order because the session cleanup still
 * needs the client.
 */
package com.branovex.sdk.conviva;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.analytics.AnalyticsSession;
import com.branovex.analytics.Crashlog;
import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.AbstractStreamingEventListener;
import com.branovex.android.player.FormatChangeListener;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.utils.Log;
import com.conviva.api.Client;
import com.conviva.api.ClientSettings;
import com.conviva.api.ContentMetadata;
import com.conviva.api.ConvivaException;
import com.conviva.api.SystemFactory;
import com.conviva.api.SystemSettings;
import com.conviva.api.player.IClientMeasureInterface;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.api.system.SystemInterface;
import com.conviva.platforms.android.AndroidGraphicalInterface;
import com.conviva.platforms.android.AndroidHttpInterface;
import com.conviva.platforms.android.AndroidLoggingInterface;
import com.conviva.platforms.android.AndroidNetworkUtils;
import com.conviva.platforms.android.AndroidStorageInterface;
import com.conviva.platforms.android.AndroidTimeInterface;
import com.conviva.platforms.android.AndroidTimerInterface;
import com.google.android.exoplayer2.Format;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * This is an analytics session dedicated to the a single playback. It will deal with the Conviva SDK.
 * <p>
 * The preferred way of using this class is:
 * <ul>
 *     <li>Create an instance </li>
 *     <li>Call #start, see javadoc for how to configure it</li>
 *     <li>Call #stop to trigger the cleanup of the delegate client.</li>
 * </ul>
 * </p>
 *
 * @hide Internal class
 */
public class ConvivaAnalyticsSession implements AnalyticsSession {

    /**
     * This is used to pass the defaultResource metadata attached to #AnalyticsMetaData
     * to the Conviva Plugin.
     */
    public static final String META_KEY_DEFAULT_RESOURCE = "defaultResource";
    /**
     * This is used to pass the applicationName metadata attached to #AnalyticsMetaData
     * to the Conviva Plugin.
     */
    public static final String META_KEY_APPLICATION_NAME = "applicationName";
    /**
     * This is used to pass the encoded framerate to the Conviva Plugin.
     * <p>
     * It is only used if the framerate can not be taken from the current video quality.
     */
    public static final String META_KEY_ENCODED_FRAMERATE = "encodedFrameRate";

    private static final String TAG = "ConvivaSession";
    @NonNull
    private final SystemSettings systemSettings;
    @NonNull
    private final ClientSettings clientSettings;
    /**
     * Key of the open Conviva session; -2 is the value held before createSession succeeds and
     * restored by cleanSession, and both start and cleanSession skip session calls while it holds
     * that value.
     */
    private int sessionKey = -2;
    @Nullable
    private Client client;
    @Nullable
    private PlayerStateManager playerStateManager;
    @Nullable
    private PlayerControllerListener playerListener;
    @Nullable
    private PlayerController playerController;
    @Nullable
    private StreamListener streamListener;
    /**
     * Non-null only between an adStart with a recognised position and the matching adStop; adStop
     * does nothing while it is null, and onError uses it to tell whether an ad is playing.
     */
    private Client.AdPosition adPosition;
    @NonNull
    private SystemInterface systemInterface;
    /**
     * Kept after the session is created so later frame rate and duration changes can change it in
     * place and resend the whole object through updateContentMetadata.
     */
    @Nullable
    private ContentMetadata contentMetadata;

    /**
     * Package-private; the settings are only stored here, and nothing touches Conviva until start.
     */
    ConvivaAnalyticsSession(@NonNull SystemSettings systemSettings, @NonNull ClientSettings clientSettings) {
        this.systemSettings = systemSettings;
        this.clientSettings = clientSettings;
    }

    @Nullable
    public Client getClient() {
        return client;
    }

    public int getSessionKey() {
        return sessionKey;
    }


    @Override
    public void start(@NonNull PlayerController controller, @NonNull AnalyticsMetaData metaData) {
        // A non-null client means an earlier start got past client creation, so a second call is
        // ignored; stop nulls the client, so start can run again after it.
        if (client != null) {
            // Already started
            return;
        }
        Context ctx = controller.getContext();

        // Any failure building the Android-backed system interface is logged and sent to Crashlog,
        // and start returns before playerController or client is set, so every reporting method
        // then sees a null client or state manager and returns.
        try {
            systemInterface = new SystemInterface(
                    new AndroidTimeInterface(),
                    new AndroidTimerInterface(),
                    new AndroidHttpInterface(),
                    new AndroidStorageInterface(ctx),
                    new AndroidMetadata(ctx),
                    new AndroidLoggingInterface(),
                    new AndroidGraphicalInterface(ctx)
            );
        } catch (Exception ex) {
            String errMsg = "Unable to initialize Conviva plugin";
            Log.e(TAG, errMsg + ":" + ex.getMessage(), ex);
            Crashlog.report(new Exception(errMsg, ex));
            return;
        }

        // Set before the state manager is created because ClientMeasure, installed on that
        // manager, reads playerController for position, buffer and quality.
        playerController = controller;

        client = createClient(systemInterface, systemSettings, clientSettings);
        playerStateManager = createPlayerStateManager(client);
        // Without a state manager nothing can be reported, so the just-created client is released
        // and start ends with no session.
        if (playerStateManager == null) {
            // We need to clean up the client
            releaseClient();
            return;
        }

        // attachPlayer runs only if createSession returned a key other than -2; a ConvivaException
        // from either call releases the state manager and the client, so a later stop finds
        // nothing to clean up.
        try {
            contentMetadata = createMetaData(controller, metaData);
            sessionKey = client.createSession(contentMetadata);

            if (sessionKey != -2) {
                client.attachPlayer(sessionKey, playerStateManager);
            }
        } catch (ConvivaException ex) {
            Log.e(TAG, "Unable to create session: " + ex.getMessage(), ex);
            releasePlayerStateManager();
            releaseClient();
            return;
        }
        // Initially we suppose that the player is buffering
        try {
            playerStateManager.setPlayerState(PlayerStateManager.PlayerState.BUFFERING);
        } catch (ConvivaException ex) {
            Log.e(TAG, "Error while reporting initial state: " + ex.getMessage());
        }
        {
            // We report the initial bitrate if we alread have one.
            AudioTrack audioTrack = controller.getAudioTrack();
            VideoTrackQuality videoTrackQuality = controller.getVideoQuality();

            // Seeds the bitrate from tracks already selected, so a session started mid-playback
            // has a value before the next format change; for example an audio track of 128000 bps
            // and a video quality of 2000000 bps give 2128000 bps, sent as 2128 kbps.
            if (audioTrack != null || videoTrackQuality != null) {
                // We can report the bitrate early on
                int bitrateBps = 0;
                if (audioTrack != null) {
                    bitrateBps += audioTrack.getBitrate();
                }
                if (videoTrackQuality != null) {
                    bitrateBps += videoTrackQuality.getBitrate();
                }
                updateBitrate(bitrateBps);
            }
        }
        // Listeners are added last, once the session exists; the same StreamListener instance
        // serves both streaming and format-change events and is removed from both in
        // releasePlayerController.
        this.playerListener = new PlayerControllerListener();
        this.streamListener = new StreamListener();
        controller.addPlayerListener(playerListener);
        controller.addStreamingEventListener(streamListener);
        controller.addFormatChangeListener(streamListener);
    }

    @Override
    public void stop() {
        // cleanupSession needs the client, so the session is cleaned first; the state manager is
        // released before the client it came from, and the listeners go last. Each step returns
        // early on null, so calling stop twice or after a failed start does no extra work.
        cleanSession();
        releasePlayerStateManager();
        releaseClient();
        releasePlayerController();
    }

    @Override
    @NonNull
    public Class id() {
        // The runtime class serves as the identifier, so a subclass gets its own id.
        return getClass();
    }

    @Override
    public void onOpenBundle(@NonNull PlayerController controller, @NonNull Bundle stateBundle) {
        // We are not using opens right now
    }

    @Override
    public void onOpenState(PlayerController controller, PlayerConfig config) {
        // We are not using opens right now
    }

    @Override
    public void onDestroy(@NonNull PlayerController controller) {
        // We do whatever is required in the #stop method.
    }

    @Override
    public void adStart(int streamType, int playerType, int position) {
        if (client == null) {
            Log.w(TAG, "Client is not initialized! Can not send ad start event!");
            return;
        }

        // Only AD_EMBEDDED maps to CONTENT; every other stream or player type value is reported as
        // SEPARATE.
        Client.AdStream cvaAdStream;
        switch (streamType) {
            case SdkConsts.AD_EMBEDDED:
                cvaAdStream = Client.AdStream.CONTENT;
                break;
            default:
                cvaAdStream = Client.AdStream.SEPARATE;
                break;
        }
        Client.AdPlayer cvaAdPlayer;
        switch (playerType) {
            case SdkConsts.AD_EMBEDDED:
                cvaAdPlayer = Client.AdPlayer.CONTENT;
                break;
            default:
                cvaAdPlayer = Client.AdPlayer.SEPARATE;
                break;
        }

        // adPosition is cleared first so an unrecognised position leaves no ad marked active; the
        // method then returns without telling Conviva, and the matching adStop also does nothing.
        adPosition = null;
        switch (position) {
            case SdkConsts.AD_POSITION_PREROLL:
                adPosition = Client.AdPosition.PREROLL;
                break;
            case SdkConsts.AD_POSITION_MIDROLL:
                adPosition = Client.AdPosition.MIDROLL;
                break;
            case SdkConsts.AD_POSITION_POSTROLL:
                adPosition = Client.AdPosition.POSTROLL;
                break;
            default:
                return;
        }

        // The player is detached before adStart so ad playback is kept apart from the content
        // state; adStop reattaches the same playerStateManager after adEnd.
        try {
            // Detach the player while the ad is played
            client.detachPlayer(sessionKey);

            client.adStart(sessionKey, cvaAdStream, cvaAdPlayer, adPosition);
        } catch (ConvivaException ex) {
            Log.e(TAG, "Unable to send ad start event: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void adStop() {
        if (client == null) {
            Log.w(TAG, "Client is not initialized! Can not send ad start event!");
            return;
        }

        // An adStop with no ad started at a known position sends no adEnd.
        if (adPosition == null) {
            return;
        }

        try {
            client.adEnd(sessionKey);
            client.attachPlayer(sessionKey, playerStateManager);
        } catch (ConvivaException ex) {
            Log.e(TAG, "Unable to send ad end event: " + ex.getMessage(), ex);
        }
        // Cleared even when adEnd or attachPlayer throws, so the session leaves ad mode either
        // way.
        adPosition = null;
    }

    @Override
    public void sendError(String type, String message, int severity) {
        if (client == null) {
            Log.w(TAG, "Client is not initialized! Can not send error!");
            return;
        }

        Client.ErrorSeverity cvaErrorSeverity;
        // Only SEVERITY_ERROR becomes FATAL; any other severity is reported as a WARNING.
        switch (severity) {
            case BranovexPlayerException.SEVERITY_ERROR:
                cvaErrorSeverity = Client.ErrorSeverity.FATAL;
                break;
            default:
                cvaErrorSeverity = Client.ErrorSeverity.WARNING;
                break;
        }
        // Builds the reported text: type "IO" with message "timeout" gives "IO timeout"; a null
        // message falls back to the type alone; a null type keeps the message as is; if both are
        // null, null is passed to reportError.
        if (type != null && message != null) {
            message = type + " " + message;
        }
        try {
            String err = message;
            if (message == null && type != null) {
                err = type;
            }
            client.reportError(sessionKey, err, cvaErrorSeverity);
        } catch (Exception ex) {
            Log.e(TAG, "Unable to send error event: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void seekStart(long newPosition) {
        // Conviva wants milliseconds
        if (playerStateManager != null) {
            try {
                // newPosition is in microseconds and is converted and narrowed to int
                // milliseconds, e.g. 90000000 µs becomes 90000 ms.
                playerStateManager.setPlayerSeekStart((int) TimeUnit.MICROSECONDS.toMillis(newPosition));
            } catch (Exception ex) {
                Log.e(TAG, "Error while seek start: " + ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void seekEnd() {
        if (playerStateManager != null) {
            try {
                playerStateManager.setPlayerSeekEnd();
            } catch (Exception ex) {
                Log.e(TAG, "Error while seek end: " + ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void seekProcessed() {
        // Not supported by the Conviva SDK API.
    }

    @Override
    public boolean detachFromController() {
        return false;
    }

    @NonNull
    private ContentMetadata createMetaData(@NonNull PlayerController controller, AnalyticsMetaData metaData) {
        // Fills the session metadata from the controller first and the caller's AnalyticsMetaData
        // second; metaData.extra is read without a null check, so it has to be non-null.
        ContentMetadata contentMetadata = new ContentMetadata();
        contentMetadata.assetName = metaData.assetId;
        contentMetadata.viewerId = metaData.viewerId;
        {
            // Note: we try to retrieve the duration from the controller if possible.
            //       Otherwise we fall back to the duration provided by the user
            int durationSeconds = (int) TimeUnit.MICROSECONDS.toSeconds(controller.getDuration());
            // A duration of 90500000 µs truncates to 90 s and is used; a result of zero or less
            // falls back to metaData.durationSeconds.
            if (durationSeconds > 0) {
                contentMetadata.duration = durationSeconds;
            } else {
                contentMetadata.duration = metaData.durationSeconds;
            }
        }
        contentMetadata.streamUrl = controller.getPath();
        contentMetadata.streamType = metaData.live ? ContentMetadata.StreamType.LIVE : ContentMetadata.StreamType.VOD;

        contentMetadata.defaultResource = metaData.extra.getString(META_KEY_DEFAULT_RESOURCE, null);
        contentMetadata.applicationName = metaData.extra.getString(META_KEY_APPLICATION_NAME, null);

        VideoTrackQuality q = controller.getVideoQuality();
        if (q != null) {
            contentMetadata.encodedFrameRate = (int) q.getFrameRate();
        }

        // If there was no current quality or it gave no positive frame rate, the extra bundle's
        // META_KEY_ENCODED_FRAMERATE is used, defaulting to -1 when absent; a 29.97 fps quality
        // becomes 29 after the int cast.
        if (contentMetadata.encodedFrameRate <= 0) {
            contentMetadata.encodedFrameRate = metaData.extra.getInt(META_KEY_ENCODED_FRAMERATE, -1);
        }

        // Every other extra entry is forwarded as a custom string via toString; the three reserved
        // keys are skipped because they already fill typed fields, and null values are dropped.
        Map<String, String> customMetadata = new HashMap<>();
        for (String k : metaData.extra.keySet()) {
            if (k.equals(META_KEY_APPLICATION_NAME) || k.equals(META_KEY_DEFAULT_RESOURCE) || k.equals(META_KEY_ENCODED_FRAMERATE)) {
                continue;
            }
            Object obj = metaData.extra.get(k);
            if (obj != null) {
                customMetadata.put(k, obj.toString());
            }
        }
        contentMetadata.custom = customMetadata;
        return contentMetadata;
    }

    @NonNull
    private Client createClient(@NonNull SystemInterface systemInterface, @NonNull SystemSettings systemSettings, @NonNull ClientSettings clientSettings) {
        // The Client is built over a SystemFactory that combines the Android interfaces with
        // systemSettings.
        SystemFactory systemFactory = new SystemFactory(systemInterface, systemSettings);
        return new Client(clientSettings, systemFactory);
    }

    /**
     * Detaches both listeners from the controller and drops the references; after this
     * ClientMeasure returns -1 for position, buffer and frame rate.
     */
    private void releasePlayerController() {
        if (playerController == null) {
            return;
        }
        if (playerListener != null) {
            playerController.removePlayerListener(playerListener);
        }
        if (streamListener != null) {
            playerController.removeStreamingEventListener(streamListener);
            playerController.removeFormatChangeListener(streamListener);
        }
        playerListener = null;
        streamListener = null;
        playerController = null;
    }

    private void releaseClient() {
        if (client == null) {
            return;
        }

        try {
            client.release();
        } catch (Exception ex) {
            Log.e(TAG, "Failed to release client");
        } finally {
            // References are dropped in finally so a failed release still leaves the session
            // stopped; contentMetadata is cleared with the client, so StreamListener and the
            // duration handlers stop updating it.
            client = null;
            contentMetadata = null;
        }
    }

    private void cleanSession() {
        if (client == null) {
            return;
        }
        if (sessionKey != -2) {
            try {
                client.cleanupSession(sessionKey);
            } catch (Exception ex) {
                Log.e(TAG, "Error while cleaning up session: " + ex.getMessage());
            } finally {
                // Reset in finally so a failed cleanup is not retried by a second stop.
                sessionKey = -2;
            }
        }
    }

    @Nullable
    private PlayerStateManager createPlayerStateManager(@NonNull Client client) {
        PlayerStateManager playerStateManager = null;
        try {
            // The manager comes from the Conviva client and is tagged with this SDK's version and
            // player type, then given ClientMeasure so Conviva can poll playhead, buffer, signal
            // and frame rate; if a setter throws, the manager obtained so far is still returned.
            playerStateManager = client.getPlayerStateManager();
            if (playerStateManager != null) {
                playerStateManager.setPlayerVersion(PlayerSDK.getVersion());
                playerStateManager.setPlayerType("BranoVex-SDK");
                playerStateManager.setClientMeasureInterface(new ClientMeasure());
            }
        } catch (ConvivaException ex) {
            Log.e(TAG, "Unable to create player state manager: " + ex.getMessage());
        }
        return playerStateManager;
    }

    private void releasePlayerStateManager() {
        if (playerStateManager == null) {
            return;
        }
        try {
            playerStateManager.release();
        } catch (Exception ex) {
            Log.e(TAG, "Failed to release state manager");
        } finally {
            playerStateManager = null;
        }
    }

    private void updateBitrate(int bitrateBps) {
        // Negative sums are ignored, while zero is still sent; Conviva takes kbps, so bps is
        // integer-divided by 1000, e.g. 2628000 bps becomes 2628 kbps and 999 bps becomes 0.
        if (playerStateManager == null || bitrateBps < 0) {
            return;
        }

        try {
            playerStateManager.setBitrateKbps(bitrateBps / 1000);
        } catch (Exception ex) {
            Log.e(TAG, "Unable to update bitrate: " + ex.getMessage());
        }
    }

    /**
     * Polled by Conviva through the state manager; each time reading is converted from the
     * player's microseconds to milliseconds, and -1 is returned while no controller is held.
     */
    private class ClientMeasure implements IClientMeasureInterface {

        @Override
        public long getPHT() {
            if (playerController != null) {
                return TimeUnit.MICROSECONDS.toMillis(playerController.getPosition());
            }
            return -1;
        }

        @Override
        public int getBufferLength() {
            if (playerController != null) {
                return (int) TimeUnit.MICROSECONDS.toMillis(playerController.getPreBufferTime());
            }
            return -1;
        }

        @Override
        public double getSignalStrength() {
            // This is only available through the NetworkUtil
            return AndroidNetworkUtils.getSignalStrength();
        }

        @Override
        public int getFrameRate() {
            if (playerController != null) {
                VideoTrackQuality currentQuality = playerController.getVideoQuality();
                if (currentQuality != null) {
                    return (int) currentQuality.getFrameRate();
                }
            }
            return -1;
        }
    }

    /**
     * Keeps the last video and audio bitrates seen from format changes so the reported total is
     * their sum; both start at 0, meaning not yet seen.
     */
    private class StreamListener extends AbstractStreamingEventListener implements FormatChangeListener {
        private int videoBitrateBps;
        private int audioBitrateBps;
        /**
         * Starts at -1 so the first positive frame rate always counts as a change.
         */
        private float lastReportedFramerate = -1;

        @Override
        public void onVideoFormatChange(@NonNull Format format, int trigger, long mediaTimeMs, @Nullable VideoTrackQuality quality) {
            this.videoBitrateBps = format.bitrate;
            maybeReportBitrate();
            maybeReportFrameRate(format);
        }

        private void maybeReportFrameRate(@NonNull Format format) {
            if (playerStateManager == null) {
                return;
            }
            // Sent only when positive and different from the last value, so repeated format
            // changes at the same rate cause no metadata update; lastReportedFramerate is updated
            // even when contentMetadata is null, so that rate is not sent later.
            if (format.frameRate > 0
                    && format.frameRate != lastReportedFramerate) {
                try {
                    lastReportedFramerate = format.frameRate;

                    // Ensure we always send all meta data fields
                    if (contentMetadata != null) {
                        contentMetadata.encodedFrameRate = (int) lastReportedFramerate;
                        playerStateManager.updateContentMetadata(contentMetadata);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Error while setting encoded framerate: " + ex.getMessage(), ex);
                }
            }
        }

        @Override
        public void onAudioFormatChange(@NonNull Format format, int trigger, long mediaTimeMs) {
            this.audioBitrateBps = format.bitrate;
            maybeReportBitrate();
        }

        private void maybeReportBitrate() {
            if (playerController == null) {
                return;
            }
            AudioTrack audioTrack = playerController.getAudioTrack();
            VideoTrack videoTrack = playerController.getVideoTrack();

            // When both an audio and a video track are selected, nothing is sent until each has
            // reported a positive bitrate. Example: video 2000000 with audio still 0 is deferred;
            // once audio 128000 arrives, 2128000 bps is sent. With only one track present, that
            // one's bitrate is sent alone.
            if (audioTrack != null && videoTrack != null && (videoBitrateBps <= 0 || audioBitrateBps <= 0)) {
                // We are missing required sizes. Let's defer
                return;
            }

            // Start by adding video bitrate
            int bitrateBps = 0;
            if (videoBitrateBps > 0) {
                bitrateBps += videoBitrateBps;
            }
            if (audioBitrateBps > 0) {
                bitrateBps += audioBitrateBps;
            }
            if (bitrateBps > 0) {
                updateBitrate(bitrateBps);
            }
        }
    }

    /**
     * Maps player states, errors and duration changes to Conviva; each handler returns while the
     * state manager is null, as it is after stop.
     */
    private class PlayerControllerListener extends AbstractPlayerListener {
        @Override
        public void onStateChanged(@NonNull PlayerController.State state) {
            if (playerStateManager == null) {
                return;
            }
            try {
                switch (state) {
                    case Playing:
                        playerStateManager.setPlayerState(PlayerStateManager.PlayerState.PLAYING);
                        break;
                    case Pausing:
                        playerStateManager.setPlayerState(PlayerStateManager.PlayerState.PAUSED);
                        break;
                    case Buffering:
                        playerStateManager.setPlayerState(PlayerStateManager.PlayerState.BUFFERING);
                        break;
                    case Finished:
                        playerStateManager.setPlayerState(PlayerStateManager.PlayerState.STOPPED);
                        // Finished reports STOPPED and then tears the whole session down through
                        // stop, which also removes this listener from the controller, so it
                        // receives no later events.
                        stop();
                        break;
                    case Idle:
                        // Idle reports STOPPED but leaves the session open.
                        playerStateManager.setPlayerState(PlayerStateManager.PlayerState.STOPPED);
                        break;
                    case Preparing:
                        // Check for changed duration
                        if (contentMetadata == null || playerController == null) {
                            break;
                        }
                        // The controller's duration is re-read on Preparing and, if its whole
                        // seconds differ from the stored value, the full metadata is resent.
                        int durationS = (int) TimeUnit.MICROSECONDS.toSeconds(playerController.getDuration());
                        if (durationS != contentMetadata.duration) {
                            contentMetadata.duration = durationS;
                            playerStateManager.updateContentMetadata(contentMetadata);
                        }
                        break;
                }
            } catch (Exception ex) {
                Log.e(TAG, "Error while updating player state: " + ex.getMessage(), ex);
            }
        }

        @Override
        public void onError(@NonNull BranovexPlayerException error) {
            if (playerStateManager == null) {
                return;
            }
            try {
                // Outside an ad the error goes through the state manager with only its type
                // string, and a SEVERITY_ERROR also sets the state to STOPPED; during an ad it
                // goes through sendError with the message instead, which reports against the
                // session key.
                if (adPosition == null) {
                    if (error.getSeverity() == BranovexPlayerException.SEVERITY_ERROR) {
                        playerStateManager.sendError(BranovexPlayerException.typeString(error.getType()), Client.ErrorSeverity.FATAL);
                        playerStateManager.setPlayerState(PlayerStateManager.PlayerState.STOPPED);
                    } else {
                        playerStateManager.sendError(BranovexPlayerException.typeString(error.getType()), Client.ErrorSeverity.WARNING);
                    }
                } else {
                    ConvivaAnalyticsSession.this.sendError(null, error.getMessage(), error.getSeverity());
                }
            } catch (Exception ex) {
                Log.e(TAG, "Error while posting Exception: " + ex.getMessage(), ex);
            }
        }

        @Override
        public void onDurationChanged(long durationUs) {
            if (playerStateManager == null) {
                return;
            }
            try {
                // Check for changed duration
                if (contentMetadata != null) {
                    // Any change in whole seconds is written, including a drop to 0, whereas
                    // createMetaData falls back to the caller's duration for values of zero or
                    // less.
                    int durationS = (int) TimeUnit.MICROSECONDS.toSeconds(durationUs);
                    if (durationS != contentMetadata.duration) {
                        contentMetadata.duration = durationS;
                        playerStateManager.updateContentMetadata(contentMetadata);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Error while updating player content metadata: " + ex.getMessage(), ex);
            }
        }
    }
}
