/*
 * Manages DRM sessions for one DRM scheme UUID on top of a BranovexMediaDrm, handing the player
 * DrmSessionWrapper objects that all report the manager's combined state, error and media crypto.
 * acquireSession turns the stream's init data into scheme data for this UUID, building Widevine or
 * PlayReady headers from the other scheme when needed. It then opens a primary MediaDrm session,
 * or with key rotation a secondary one, and posts a key request. Requests run on a private
 * "DrmRequestHandler" thread, and responses, provisioning results and MediaDrm events return to
 * the playback looper through handlers, where keys are provided and optionally stored under the
 * configured offline id. Acquire and release calls are counted and release is lazy, so the next
 * acquire can reuse kept sessions; load and remove fetch or release offline licenses synchronously
 * on the caller's thread, and registered components are told about init, acquire, release, close
 * and errors.
 */
package com.branovex.android.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.DeniedByServerException;
import android.media.MediaCryptoException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.drm.BranovexMediaDrm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.drm.DrmLicenseManagerComponent;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.drm.ProvisioningManager;
import com.branovex.android.drm.SimpleMediaDrmCallback;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A {@link DrmSessionManager} that supports playbacks using {@link BranovexMediaDrm}.
 */
@TargetApi(18)
class BranovexDrmSessionManager implements DrmLicenseManager<FrameworkMediaCrypto> {

    public static final String PLAYREADY_CUSTOM_DATA_KEY = "PRCustomData";
    private static final String TAG = "DrmSessionManager";
    /**
     * Source of the request and response modifiers handed to the license callback and of the
     * listeners told when license keys are loaded; the constructor accepts null and then passes
     * null modifiers.
     */
    private final PlayerController playerController;
    /**
     * Track type this manager serves: Other makes every acquire after the first reuse a single
     * session, and Audio or a non-audio type decides which init data load() uses.
     */
    private final TrackRendererPlugin.Type type;

    /** Message for a key request. */
    private static final int MSG_KEYS = 1;

    /**
     * Number of acquires not yet balanced by a release. It selects the first-acquire path, makes
     * MediaDrmHandler drop events once it is zero, and is raised by load() only from zero so that
     * a later close() also tears down the session load() opened.
     */
    private int openCount;

    /**
     * Set when openCount falls to zero: sessions stay open so the next first acquire can reuse
     * them, and that acquire or close() clears it, running closeInternal when nothing is reusable.
     */
    private boolean pendingRelease;

    /**
     * DRM scheme of this manager; it picks the SchemeData taken from init data, the KID parser
     * used by DrmData.supports, and the scheme passed to every license and provisioning call.
     */
    final UUID uuid;
    private final BranovexMediaDrm mediaDrm;
    /**
     * Passed unchanged to every getKeyRequest call, including release requests; both factory
     * methods pass null.
     */
    private final HashMap<String, String> optionalKeyRequestParameters;

    /**
     * License and provisioning transport chosen in the constructor from the configuration type and
     * UUID; null without a configuration, in which case load() returns early and
     * PostKeyRequestHandler drops key requests.
     */
    @Nullable
    final MediaDrmCallback callback;

    /**
     * Sessions keyed by the DrmInitData they were acquired with; a ConcurrentHashMap because
     * PostKeyRequestHandler iterates it on the request thread while the playback thread adds and
     * clears entries.
     */
    @NonNull
    private final Map<DrmInitData, DrmSessionWrapper> sessions;

    /**
     * Handler on requestHandlerThread that runs the blocking license requests; closeInternal nulls
     * it so the next first acquire starts a fresh thread.
     */
    private Handler postRequestHandler;
    /**
     * This handler and mediaDrmHandler run on the playback looper and are created once with it;
     * closeInternal only empties their queues, so they survive a close and later reacquire.
     */
    PostResponseHandler postResponseHandler;
    MediaDrmHandler mediaDrmHandler;
    private HandlerThread requestHandlerThread;
    /**
     * Looper of the first acquireSession call; it is never reset, and the checkState in
     * acquireSession requires every later call to pass the same looper.
     */
    private Looper playbackLooper;
    /**
     * Created for the primary session; on API 23 and above it is switched with setMediaDrmSession
     * to a secondary or reused session that holds keys.
     */
    private FrameworkMediaCrypto mediaCrypto;
    /**
     * Latest error, written by onError under this object's monitor and read by getError; only
     * closeInternal clears it.
     */
    private DrmSession.DrmSessionException lastException;
    /**
     * primarySessionId is the session mediaCrypto was created for, additionalSessionId the latest
     * secondary session that received keys, and sessionId whichever of them is current; key status
     * queries, offline restores and the Widevine persist check all use sessionId.
     */
    private byte[] primarySessionId;
    private byte[] additionalSessionId;
    private byte[] sessionId;
    /**
     * When true and a primary session exists, openInternal opens an extra secondary session
     * instead of replacing the primary; below API 23 the constructor overwrites it from the
     * configuration, from API 23 it stays true.
     */
    private boolean keyRotationEnabled = true;
    private DrmConfiguration drmConfiguration;
    private DrmTodayConfiguration drmTodayConfiguration;
    /**
     * Offline id whose keys were last restored into sessionId; maybeRestoreOfflineKey uses it to
     * skip repeat restores for later sessions, and closeInternal clears it.
     */
    private String restoredOfflineId;


