/*
 * Manages one OMA DRM license session for ExoPlayer by driving a native license loader and
 * tracking the outcome as an integer state: 0 closed, 1 error, 2 opening, 4 opened with keys. The
 * constructor creates the native instance and registers with the player controller. The first
 * acquireSession starts a background GetLicenseTask; load runs the same work synchronously and
 * then stores a key set ID for offline use. Session count, pending release and state are guarded
 * by stateLock, and a failed fetch leaves its DrmTodayException in error for getError.
 */
package com.branovex.sdk.oma;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.drm.DrmLicenseManagerComponent;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.player.DrmKeyStorage;
import com.branovex.android.player.PlayerController;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class OmaDrmSessionManager implements DrmLicenseManager<FrameworkMediaCrypto>, DrmSession<FrameworkMediaCrypto> {

    private static final String TAG = "OmaDrmSessionManager";

    /**
     * Non-null only while an asynchronous license fetch is running; cleared when the task
     * completes or is cancelled.
     */
    private GetLicenseTask licenseTask;
    private final DrmTodayConfiguration drmConfiguration;
    /**
     * Holds the last failure recorded by the license task; null until a fetch fails.
     */
    private DrmTodayException error;

    private final Object stateLock = new Object();
    private int state;
    /**
     * Number of acquireSession calls not yet matched by releaseSession; releaseSession keeps it
     * from going below zero.
     */
    private int openCount;
    /**
     * Set when the count falls back to zero; the session keeps its state until close, and an
     * acquire in the meantime reuses it without starting a new fetch.
     */
    private boolean pendingRelease;

    private long handle;
    private final PlayerController playerController;

    public OmaDrmSessionManager(DrmTodayConfiguration drmConfiguration, PlayerController playerController) {
        this.playerController = playerController;

        this.state = 0;
        this.drmConfiguration = drmConfiguration;

        // The native instance is created before any license call can run, and the finalizer
        // disposes of it.
        createInstance();
        if (playerController != null) {
            // Registering lets the controller reach this session; the same controller later
            // receives the license-loaded event.
            playerController.registerDrmSession(this);
        }
    }

    private void open() {
        // Only a closed session starts a fetch; while opening, or after success or error, repeated
        // calls do nothing.
        if (state == 0) {
            state = 2;
            Log.d(TAG, "Updating OMA license state to " + stateToString(state));

            licenseTask = new GetLicenseTask();
            // doInBackground runs on a worker thread, and its result is applied in onPostExecute
            // on the main thread.
            licenseTask.execute();
        }
    }

    private void closeInternal() {
        if (state != 0) {
            state = 0;
            Log.d(TAG, "Updating OMA license state to " + stateToString(state));
            if (licenseTask != null) {
                // cancel(true) interrupts the worker and routes completion to onCancelled instead
                // of onPostExecute, so the closed state is not overwritten by a late result.
                licenseTask.cancel(true);
            }
        }
    }

    @Override
    public void load(DrmInitData videoInitData, DrmInitData audioInitData) throws Exception {
        synchronized (stateLock) {
            // The whole fetch runs on the calling thread while stateLock is held, so getState and
            // acquire calls from other threads block until it ends.
            state = 2;
            Log.d(TAG, "Updating OMA license state to " + stateToString(state));
            licenseTask = new GetLicenseTask();
            // Calling doInBackground directly bypasses AsyncTask threading; its return code
            // becomes the state, for example 1 when the native call throws.
            state = licenseTask.doInBackground();
            licenseTask = null;
            Log.i(TAG, "License data loaded");
            if (state == 4) {
                playerController.getPlayerListeners().fireLicenseKeysLoaded();
                // Offline storage is tried only after keys load; a failure is logged but neither
                // changes the state nor throws.
                if (!storeOfflineKey(getKeySetId())) {
                    Log.e(TAG, "Failed to store license");
                }
            }
        }
    }

    @Override
    public void remove() throws Exception {
        throw new UnsupportedOperationException("License removal for OMA not currently supported.");
    }

    @Override
    public void close() {
        synchronized (stateLock) {
            // Acts only when a session was acquired or is pending release; closing an idle manager
            // does nothing.
            if (openCount > 0 || pendingRelease) {
                openCount = 0;
                pendingRelease = false;
                Log.d(TAG, "Closing all sessions, open count is " + openCount);
                closeInternal();
            }
        }
    }

    @Override
    public void onComponentError(@NonNull DrmLicenseManagerComponent drmTimingComponent, @NonNull Exception exception) {

    }

    @Override
    public byte[] getOfflineLicenseKeySetId() {
        byte[] keySetId = null;
        KeyStore keyStore = getKeyStore();
        // Needs both a key store and an offline ID; otherwise the result stays null, meaning no
        // stored license is offered.
        if (keyStore != null && drmConfiguration.offlineId != null) {
            keySetId = keyStore.get(drmConfiguration.offlineId).keySetId;
        }

        return keySetId;
    }

    @Override
    public Map<String, String> queryKeyStatus() {
        // No per-key status is reported; the map is always empty.
        return new HashMap<>();
    }

    @Override
    public int getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    @Override
    public int getState(byte[] keyId) {
        // The key ID is ignored; every key reports the session-wide state.
        return getState();
    }

    @Override
    public FrameworkMediaCrypto getMediaCrypto() {
        return null;
    }

    @Override
    public DrmSessionException getError() {
        // Wraps whatever error the license task last stored, in a new exception object on each
        // call.
        return new DrmSessionException(error);
    }

    @Override
    public boolean canAcquireSession(@NonNull DrmInitData drmInitData) {
        // Returns true for any init data without inspecting it.
        return true;
    }

    @Override
    public DrmSession<FrameworkMediaCrypto> acquireSession(Looper playbackLooper, DrmInitData drmInitData) {
        synchronized (stateLock) {
            // A fetch starts only on the first acquire from a fully idle manager. Example:
            // acquire, release, acquire starts one fetch, since the second acquire only clears
            // pendingRelease, and the count ends at 1.
            if (openCount == 0 && !pendingRelease) {
                open();
            }
            pendingRelease = false;
            openCount++;
            Log.d(TAG, "Acquired session, open count is " + openCount);
            return this;
        }
    }

    @Override
    public void releaseSession(DrmSession<FrameworkMediaCrypto> drmSession) {
        synchronized (stateLock) {
            // Extra releases are ignored instead of driving the count negative.
            if (openCount > 0) {
                openCount--;
            }
            Log.d(TAG, "Release session, open count is " + openCount);
            if (openCount == 0) {
                // Reaching zero does not close anything; the session stays as it is until close,
                // or until a new acquire clears the flag.
                pendingRelease = true;
                Log.d(TAG, "Set session to pending release");
            }
        }
    }

    private class GetLicenseTask extends AsyncTask<Object, Integer, Integer> {

        @Override
        protected Integer doInBackground(Object... params) {
            try {
                Log.d(TAG, "Getting OMA license");
                return getLicenseFromDrmTodayMobile();
            } catch (InterruptedException e) {
                // An interruption maps to state 0 (closed) with no error recorded.
                return 0;
            } catch (DrmTodayException e) {
                error = e;
                return 1;
            } catch (IOException e) {
                // A wrapped DrmTodayException is unwrapped so its server error reaches getError;
                // any other I/O failure becomes a generic acquisition error with code 4.
                if (e.getCause() != null && e.getCause() instanceof DrmTodayException) {
                    error = (DrmTodayException) e.getCause();
                } else {
                    error = new DrmTodayException("Unable to acquire license", 4, e);
                }
                return 1;
            } catch (NullPointerException npe) {
                // The native layer reports its errors as NullPointerExceptions carrying a type message
                String message = npe.getMessage();
                // Each type is matched exactly, except InvalidResponse, which carries details
                // after its prefix and is parsed by parseInvalidResponse.
                if ("KeyNotFoundException".equals(message)) {
                    error = new DrmTodayException("License Key not found", 3);
                } else if (message != null && message.startsWith("InvalidResponse")) {
                    error = parseInvalidResponse(message);
                } else if ("CertificateChainException".equals(message)) {
                    error = new DrmTodayException("Invalid Certificate Chain", 5);
                } else if ("DeviceTimeError".equals(message)) {
                    error = new DrmTodayException("Device Time Error", 0);
                } else if ("DeviceActivationError".equals(message)) {
                    error = new DrmTodayException("Device Activation Time Error", 0);
                } else {
                    error = new DrmTodayException("An error occurred during license acquisition", 0, npe);
                }

                return 1;
            } catch (Exception e) {
                error = new DrmTodayException("An error occurred during license acquisition", 0, e);
                return 1;
            }
        }

        private Integer getLicenseFromDrmTodayMobile() throws IOException, DrmTodayException, InterruptedException {
            // Get the License URL and pass to loadLicense

            String[] additionalRoIds = new String[drmConfiguration.additionalAssetIds == null ? 0 : drmConfiguration.additionalAssetIds.size()];
            if (drmConfiguration.additionalAssetIds != null) {
                additionalRoIds = drmConfiguration.additionalAssetIds.toArray(additionalRoIds);
            }

            // Blocks until the native loader returns; a non-null offline ID in the configuration
            // is passed as the offline flag.
            loadLicense(drmConfiguration.userId, drmConfiguration.sessionId, drmConfiguration.merchant, drmConfiguration.authToken, drmConfiguration.assetId, drmConfiguration.variantId,
                    drmConfiguration.getUrl(), drmConfiguration.getOmaActivationServerUrl(), drmConfiguration.offlineId != null, additionalRoIds);

            // Returning normally from the native call counts as keys loaded, state 4.
            return 4;
        }

        @Override
        protected void onPostExecute(Integer state) {
            synchronized (stateLock) {
                // Writes the outer field explicitly because the parameter shadows it.
                OmaDrmSessionManager.this.state = state;
                Log.d(TAG, "Updating OMA license state to " + stateToString(state));
                // The task is complete
                licenseTask = null;
                // The loaded event fires here only on the asynchronous path; load fires it itself.
                if (OmaDrmSessionManager.this.state == 4) {
                    playerController.getPlayerListeners().fireLicenseKeysLoaded();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task leaves the state as closeInternal set it.
            licenseTask = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Native cleanup is tied to garbage collection of this object, not to close.
        disposeInstance();
    }

    private String getWorkingDirectory() {
        return OmaPlugin.getWorkingDirectory();
    }

    private String stateToString(Integer state) {
        switch (state) {
            case 0:
                return "Closed";
            case 1:
                return "Error";
            case 2:
                return "Opening";
            case 3:
                return "Opened";
            case 4:
                return "Opened with keys";
            default:
                return "Unknown[" + state + "]";
        }
    }

    @Nullable
    private byte[] getKeySetId() {
        // Joins asset and variant with an underscore: asset "a1" and variant "v2" give "a1_v2";
        // either one alone is used as is, and with neither the result is null.
        String keySetID = null;
        if (drmConfiguration.assetId != null) {
            keySetID = drmConfiguration.assetId;
        }
        if (drmConfiguration.variantId != null) {
            if (keySetID != null) {
                keySetID += "_" + drmConfiguration.variantId;
            } else {
                keySetID = drmConfiguration.variantId;
            }
        }

        // Encoded with the platform's default charset.
        return keySetID != null ? keySetID.getBytes() : null;
    }

    private boolean storeOfflineKey(@Nullable byte[] keySetId) {
        if (keySetId == null) {
            Log.e(TAG, "Unable to store offline key: no keySetID");
            return false;
        }

        // An empty offline ID stops storage just as a missing one does.
        if (drmConfiguration.offlineId == null || drmConfiguration.offlineId.isEmpty()) {
            Log.e(TAG, "Unable to store offline key: no offline ID provided!");
            return false;
        }

        if (getKeyStore() == null) {
            Log.e(TAG, "Unable to store offline key: no offline storage supported!");
            return false;
        }

        Log.d(TAG, "Storing key set ID for " + drmConfiguration.offlineId);
        // Stored under the offline ID, which is the key getOfflineLicenseKeySetId reads back.
        getKeyStore().add(drmConfiguration.offlineId, new DrmKeyStorage(keySetId));

        return true;
    }

    private com.branovex.android.drm.KeyStore getKeyStore() {
        // The SDK-wide default store; callers treat null as offline storage being unsupported.
        return PlayerSDK.DEFAULT_KEY_STORE;
    }

    private static DrmTodayException parseInvalidResponse(String message) {

        // A null message, or the bare prefix with nothing after it, carries no server detail and
        // gives code 1.
        if (message == null || message.equals("InvalidResponse: ")) {
            return new DrmTodayException("Invalid request send to DRMtoday", 1);
        } else {
            String customMessage = null;
            // Takes the text between the first "Error message ('" marker and the last "')": for
            // "InvalidResponse: Error message ('Test authorization failed: bad token')" the result
            // is "bad token" once the test-authorization prefix is removed.
            int start = message.indexOf("Error message ('");
            if (start >= 0) {
                int end = message.lastIndexOf("')");
                if (end >= 0) {
                    customMessage = message.substring(start + "Error message ('".length(), end);
                    customMessage = customMessage.replace("Test authorization failed: ", "");
                }
            }

            // Without the marker, customMessage stays null and only the generic text with code 2
            // is reported.
            return new DrmTodayException("The license request could not be authorized", 2, customMessage);
        }
    }


    private native void loadLicense(String userId, String sessionId, String merchant, String authToken, String assetId, String variantId, String url, String callbackUrl, boolean isOffline, String[] additionalAssets);

    protected native void createInstance();

    protected native void disposeInstance();

    native void clearCache();
}