    /**
     * Registers with the player controller, picks the license callback, creates the MediaDrm and
     * sets up key rotation below API 23, then attaches the event listener and initialises every
     * component last so they see a fully built manager.
     */
    public BranovexDrmSessionManager(@NonNull UUID uuid,
                                     PlayerController playerController,
                                     DrmConfiguration drmConfiguration,
                                     HashMap<String, String> optionalKeyRequestParameters, TrackRendererPlugin.Type type) throws UnsupportedDrmException {
        this.uuid = uuid;
        this.playerController = playerController;
        this.drmConfiguration = drmConfiguration;
        this.type = type;
        this.sessions = new ConcurrentHashMap<>();

        if (playerController != null) {
            playerController.registerDrmSession(this);
        }

        if (drmConfiguration != null) {
            // A DrmTodayConfiguration gets a Widevine-specific callback for the Widevine UUID and
            // the PlayReady one for any other UUID; every other configuration type gets
            // SimpleMediaDrmCallback.
            if (drmConfiguration instanceof DrmTodayConfiguration) {
                this.drmTodayConfiguration = (DrmTodayConfiguration) drmConfiguration;
                if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
                    callback = new WidevineDrmTodayCallback((DrmTodayConfiguration) drmConfiguration,
                            playerController != null ? playerController.getRequestModifiers() : null,
                            playerController != null ? playerController.getResponseModifiers() : null);
                } else {
                    callback = new PlayreadyDrmTodayCallback((DrmTodayConfiguration) drmConfiguration,
                            playerController != null ? playerController.getRequestModifiers() : null,
                            playerController != null ? playerController.getResponseModifiers() : null);
                }
            } else {
                callback = new SimpleMediaDrmCallback(drmConfiguration,
                        playerController != null ? playerController.getRequestModifiers() : null,
                        playerController != null ? playerController.getResponseModifiers() : null);
            }
        } else {
            callback = null;
        }

        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        try {
            this.mediaDrm = DrmUtils.createMediaDrm(uuid);
            // Moving media crypto between sessions is only done from API 23, so older devices rely
            // on the sessionSharing property, set only from API 19 and only when the configuration
            // asks for key rotation.
            if (Build.VERSION.SDK_INT < 23) {
                // The configuration is read without a null check, so a null configuration below
                // API 23 throws here and is reported below as REASON_INSTANTIATION_ERROR.
                keyRotationEnabled = drmConfiguration.keyRotation;
                if (keyRotationEnabled) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        mediaDrm.setPropertyString("sessionSharing", "enable");
                        Log.i(TAG, "Enabled Key-Rotation via session sharing");
                    } else {
                        Log.w(TAG, "Unable to enable session sharing on API < 19! Key-Rotation is not supported on this device!");
                    }
                } else {
                    Log.i(TAG, "Key-Rotation support not enabled");
                }
            }
        } catch (UnsupportedSchemeException e) {
            // UnsupportedSchemeException means the device lacks this scheme; every other failure
            // while creating or configuring the MediaDrm becomes an instantiation error.
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME, e);
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }

        // Key expiry is recorded directly by the listener; other events reach mediaDrmHandler only
        // once a playback looper exists.
        mediaDrm.setOnEventListener(new MediaDrmEventListener());
        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            component.init(this, drmConfiguration, playerController);
        }
    }

    /**
     * Aggregate state: 2 with no sessions, otherwise the lowest state among all sessions, starting
     * from 4. For example, sessions in states 4 and 3 give 3, and any session in state 1 makes the
     * manager report 1.
     */
    private int getState() {
        if (sessions.size() == 0) {
            return 2;
        } else {
            // The lowest state of all sessions
            int minState = 4;
            for (DrmSessionWrapper wrapper : sessions.values()) {
                minState = Math.min(wrapper.drmData.state, minState);
            }
            return minState;
        }
    }

    /**
     * Returns 4 when some session in state 4 lists the given key id among the KIDs its license
     * returned; otherwise, and for a null key id, falls back to the aggregate state.
     */
    private int getState(byte[] keyId) {
        if (keyId != null) {
            UUID uuid = DrmUtils.createUuid(keyId);
            for (DrmSessionWrapper wrapper : sessions.values()) {
                if (wrapper.drmData.state == 4) {
                    if (wrapper.drmData.supports(uuid)) {
                        return 4;
                    }
                }
            }
        }
        return getState();
    }

    private FrameworkMediaCrypto getMediaCrypto() {
        return mediaCrypto;
    }

    public DrmSession.DrmSessionException getError() {
        synchronized (this) {
            return lastException;
        }
    }

    /**
     * Queries the current sessionId, so after a secondary session receives keys this reports that
     * session; throws IllegalStateException before any session is open.
     */
    private Map<String, String> queryKeyStatus() {
        if (sessionId == null) {
            throw new IllegalStateException();
        }
        return mediaDrm.queryKeyStatus(sessionId);
    }

    /**
     * Key set id stored under the configured offline id, or null when there is no key store, no
     * offline id or no stored entry.
     */
    @Nullable
    private byte[] getOfflineLicenseKeySetId() {
        byte[] keySetId = null;
        KeyStore keyStore = getKeyStore();
        if (keyStore != null && drmConfiguration.offlineId != null) {
            DrmKeyStorage dks = keyStore.get(drmConfiguration.offlineId);
            if (dks != null) {
                keySetId = dks.keySetId;
            }
        }
        return keySetId;
    }

    /**
     * Init data is accepted if it carries this UUID or prepareInitData can convert it; the scheme
     * type then decides: null, cenc and unknown types pass, while cbc1, cbcs and cens need API 24.
     */
    @Override
    public boolean canAcquireSession(@NonNull DrmInitData drmInitData) {
        // Check that the requested scheme type is supported.
        DrmInitData.SchemeData schemeData = drmInitData.get(uuid);
        if (schemeData == null && prepareInitData(drmInitData) == null) {
            return false;
        }

        String schemeType = drmInitData.schemeType;
        if (schemeType == null
                || "cenc".equals(schemeType)) {
            // If there is no scheme information, assume patternless AES-CTR.
            return true;
        } else if ("cbc1".equals(schemeType)
                || "cbcs".equals(schemeType)
                || "cens".equals(schemeType)) {
            // These scheme types require API 24.
            return Util.SDK_INT >= 24;
        }
        // Unknown scheme type, assume patternless AES support at least.
        return true;
    }

    /**
     * Only the acquire that takes openCount from 0 to 1 may create handlers, reuse pending
     * sessions or open a session with provisioning allowed; later acquires return an existing
     * session or go through maybeAddSession. Each failure path lowers openCount again, so an error
     * wrapper leaves the count unchanged.
     */
    @Override
    public DrmSession<FrameworkMediaCrypto> acquireSession(Looper playbackLooper, DrmInitData drmInitData) {
        Assertions.checkState(this.playbackLooper == null || this.playbackLooper == playbackLooper);
        Log.d(TAG, "Acquire session, open count is " + (openCount + 1));
        openCount++;
        if (openCount != 1) {
            // In single-session mode, or for track type Other, a later acquire returns whichever
            // entry the map iterator yields first, whatever its init data.
            if (PlayerSDK.FORCE_SINGLE_DRM_SESSION || type == TrackRendererPlugin.Type.Other) {
                // Only a single session is used, so return the first session we have.
                if (!sessions.isEmpty()) {
                    //noinspection unchecked
                    Map.Entry<DrmInitData, DrmSessionWrapper> entry = sessions.entrySet().iterator().next();
                    return entry.getValue();
                }
                // No session exists yet, so the count is undone and an error wrapper returned;
                // onError is not called, so getError on other sessions is unchanged.
                openCount--;
                Log.e(TAG, "Error acquiring session, open count is " + openCount);
                return new ErrorStateDrmSessionWrapper(new IllegalStateException("Forced single drm session which is null"));
            }
            DrmSession<FrameworkMediaCrypto> session = maybeAddSession(drmInitData);
            // maybeAddSession has already recorded the error for this case; only the count needs
            // undoing.
            if (session instanceof ErrorStateDrmSessionWrapper) {
                openCount--;
                Log.e(TAG, "Error acquiring session, open count is " + openCount);
            }
            return session;
        }

        // openCount was zero but releaseSession kept the sessions; one matching this init data is
        // reused, otherwise everything is closed before opening fresh.
        if (pendingRelease) {
            // Use the existing session.
            pendingRelease = false;
            DrmSession<FrameworkMediaCrypto> reusedSession = maybeReuseSession(drmInitData);
            if (reusedSession != null) {
                Log.d(TAG, "Reuse session with pending release");
                return reusedSession;
            }
            Log.d(TAG, "Release pending session");
            // No session can be reused, so release the pending ones.
            closeInternal();
        }

        // Create a new session.
        if (this.playbackLooper == null) {
            // The playback-looper handlers are created only once, since closeInternal keeps them.
            this.playbackLooper = playbackLooper;
            this.mediaDrmHandler = new MediaDrmHandler(playbackLooper);
            this.postResponseHandler = new PostResponseHandler(playbackLooper);
        }
        // The request thread is recreated after every closeInternal, which quits it and nulls its
        // handler.
        if (postRequestHandler == null) {
            requestHandlerThread = new HandlerThread("DrmRequestHandler");
            requestHandlerThread.start();
            postRequestHandler = new PostKeyRequestHandler(requestHandlerThread.getLooper());
        }
        // Init data with no usable scheme data records the error in lastException as well as
        // returning it in the wrapper.
        DrmInitData.SchemeData schemeInitData = prepareInitData(drmInitData);
        if (schemeInitData == null) {
            Exception e = new IllegalStateException("Media does not support uuid: " + uuid);
            onError(e);
            openCount--;
            Log.e(TAG, "Error acquiring session, open count is " + openCount);
            return new ErrorStateDrmSessionWrapper(e);
        }

        // The entry is put in the map before openInternal so that a later provisioning response
        // finds it in state 2 and reopens or re-requests it.
        DrmData drmData = new DrmData(schemeInitData);
        DrmSessionWrapper sessionWrapper = new DrmSessionWrapper(drmData);
        sessions.put(drmInitData, sessionWrapper);
        Log.i(TAG, "Acquiring DRM session for initial init data");
        // true allows provisioning only on this first-acquire path; maybeAddSession passes false.
        openInternal(true, drmData);

        // Components hear about an acquire only on this path, not for sessions handed out by the
        // later-acquire branches or by pending reuse.
        sessionAcquired(drmInitData);

        // return the new session
        return sessionWrapper;
    }

    /**
     * openCount never goes below zero, but components are notified of the release even when it was
     * already zero.
     */
    @Override
    public void releaseSession(DrmSession<FrameworkMediaCrypto> session) {
        if (openCount > 0) {
            openCount--;
            Log.d(TAG, "Release session, open count is " + openCount);
            if (openCount == 0) {
                // Be lazy. Keep the session for now in case it is acquired again.
                pendingRelease = true;
                Log.d(TAG, "Set session to pending release");
            }
        }

        sessionReleased(session);
    }

    /**
     * Tears everything down only when a session is open or pending, but components receive
     * sessionClosed in either case.
     */
    @Override
    public void close() {
        if (openCount > 0 || pendingRelease) {
            openCount = 0;
            pendingRelease = false;

            // Do close logic.
            closeInternal();
        }

        sessionClosed();
    }

    /**
     * Each component is called in turn; an exception from one is logged and does not stop the
     * others or the surrounding acquire, release or close.
     */
    private void sessionAcquired(DrmInitData drmData) {
        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            try {
                component.sessionAcquired(drmData);
            } catch (Exception e) {
                Log.w(TAG, "sessionAcquired exception for " + component.getClass().getName() + ": " + e);
            }
        }
    }

    private void sessionClosed() {
        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            try {
                component.sessionClosed();
            } catch (Exception e) {
                Log.w(TAG, "sessionClosed exception for " + component.getClass().getName() + ": " + e);
            }
        }
    }

    private void sessionReleased(DrmSession<FrameworkMediaCrypto> session){
        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            try {
                component.sessionReleased(session);
            } catch (Exception e) {
                Log.w(TAG, "sessionReleased exception for " + component.getClass().getName() + ": " + e);
            }
        }
    }

    /**
     * Every session is put in state 1, so getState reports 1 and none of them can be reused, then
     * the exception is recorded for getError.
     */
    @Override
    public void onComponentError(@NonNull DrmLicenseManagerComponent drmTimingComponent, @NonNull Exception exception) {
        // Error state for all sessions.
        for (DrmSessionWrapper wrapper : sessions.values()) {
            wrapper.drmData.state = 1;
        }
        onError(exception);
    }

    /**
     * Adds a {@link DrmData} instance to be managed.
     * <p>
     * If the corresponding DrmData instance is reused, it is returned. Otherwise,
     * If the DRM scheme is supported, a new {@link DrmData} instance is created and returned.
     * <p>
     * If the scheme is unsupported, an {@link ErrorStateDrmSessionWrapper} instance is returned
     * holding an exception explaining the problem.
     */
    @NonNull
    private DrmSession<FrameworkMediaCrypto> maybeAddSession(@NonNull DrmInitData initData) {
        DrmSession<FrameworkMediaCrypto> session = maybeReuseSession(initData);
        if (session != null) {
            // Reuse the retrieved session
            return session;
        }

        DrmInitData.SchemeData schemeInitData = prepareInitData(initData);
        if (schemeInitData == null) {
            Exception e = new IllegalStateException("Media does not support uuid: " + uuid);
            onError(e);
            return new ErrorStateDrmSessionWrapper(e);
        }
        DrmData drmData = new DrmData(schemeInitData);
        DrmSessionWrapper sessionWrapper = new DrmSessionWrapper(drmData);
        sessions.put(initData, sessionWrapper);
        // Unlike the first acquire, this path may not start provisioning, so a
        // NotProvisionedException puts the new session in state 1.
        openInternal(false, drmData);
        return sessionWrapper;
    }

    /**
     * Attempts to retrieve a session suitable for reuse.
     *
     * @param initData The {@link DrmInitData} validated to be supported by the DRM scheme.
     * @return The retrieved session, or null if a suitable session does not exist.
     */
    @Nullable
    private DrmSession<FrameworkMediaCrypto> maybeReuseSession(@NonNull DrmInitData initData) {
        // An exact init-data match is reused unless it is in state 0 or 1.
        DrmSessionWrapper retrievedSession = sessions.get(initData);
        if (retrievedSession != null && retrievedSession.drmData.state != 0 && retrievedSession.drmData.state != 1) {
            // Keys are loaded, so switch the media crypto to this session
            if (retrievedSession.drmData.state == 4 && retrievedSession.drmData.sessionId != null
                    && Build.VERSION.SDK_INT >= 23) {
                // On API 23 and above, a matched session that holds keys gets mediaCrypto pointed
                // at it; if that fails, onKeysError updates the session's state but the session is
                // still returned.
                try {
                    mediaCrypto.getWrappedMediaCrypto().setMediaDrmSession(retrievedSession.drmData.sessionId);
                } catch (MediaCryptoException e) {
                    onKeysError(e, retrievedSession.drmData);
                }
            }
            Log.d(TAG, "Reuse existing session");
            // Got existing session - reuse it
            return retrievedSession;
        }
        // Check for a session whose license supports this init data
        for (DrmSessionWrapper session : sessions.values()) {
            // Otherwise any session not in state 0 or 1 whose license KID list covers the KID in
            // this init data is returned; mediaCrypto is not switched on this path.
            if (session.drmData.state != 0 && session.drmData.state != 1) {
                if (session.drmData.supports(initData)) {
                    Log.d(TAG, "Reuse supported session");
                    return session;
                }
            }
        }
        Log.d(TAG, "No session to reuse");
        return null;
    }

    /**
     * Loads the drm license (if currently offline supported) for the given video and audio init data.
     *
     * @param videoInitData the video DRM info to load the license for.
     * @param audioInitData the audio DRM info to load the license for.
     * @throws Exception in case of an error during the call
     */
    @Override
    public void load(DrmInitData videoInitData, DrmInitData audioInitData) throws Exception {
        // Offline-license path that runs synchronously on the caller's thread and bypasses the
        // request thread; without a callback nothing is done.
        if (callback == null) {
            Log.e(TAG, "Unable to store offline key: no loader callback specified!");
            return;
        }

        // Opens the primary session if none exists. If the device needs provisioning, it is
        // provisioned synchronously through the callback and the open is retried once, with a
        // second failure propagating to the caller.
        if (sessionId == null) {
            try {
                if (openCount == 0) {
                    openCount += 1;
                }
                sessionId = mediaDrm.openSession();
                primarySessionId = sessionId;
                mediaCrypto = mediaDrm.createMediaCrypto(sessionId);
            } catch (NotProvisionedException e) {
                ExoMediaDrm.ProvisionRequest provisionRequest = mediaDrm.getProvisionRequest();
                byte[] response = callback.executeProvisionRequest(uuid, provisionRequest);
                mediaDrm.provideProvisionResponse(response);
                sessionId = mediaDrm.openSession();
                primarySessionId = sessionId;
                mediaCrypto = mediaDrm.createMediaCrypto(sessionId);
            }
        }

        // Keys are requested as offline only when a non-empty offline id and a key store are both
        // available.
        int keyType = MediaDrm.KEY_TYPE_STREAMING;
        if (isOfflineSupported()) {
            // This key will be saved!
            keyType = MediaDrm.KEY_TYPE_OFFLINE;
        }
        Log.d(TAG, "License request key type: " + (keyType == MediaDrm.KEY_TYPE_OFFLINE ? "offline" : "streaming"));

        boolean loadedSomething = false;
        // Video init data is used unless the type is Audio, and audio init data only when the type
        // is null or Audio. The third branch covers a non-audio manager given only audio data:
        // with type Video, video null and audio present, both earlier branches are skipped and the
        // audio data is loaded.
        if (videoInitData != null && (type == null || type != TrackRendererPlugin.Type.Audio)) {
            Log.i(TAG, "Load license with video init data");
            loadedSomething |= load(videoInitData, keyType);
        }
        if (audioInitData != null && (type == null || type == TrackRendererPlugin.Type.Audio)) {
            Log.i(TAG, "Load license with audio init data");
            loadedSomething |= load(audioInitData, keyType);
        }
        if (!loadedSomething && videoInitData == null && audioInitData != null) {
            Log.i(TAG, "Load license with audio-only init data");
            loadedSomething = load(audioInitData, keyType);
        }
        if (loadedSomething) {
            Log.i(TAG, "License data loaded");
        }
    }

    /**
     * Removes the stored drm license for the configured offline id.
     *
     * @throws Exception in case of an error during the call;
     *                   in particular, an IllegalStateException if the DrmConfiguration is
     *                   missing a valid "offlineId" or if the key store does not contain the key for this configuration.
     */
    @Override
    public void remove() throws Exception {
        // Sends a release request for the stored key set id and deletes the store entry only when
        // the response yields an empty key set id; otherwise the entry is kept and no error is
        // raised.
        if (drmConfiguration == null || drmConfiguration.offlineId == null) {
            throw new IllegalStateException("DrmConfiguration must be set and contain a non-null offline id in order to remove a license.");
        } else {
            DrmKeyStorage storedKey = getFromKeyStore();
            if (storedKey == null || storedKey.keySetId == null) {
                throw new IllegalStateException("Cannot find the key for offlineId " + drmConfiguration.offlineId + " in the KeyStore");
            } else {
                ExoMediaDrm.KeyRequest keyRequest =
                        mediaDrm.getKeyRequest(storedKey.keySetId, null, null, MediaDrm.KEY_TYPE_RELEASE, optionalKeyRequestParameters);
                byte[] response = callback.executeKeyRequest(uuid, keyRequest);
                byte[] keySetId = mediaDrm.provideKeyResponse(storedKey.keySetId, response);
                if (keySetId.length == 0) {
                    PlayerSDK.DEFAULT_KEY_STORE.delete(drmConfiguration.offlineId);
                }
            }
        }
    }

    /**
     * Only an ExtendedMediaDrmCallback reports the server date of the last license response; with
     * another callback, or a date of zero or less, nothing is stored. The offset is local
     * wall-clock time minus the server date, and expiry is computed in server time from
     * LicenseDurationRemaining, given in seconds.
     */
    private void storeKeyTimingInfo(byte[] keySetId) {
        // Check if this is ExtendedMediaDrmCallback, if so we can get the data for computing the server time
        if (callback instanceof ExtendedMediaDrmCallback) {
            ExtendedMediaDrmCallback callback = (ExtendedMediaDrmCallback) this.callback;
            long serverDate = callback.getServerDateForLastRequest();
            if (serverDate > 0) {
                long localTime = System.currentTimeMillis();
                long elapsedTime = SystemClock.elapsedRealtime();
                long serverToLocalOffset = localTime - serverDate;
                Log.i(TAG, "serverToLocalOffset: " + serverToLocalOffset);
                Map<String, String> status = queryKeyStatus();
                String durationRemaining = status.get("LicenseDurationRemaining");
                if (durationRemaining != null) {
                    try {
                        // With serverDate 1,000,000 ms and LicenseDurationRemaining 3600,
                        // expiresAtDate is 1,000,000 + 3,600,000 = 4,600,000 ms; a duration that
                        // fails the comparison is stored as Long.MAX_VALUE.
                        long licenseDurationSec = Long.parseLong(durationRemaining);
                        long expiresAtDate;
                        if (licenseDurationSec < Long.MAX_VALUE / 1000 + serverDate) {
                            expiresAtDate = serverDate + licenseDurationSec * 1000;
                        } else {
                            expiresAtDate = Long.MAX_VALUE;
                        }
                        // The entry holds the offset, expiry and both the wall-clock and
                        // elapsed-realtime times of storage; this is the only place in this class
                        // that adds to the key store.
                        DrmKeyStorage storage = new DrmKeyStorage(keySetId,
                                serverToLocalOffset,
                                expiresAtDate,
                                localTime,
                                elapsedTime,
                                (byte) 0);
                        addToKeyStore(storage);
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "Could not parse LicenseDurationRemaining, " + e);
                    }
                }
            }
        }
    }

    /**
     * Loads the license for a specific DrmInitData
     *
     * @throws Exception in case of an exception during the {@link BranovexMediaDrm#getKeyRequest(byte[], byte[], String, int, HashMap) }
     */
    private boolean load(DrmInitData drmInitData, int keyType) throws Exception {
        // Requests and provides keys for the current sessionId on the caller's thread, outside the
        // session map; it returns true once keys are provided even if storing them offline fails,
        // and errors from the request or response propagate to load()'s caller.
        if (callback == null) {
            Log.e(TAG, "Unable to store offline key: no loader callback specified!");
            return false;
        }

        DrmInitData.SchemeData schemeInitData = prepareInitData(drmInitData);
        if (schemeInitData == null) {
            Log.e(TAG, "Unable to store offline key: no init data found!");
            return false;
        }

        ExoMediaDrm.KeyRequest keyRequest =
                mediaDrm.getKeyRequest(sessionId, schemeInitData.data, schemeInitData.mimeType, keyType, optionalKeyRequestParameters);
        byte[] response = callback.executeKeyRequest(uuid, keyRequest);
        byte[] keySetId = mediaDrm.provideKeyResponse(sessionId, response);
        playerController.getPlayerListeners().fireLicenseKeysLoaded();
        if (!storeOfflineKey(keySetId)) {
            Log.e(TAG, "Failed to store license");
        }
        return true;
    }

    /**
     * Returns scheme data for this UUID, converting from the other scheme when this one is
     * missing, then applies API and device-specific unwrapping; null when neither scheme is
     * present or conversion fails.
     */
    private DrmInitData.SchemeData prepareInitData(DrmInitData drmInitData) {
        // Get SchemeData for the selected UUID.
        DrmInitData.SchemeData schemeInitData = drmInitData.get(uuid);
        // Widevine manager given only PlayReady data: the KID is read from the PlayReady payload,
        // unwrapped from its PSSH box when it is one, and a Widevine CENC header is built for it
        // with the configured merchant or a fixed default provider.
        if (schemeInitData == null && uuid.equals(SdkConsts.WIDEVINE_UUID)) {
            DrmInitData.SchemeData playreadyInitData = drmInitData.get(SdkConsts.PLAYREADY_UUID);
            if (playreadyInitData != null) {
                // We have a Playready header - convert it into a Widevine one
                byte[] rawData = playreadyInitData.data;
                byte[] psshData = PsshAtomUtil.parseSchemeSpecificData(rawData, SdkConsts.PLAYREADY_UUID);
                if (psshData != null) {
                    rawData = psshData;
                }
                UUID cencKeyId = DrmUtils.getKIDFromPlayreadySchemeData(rawData);

                Log.i(TAG, "Generating Widevine Header for KID: " + cencKeyId);
                byte[] wvHeader = DrmUtils.generateWidvineCencHeader(cencKeyId, drmTodayConfiguration == null ? "branovex" : drmTodayConfiguration.merchant);
                // Put header in pssh
                wvHeader = PsshAtomUtil.buildPsshAtom(SdkConsts.WIDEVINE_UUID, wvHeader);
                schemeInitData = new DrmInitData.SchemeData(uuid, playreadyInitData.mimeType, wvHeader);
            }
        } else if (schemeInitData == null && uuid.equals(SdkConsts.PLAYREADY_UUID)) {
            DrmInitData.SchemeData widevineInitData = drmInitData.get(SdkConsts.WIDEVINE_UUID);
            if (widevineInitData != null) {
                Log.i(TAG, "Generating Playready header");
                byte[] wvHeader = PsshAtomUtil.parseSchemeSpecificData(widevineInitData.data, SdkConsts.WIDEVINE_UUID);
                if (wvHeader == null) {
                    wvHeader = widevineInitData.data;
                }

                // Generate Playready header from the Widevine header

                byte[] prHeader = DrmUtils.generatePlayreadyHeader(wvHeader, drmConfiguration.url);
                if (prHeader == null) {
                    Log.w(TAG, "Unable to create Playready header from Widevine data!");
                } else {
                    // Put in PSSH atom
                    prHeader = PsshAtomUtil.buildPsshAtom(SdkConsts.PLAYREADY_UUID, prHeader);
                    schemeInitData = new DrmInitData.SchemeData(uuid, widevineInitData.mimeType, prHeader);
                }
            }
        }

        if (schemeInitData == null) {
            return null;
        }

        // On API < 21, use the Widevine scheme specific data instead of the full PSSH atom
        byte[] result;
        // Below API 21 the Widevine payload is passed without its PSSH box; if parsing fails the
        // full data is kept.
        if (Util.SDK_INT < 21 && SdkConsts.WIDEVINE_UUID.equals(uuid)) {
            result = PsshAtomUtil.parseSchemeSpecificData(schemeInitData.data, SdkConsts.WIDEVINE_UUID);
            if (result != null) {
                schemeInitData = new DrmInitData.SchemeData(uuid, schemeInitData.mimeType, result);
            }
        }

        // On Amazon Fire TV devices, use the Playready scheme specific data instead of the full PSSH atom
        if (SdkConsts.PLAYREADY_UUID.equals(uuid) && Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT")) {
            // For PlayReady on devices matching the manufacturer and model check above, the PSSH
            // box is stripped the same way, keeping the full data if parsing fails.
            result = PsshAtomUtil.parseSchemeSpecificData(schemeInitData.data, SdkConsts.PLAYREADY_UUID);
            if (result != null) {
                schemeInitData = new DrmInitData.SchemeData(uuid, schemeInitData.mimeType, result);
            }
        }


        // The KID is extracted here only for logging; any failure is caught and never changes the
        // returned data.
        if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
            byte[] wvHeader = PsshAtomUtil.parseSchemeSpecificData(schemeInitData.data, SdkConsts.WIDEVINE_UUID);
            if (wvHeader == null) {
                wvHeader = schemeInitData.data;
            }

            // Log the KID from the Widevine header
            try {
                UUID kid = DrmUtils.getKIDFromWidevineHeader(wvHeader);
                if (kid == null) {
                    Log.w(TAG, "Unable to extract KID from Widevine header!");
                } else {
                    Log.i(TAG, "Widevine KID: " + kid.toString());
                }
            } catch (Exception e) {
                Log.w(TAG, "Unable to read Widevine KID: " + e.getMessage());
            }
        }
        return schemeInitData;
    }

    /**
     * With key rotation and an existing primary, the new session is secondary and mediaCrypto is
     * left alone until its keys arrive. Otherwise the old primary is closed synchronously and
     * replaced, mediaCrypto is recreated for it, and sessionId moves to it. The state becomes 3
     * before the key request is posted.
     */
    private void openInternal(boolean allowProvisioning, DrmData drmData) {
        Log.d(TAG, "Open session");
        try {
            if (primarySessionId != null && keyRotationEnabled) {
                drmData.sessionId = mediaDrm.openSession();
                drmData.isSecondary = true;
            } else {
                // Replace the primary session
                if (primarySessionId != null) {
                    mediaDrm.closeSessionSync(primarySessionId);
                }
                primarySessionId = mediaDrm.openSession();
                mediaCrypto = mediaDrm.createMediaCrypto(primarySessionId);
                sessionId = primarySessionId;
                drmData.sessionId = primarySessionId;
            }
            drmData.state = 3;
            postKeyRequest(drmData, optionalKeyRequestParameters);
        } catch (NotProvisionedException e) {
            if (allowProvisioning) {
                drmData.state = 2;
                postProvisionRequest();
            } else {
                drmData.state = 1;
                onError(e);
            }
        } catch (Exception e) {
            drmData.state = 1;
            onError(e);
        }
    }

    /**
     * Empties all three handler queues, stops the request thread, forgets every session and error,
     * and closes the secondary then the primary MediaDrm session. The playback looper and its two
     * handlers are kept, so a later acquire must pass the same looper.
     */
    private void closeInternal() {
        Log.d(TAG, "Close sessions");
        if (mediaDrmHandler != null) {
            mediaDrmHandler.removeCallbacksAndMessages(null);
        }
        if (postResponseHandler != null) {
            postResponseHandler.removeCallbacksAndMessages(null);
        }
        if (postRequestHandler != null) {
            postRequestHandler.removeCallbacksAndMessages(null);
            postRequestHandler = null;
        }
        if (requestHandlerThread != null) {
            requestHandlerThread.quit();
            requestHandlerThread = null;
        }
        sessions.clear();
        mediaCrypto = null;
        lastException = null;

        if (additionalSessionId != null) {
            mediaDrm.closeSession(additionalSessionId);
            additionalSessionId = null;
        }
        if (primarySessionId != null) {
            mediaDrm.closeSession(primarySessionId);
            primarySessionId = null;
        }
        sessionId = null;

        if (callback != null && callback instanceof ExtendedMediaDrmCallback) {
            ((ExtendedMediaDrmCallback) callback).reset();
        }

        restoredOfflineId = null;
    }

    /**
     * Both outcomes come back as MSG_PROVISION on the playback looper, and are dropped if that
     * thread has died.
     */
    private void postProvisionRequest() {
        ProvisioningManager.sendProvisionRequest(uuid, mediaDrm, callback, new ProvisioningManager.ProvisionedCallback() {
            @Override
            public void onError(Exception e) {
                if (playbackLooper.getThread().isAlive()) {
                    postResponseHandler.obtainMessage(MSG_PROVISION, e).sendToTarget();
                }
            }

            @Override
            public void onSuccess(Object response) {
                if (playbackLooper.getThread().isAlive()) {
                    postResponseHandler.obtainMessage(MSG_PROVISION, response).sendToTarget();
                }
            }
        });
    }

    /**
     * A null response is treated as provisioning needing no data and only re-posts key requests;
     * an Exception is recorded; bytes are given to MediaDrm first. Only DeniedByServerException is
     * caught around providing them.
     */
    private void onProvisionResponse(Object response) {
        if (response == null) {
            postKeyRequest();
        } else if (response instanceof Exception) {
            onError((Exception) response);
        } else {
            try {
                mediaDrm.provideProvisionResponse((byte[]) response);
                postKeyRequest();
            } catch (DeniedByServerException e) {
                onError(e);
            }
        }
    }

    /**
     * MSG_PROVISION, MSG_KEYS and MSG_CLOSE_SESSION share PostResponseHandler's message codes, so
     * the three values must stay distinct.
     */
    private static final int MSG_PROVISION = 0;
    private static final int MSG_CLOSE_SESSION = 2;

    /**
     * Restores stored offline keys when possible; otherwise the key request is built on this
     * thread and handed to the request thread as MSG_KEYS. A NotProvisionedException while
     * building it starts provisioning for this session.
     */
    private void postKeyRequest(DrmData data, HashMap<String, String> optionalKeyRequestParameters) {
        try {
            if (maybeRestoreOfflineKey(data)) {
                // Do nothing here for now. Already handled by the restoring method
            } else {
                int keyType = MediaDrm.KEY_TYPE_STREAMING;
                if (isOfflineSupported()) {
                    // We have a license storage, so we use KEY_TYPE_OFFLINE to save the downloaded license
                    keyType = MediaDrm.KEY_TYPE_OFFLINE;
                }
                RequestWrapper request = RequestWrapper.createKeyRequest(mediaDrm, data, keyType, optionalKeyRequestParameters);
                postRequestHandler.obtainMessage(MSG_KEYS, request).sendToTarget();
            }
        } catch (NotProvisionedException e) {
            onKeysError(e, data);
        }
    }

    /**
     * Handles MediaDrm events on the playback looper: provisioning required starts provisioning,
     * key required re-requests keys for sessions in state 2 or 4, and key expiry records an error.
     */
    @SuppressLint("HandlerLeak")
    private class MediaDrmHandler extends Handler {

        public MediaDrmHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (openCount == 0) {
                // The sessions have been closed. Ignore this message.
                return;
            }

            switch (msg.what) {
                case MediaDrm.EVENT_PROVISION_REQUIRED:
                    postProvisionRequest();
                    break;
                case MediaDrm.EVENT_KEY_REQUIRED:
                    postKeyRequest();
                    break;
                case MediaDrm.EVENT_KEY_EXPIRED:
                    onError(new KeysExpiredException());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called after provisioning and on key-required events. A session without a MediaDrm session
     * id is reopened with provisioning not allowed, so it cannot start another provisioning round.
     */
    private void postKeyRequest() {
        for (DrmSessionWrapper sessionWrapper : sessions.values()) {
            if (sessionWrapper.drmData.state == 2) {
                if (sessionWrapper.drmData.sessionId != null) {
                    postKeyRequest(sessionWrapper.drmData, optionalKeyRequestParameters);
                } else {
                    openInternal(false, sessionWrapper.drmData);
                }
            } else if (sessionWrapper.drmData.state == 4) {
                // State 4 means this session already had keys, so this is a renewal of a license
                // in use.
                Log.i(TAG, "Requesting license after license renewal");
                if (sessionWrapper.drmData.supportedKids != null) {
                    Log.d(TAG, "Clear supported KIDs for existing session");
                    sessionWrapper.drmData.supportedKids.clear();
                }
                if (sessionWrapper.drmData.sessionId != null) {
                    postKeyRequest(sessionWrapper.drmData, optionalKeyRequestParameters);
                } else {
                    openInternal(false, sessionWrapper.drmData);
                }
            }
        }
    }

    /**
     * Tries to restore a key that is currently stored - if supported
     *
     * @param data the DRM data of the session the keys are restored for
     * @return true if the key was restored, false otherwise - a return of false doesn't mean it's illegal to try to use
     * a license offline, this simply means we don't currently have keys for offline usage.
     */
    private boolean maybeRestoreOfflineKey(DrmData data) {
        // Only the first session after a restore calls restoreKeys; later sessions for the same
        // offline id are marked 4 at once, and a secondary one has its newly opened MediaDrm
        // session closed because the restored keys live in sessionId.
        if (isOfflineSupported()) {
            // Check if this was the last thing we restored -> no need to perform another request since we already have the key
            //noinspection ConstantConditions
            if (restoredOfflineId != null && restoredOfflineId.equals(drmConfiguration.offlineId)) {
                data.state = 4;
                // Close the secondary session
                if (data.isSecondary) {
                    mediaDrm.closeSession(data.sessionId);
                }
                return true;
            } else {
                // Keys are restored into the manager's current sessionId, not data.sessionId; on
                // any failure false is returned and a normal key request follows.
                DrmKeyStorage keyStorage = getKeyStore().get(drmConfiguration.offlineId);
                if (keyStorage == null) {
                    // No storage for us - proceed as usual
                    return false;
                } else {
                    try {
                        // Okay, probably have the keys -> restore and return
                        mediaDrm.restoreKeys(sessionId, keyStorage.keySetId);
                        data.state = 4;
                        restoredOfflineId = drmConfiguration.offlineId;
                        Log.d(TAG, "Restored keys for " + drmConfiguration.offlineId);
                        Map<String, String> status = queryKeyStatus();
                        for (Map.Entry<String, String> key : status.entrySet()) {
                            Log.i(TAG, "License Key Status for restored Offline License: " + key.getKey() + " -> " + key.getValue());
                        }
                        playerController.getPlayerListeners().fireLicenseKeysLoaded();
                        return true;
                    } catch (Exception e) {
                        Log.e(TAG, "Error while restoring Keys. Trying to send a new key request!", e);
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
    }

    /**
     * load, postKeyRequest, onKeyResponse, maybeRestoreOfflineKey and storeOfflineKey all branch
     * on this check.
     */
    private boolean isOfflineSupported() {
        return drmConfiguration != null && drmConfiguration.offlineId != null && !drmConfiguration.offlineId.isEmpty() && getKeyStore() != null;
    }

    /**
     * Runs on the playback looper with the request thread's result, which is either response bytes
     * or the Exception that request hit; errors while providing the response, storing it or
     * switching media crypto go to onKeysError for that session.
     */
    private void onKeyResponse(RequestWrapper request) {
        if (mediaDrm == null) {
            return;
        }

        if (request.responseData instanceof Exception) {
            onKeysError((Exception) request.responseData, request.drmData);
        } else {
            try {

                Object responseData = request.responseData;
                // Keys go to the requesting session's own id, which may be a secondary session
                // rather than sessionId.
                byte[] keySetId = mediaDrm.provideKeyResponse(request.drmData.sessionId, (byte[]) responseData);
                if (isOfflineSupported()) {
                    Log.i(TAG, "Offline storage requested. Trying to store license.");
                    if (!storeOfflineKey(keySetId)) {
                        Log.e(TAG, "Failed to store license");
                    }
                }
                request.drmData.state = 4;
                // A secondary session with keys replaces the previous secondary: the old one's
                // DrmData gets state 0 so it is no longer reused, its MediaDrm session is closed,
                // and sessionId and, on API 23 and above, mediaCrypto move to the new one. The
                // primary stays open.
                if (request.drmData.isSecondary) {
                    if (additionalSessionId != null) {
                        // Check if we have a stale secondary session
                        for (DrmSessionWrapper drmSession : sessions.values()) {
                            if (Arrays.equals(drmSession.drmData.sessionId, additionalSessionId)) {
                                drmSession.drmData.state = 0;
                                break;
                            }
                        }
                        mediaDrm.closeSession(additionalSessionId);
                    }
                    additionalSessionId = request.drmData.sessionId;
                    sessionId = additionalSessionId;
                    // Switch the media crypto to the new session
                    if (Build.VERSION.SDK_INT >= 23) {
                        mediaCrypto.getWrappedMediaCrypto().setMediaDrmSession(additionalSessionId);
                    }
                }

                // Queried after sessionId is updated, so for a secondary session this reports the
                // session that just received keys.
                Map<String, String> status = queryKeyStatus();
                for (Map.Entry<String, String> key : status.entrySet()) {
                    Log.i(TAG, "License Key Status: " + key.getKey() + " -> " + key.getValue());
                }
                playerController.getPlayerListeners().fireLicenseKeysLoaded();
            } catch (Exception e) {
                onKeysError(e, request.drmData);
            }
        }
    }

    /**
     * Stores the given key-set id.
     * If this operation succeeds, it returns true.
     */
    private boolean storeOfflineKey(byte[] keySetId) {
        // Returns true once storage is permitted and storeKeyTimingInfo has run, whether or not
        // that added a key store entry; an entry is only added with an ExtendedMediaDrmCallback
        // and a usable server date and LicenseDurationRemaining.
        if (keySetId == null) {
            Log.e(TAG, "Unable to store offline key: no keySetID");
        } else if (!isOfflineSupported()) {
            String offlineId;
            if (drmConfiguration == null || drmConfiguration.offlineId == null) {
                offlineId = "<not-specified>";
            } else {
                offlineId = drmConfiguration.offlineId;
            }
            String keyStore;
            if (getKeyStore() != null) {
                keyStore = "yes";
            } else {
                keyStore = "no";
            }

            Log.e(TAG, "Unable to store offline key: no offline storage supported! Offline ID: " + offlineId + " KeyStore: " + keyStore);
        } else {
            // Allow storing by default
            boolean keyAllowed = true;

            // For Widevine, storage is refused only when the key status has PersistAllowed with a
            // value other than True, ignoring case; a missing entry allows it.
            if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
                // Check if the key indicates that we are allowed to store offline
                Map<String, String> status = mediaDrm.queryKeyStatus(sessionId);
                keyAllowed = !status.containsKey("PersistAllowed") || status.get("PersistAllowed").equalsIgnoreCase("True");
            }

            if (!keyAllowed) {
                Log.e(TAG, "Unable to store offline key: Widevine license does not permit storage!");
            } else {
                storeKeyTimingInfo(keySetId);
                Map<String, String> status = queryKeyStatus();
                for (Map.Entry<String, String> key : status.entrySet()) {
                    Log.i(TAG, "License Key Status for stored License: " + key.getKey() + " -> " + key.getValue());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The SDK-wide default store, which may be null; isOfflineSupported treats null as no offline
     * support.
     */
    private KeyStore getKeyStore() {
        return PlayerSDK.DEFAULT_KEY_STORE;
    }

    private void addToKeyStore(DrmKeyStorage keyStorage) {
        Log.d(TAG, "Storing key set ID for " + drmConfiguration.offlineId);
        getKeyStore().add(drmConfiguration.offlineId, keyStorage);
    }

    private DrmKeyStorage getFromKeyStore() {
        return getKeyStore().get(drmConfiguration.offlineId);
    }


    /**
     * NotProvisionedException sends the session back to state 2 and starts provisioning, after
     * which postKeyRequest() retries it; any other error puts it in state 1, which blocks reuse
     * and lowers the aggregate state.
     */
    private void onKeysError(Exception e, DrmData dataToClose) {
        if (e instanceof NotProvisionedException) {
            dataToClose.state = 2;
            postProvisionRequest();
        } else {
            dataToClose.state = 1;
            onError(e);
        }
    }

    /**
     * Only records the exception; it changes no session state, so the player sees it through
     * getError.
     */
    private void onError(Exception e) {
        synchronized (this) {
            this.lastException = new DrmSession.DrmSessionException(e);
        }
    }

    /**
     * Runs on the request thread: performs the blocking license request and posts the result back
     * to the playback looper under the same message code.
     */
    @SuppressLint("HandlerLeak")
    private class PostKeyRequestHandler extends Handler {

        public PostKeyRequestHandler(Looper backgroundLooper) {
            super(backgroundLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (callback == null) {
                // No callback to handle the request
                return;
            }

            Object response;
            RequestWrapper request = (RequestWrapper) msg.obj;
            DrmInitData.SchemeData schemeInitData = request.drmData.schemeData;
            for (DrmSessionWrapper wrapper : sessions.values()) {
                if (wrapper.drmData.state != 0 && wrapper.drmData.state != 1) {
                    // The requesting session never matches itself here: a fresh one has no KID
                    // list yet, and a renewal clears its list first. A match therefore means
                    // another live session already holds a license covering this KID. In that case
                    // no network call is made, and the requesting session's data is posted to the
                    // playback thread as MSG_CLOSE_SESSION.
                    if (wrapper.drmData.supports(schemeInitData)) {
                        // Stale session! Notify the component on the correct thread
                        postResponseHandler.obtainMessage(MSG_CLOSE_SESSION, request.drmData).sendToTarget();
                        return;
                    }
                }
            }
            // Any exception from the callback becomes the response object, which onKeyResponse
            // routes to onKeysError.
            try {
                switch (msg.what) {
                    case MSG_KEYS:
                        response = callback.executeKeyRequest(uuid, request.keyRequest);
                        break;
                    default:
                        throw new RuntimeException();
                }
            } catch (Exception e) {
                response = e;
            }
            // The result is dropped if the playback thread has died. The KID list of the last
            // request is stored before posting, so it is already set when the response is handled.
            if (playbackLooper.getThread().isAlive()) {
                request.responseData = response;
                if (BranovexDrmSessionManager.this.callback instanceof ExtendedMediaDrmCallback) {
                    // Make sure we add the list of supported KIDs to the DRM Data so we can check for existing sessions
                    request.drmData.supportedKids = ((ExtendedMediaDrmCallback) callback).getSupportedKeyIdsForLastRequest();
                }
                postResponseHandler.obtainMessage(msg.what, request).sendToTarget();
            }
        }
    }

    /**
     * Dispatches results on the playback looper; message codes other than the three listed are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    private class PostResponseHandler extends Handler {

        public PostResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROVISION:
                    onProvisionResponse(msg.obj);
                    break;
                case MSG_KEYS:
                    onKeyResponse((RequestWrapper) msg.obj);
                    break;
                case MSG_CLOSE_SESSION:
                    // A key request we queued up is stale - close its redundant session
                    DrmData data = (DrmData) msg.obj;
                    // Only a secondary session is closed; a stale primary stays open. Either way
                    // the entry is marked 4, relying on the other session's license for its keys.
                    if (mediaDrm != null && data.sessionId != null && data.isSecondary) {
                        Log.d(TAG, "Closing stale DRM session");
                        mediaDrm.closeSession(data.sessionId);
                        data.sessionId = null;
                    }
                    data.state = 4;
                    break;
            }
        }
    }

    /**
     * Carries one key request from the playback thread to the request thread and its result back;
     * responseData is set on the request thread before the result is posted.
     */
    private static class RequestWrapper {

        final ExoMediaDrm.KeyRequest keyRequest;
        final DrmData drmData;
        final HashMap<String, String> optionalKeyRequestParameters;
        final int keyType;
        Object responseData;

        private RequestWrapper(ExoMediaDrm.KeyRequest keyRequest, DrmData drmData, HashMap<String, String> optionalKeyRequestParameters, int keyType) {
            this.keyRequest = keyRequest;
            this.drmData = drmData;
            this.optionalKeyRequestParameters = optionalKeyRequestParameters;
            this.keyType = keyType;
        }

        /**
         * Builds the request from the session's own id and scheme data; NotProvisionedException
         * propagates to postKeyRequest.
         */
        static RequestWrapper createKeyRequest(BranovexMediaDrm mediaDrm, DrmData data, int keyType, HashMap<String, String> optionalKeyRequestParameters) throws NotProvisionedException {
            ExoMediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(data.sessionId,
                    data.schemeData.data, data.schemeData.mimeType, keyType, optionalKeyRequestParameters);
            return new RequestWrapper(keyRequest, data, optionalKeyRequestParameters, keyType);
        }


    }


    /**
     * Per-session data. State values used in this class: 0 for a superseded secondary session, 1
     * after an error, 2 while waiting to open or provision, 3 once a key request is posted, 4 once
     * keys are available.
     */
    class DrmData {

        /**
         * The DRM scheme data of this session.
         */
        @NonNull
        DrmInitData.SchemeData schemeData;
        /**
         * The current state of the DRM session
         */
        int state;

        /**
         * The MediaDrm session of this entry; null before it is opened and after a stale secondary
         * session is closed.
         */
        @Nullable
        byte[] sessionId;

        /**
         * Whether this session was opened in addition to the primary session
         */
        boolean isSecondary;

        /**
         * List of KIDs that are supported with this license
         */
        @Nullable
        List<UUID> supportedKids;

        /**
         * New entries start in state 2, the state postKeyRequest() opens or retries.
         */
        DrmData(@NonNull DrmInitData.SchemeData data) {
            this.schemeData = data;
            this.state = 2;
        }

        /**
         * The KID list comes from the last license response through ExtendedMediaDrmCallback; with
         * no list, nothing is supported.
         */
        public boolean supports(UUID uuid) {
            if (uuid == null || supportedKids == null) {
                return false;
            }
            for (UUID supportedKid : supportedKids) {
                if (uuid.equals(supportedKid)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Uses only scheme data for this UUID, so init data that needs conversion in
         * prepareInitData never matches.
         */
        public boolean supports(DrmInitData drmInitData) {
            return supports(drmInitData.get(uuid));
        }

        /**
         * The KID is read from the PSSH payload with the parser for this manager's scheme; for any
         * other UUID, or when no PSSH payload is extracted, no KID is found and the result is
         * false.
         */
        public boolean supports(DrmInitData.SchemeData schemeData) {
            UUID uuidFromData = null;
            if (schemeData != null && supportedKids != null) {
                if (uuid.equals(SdkConsts.WIDEVINE_UUID)) {
                    byte[] psshData = DrmUtils.extractPsshData(SdkConsts.WIDEVINE_UUID, schemeData.data);
                    if (psshData != null) {
                        uuidFromData = DrmUtils.getKIDFromWidevineHeader(psshData);
                    }
                } else if (uuid.equals(SdkConsts.PLAYREADY_UUID)) {
                    byte[] psshData = DrmUtils.extractPsshData(SdkConsts.PLAYREADY_UUID, schemeData.data);
                    if (psshData != null) {
                        uuidFromData = DrmUtils.getKIDFromPlayreadySchemeData(psshData);
                    }
                }
                return supports(uuidFromData);
            }
            return false;
        }
    }

    /**
     * Every wrapper delegates to the manager, so each reports the aggregate state, the shared last
     * error and the current mediaCrypto rather than its own DrmData; drmData is used only by the
     * manager for reuse and key handling.
     */
    final class DrmSessionWrapper implements DrmSession<FrameworkMediaCrypto> {

        @NonNull
        final DrmData drmData;

        DrmSessionWrapper(@NonNull DrmData data) {
            this.drmData = data;
        }

        @Override
        public int getState() {
            return BranovexDrmSessionManager.this.getState();
        }

        @Override
        public int getState(byte[] keyId) {
            return BranovexDrmSessionManager.this.getState(keyId);
        }

        @Override
        public DrmSessionException getError() {
            return BranovexDrmSessionManager.this.getError();
        }

        @Override
        public Map<String, String> queryKeyStatus() {
            return BranovexDrmSessionManager.this.queryKeyStatus();
        }

        @Nullable
        @Override
        public FrameworkMediaCrypto getMediaCrypto() {
            return BranovexDrmSessionManager.this.getMediaCrypto();
        }

        @Nullable
        @Override
        public byte[] getOfflineLicenseKeySetId() {
            return BranovexDrmSessionManager.this.getOfflineLicenseKeySetId();
        }
    }

    /**
     * A {@link DrmSession} that's in a terminal error state.
     */
    final class ErrorStateDrmSessionWrapper implements DrmSession<FrameworkMediaCrypto> {

        /**
         * The cause is wrapped once at construction; state is always 1, and key status, media
         * crypto and key set id are null.
         */
        @NonNull
        final DrmSessionException error;

        ErrorStateDrmSessionWrapper(@NonNull Exception error) {
            this.error = new DrmSessionException(error);
        }

        @Override
        public int getState() {
            return 1;
        }

        @Override
        public int getState(byte[] keyId) {
            return getState();
        }

        @Override
        public DrmSessionException getError() {
            return error;
        }

        @Override
        public Map<String, String> queryKeyStatus() {
            return null;
        }

        @Nullable
        @Override
        public FrameworkMediaCrypto getMediaCrypto() {
            return null;
        }

        @Nullable
        @Override
        public byte[] getOfflineLicenseKeySetId() {
            return null;
        }
    }


    /**
     * Key expiry is recorded immediately; other events go to mediaDrmHandler only after the first
     * acquire has set the playback looper and while its thread lives, otherwise they are logged
     * and dropped.
     */
    @SuppressWarnings("deprecation")
    private class MediaDrmEventListener implements ExoMediaDrm.OnEventListener<FrameworkMediaCrypto> {

        @Override
        public void onEvent(ExoMediaDrm md, byte[] sessionId, int event, int extra, byte[] data) {
            if (event == MediaDrm.EVENT_KEY_EXPIRED) {
                onError(new KeysExpiredException());
            } else if (playbackLooper != null && mediaDrmHandler != null && playbackLooper.getThread().isAlive()) {
                mediaDrmHandler.sendEmptyMessage(event);
            } else if (event == MediaDrm.EVENT_PROVISION_REQUIRED) {
                Log.i(TAG, "Ignoring EVENT_PROVISION_REQUIRED event in MediaDrmEventListener");
            } else {
                Log.w(TAG, "Unexpected event in MediaDrmEventListener: " + event);
            }

        }

    }


    // Public Helper Methods


    public static BranovexDrmSessionManager newWidevineInstance(PlayerController playerController, DrmConfiguration drmConfiguration, TrackRendererPlugin.Type type) throws UnsupportedDrmException {
        // Widevine manager with no extra key request parameters.
        return new BranovexDrmSessionManager(
                SdkConsts.WIDEVINE_UUID,
                playerController,
                drmConfiguration,
                null, type);
    }

    public static BranovexDrmSessionManager newPlayreadyInstance(PlayerController playerController, DrmConfiguration drmConfiguration, TrackRendererPlugin.Type type)
            throws UnsupportedDrmException {
        // PlayReady manager with no extra key request parameters.
        return new BranovexDrmSessionManager(
                SdkConsts.PLAYREADY_UUID,
                playerController,
                drmConfiguration,
                null, type);
    }

}
