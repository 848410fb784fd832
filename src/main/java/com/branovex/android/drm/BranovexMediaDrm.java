/*
 * Wraps an ExoPlayer FrameworkMediaDrm so that opening a DRM session can wait for another session
 * to close instead of failing at once. Instances for the same DRM scheme UUID share one semaphore
 * held in a static map; closing a session the wrapper opened releases a permit, and opening takes
 * one. Each instance records the content hashes of the session IDs it opened, so only closes of
 * those sessions add permits. The remaining methods pass straight through to the wrapped framework
 * object.
 */
package com.branovex.android.drm;

import android.annotation.TargetApi;
import android.media.DeniedByServerException;
import android.media.MediaCryptoException;
import android.media.MediaDrmException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;

import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Wraps FrameworkMediaDrm and waits for a session semaphore when opening a session fails.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BranovexMediaDrm {

    private static final String TAG = "BranovexMediaDrm";
    /**
     * Longest time openSession waits for another session to close before giving up with its first
     * error.
     */
    private static final int WAIT_FOR_SESSION_TIMEOUT_MS = 5000;

    /**
     * One semaphore per UUID, created lazily under a lock on this map so concurrent newInstance
     * calls for the same UUID get the same semaphore.
     */
    private static final Map<UUID, Semaphore> sessionSemaphores = new HashMap<>();

    @NonNull
    private final FrameworkMediaDrm frameworkMediaDrm;
    @NonNull
    private final Semaphore sessionSemaphore;
    /**
     * Holds Arrays.hashCode of each opened session ID, so matching is by array contents rather
     * than identity; guarded by synchronizing on the set.
     */
    private final Set<Integer> openedSessionIdHashes;

    /**
     * Creates Branovex wrapper of MediaDrm
     * Maintains an in-memory static semaphore per UUID that is shared by all instances
     */
    public static BranovexMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        synchronized (sessionSemaphores) {
            Semaphore sessionSemaphore = sessionSemaphores.get(uuid);
            if (sessionSemaphore == null) {
                // Starts with no permits. Permits are added only by closing a tracked session.
                sessionSemaphore = new Semaphore(0);
                sessionSemaphores.put(uuid, sessionSemaphore);
            }

            // The constructor runs inside the lock; if it throws UnsupportedDrmException, the
            // semaphore created above stays registered for that UUID.
            return new BranovexMediaDrm(uuid, sessionSemaphore);
        }
    }

    private BranovexMediaDrm(UUID uuid, @NonNull Semaphore sessionSemaphore) throws UnsupportedDrmException {
        this.frameworkMediaDrm = FrameworkMediaDrm.newInstance(uuid);
        this.sessionSemaphore = sessionSemaphore;
        this.openedSessionIdHashes = new HashSet<>();
    }

    public void setOnEventListener(ExoMediaDrm.OnEventListener<? super FrameworkMediaCrypto> listener) {
        frameworkMediaDrm.setOnEventListener(listener);
    }

    /**
     * Opens a DRM session, in case of failure it will wait for sessionSemaphore within WAIT_FOR_SESSION_TIMEOUT_MS timeout
     *
     * @return opened DRM sessionId
     */
    public byte[] openSession() throws NotProvisionedException, ResourceBusyException, MediaDrmException {
        try {
            byte[] sessionId = openSessionInternal();
            // A permit, if available, is taken on a direct successful open; the retry below has
            // already taken its own.
            sessionSemaphore.tryAcquire();
            return sessionId;
        } catch (Exception e) {
            // ResourceBusyException extends MediaDrmException, so it is excluded here; it and
            // other exceptions lead to the wait.
            if ((e instanceof NotProvisionedException || e instanceof MediaDrmException)
                    && !(e instanceof ResourceBusyException)) {
                throw e;
            } else {
                try {
                    // Waits until a tracked session on any instance sharing this UUID is closed,
                    // or until 5000 ms pass; a permit taken here pays for the single retry below.
                    boolean couldAcquire = sessionSemaphore.tryAcquire(WAIT_FOR_SESSION_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                    if (couldAcquire) {
                        // If this retry throws, the new exception propagates rather than the first
                        // one.
                        return openSessionInternal();
                    } else {
                        // Timing out rethrows the original failure.
                        throw e;
                    }
                } catch (InterruptedException ex) {
                    // Throw original exception
                    throw e;
                }
            }
        }
    }

    /**
     * Closes the DRM session by calling FrameworkMediaDrm#closeSession in AsyncTask
     *
     */
    public void closeSession(final byte[] sessionId) {
        // Returns immediately; the close runs later on a background thread, so an exception thrown
        // there never reaches this caller.
        closeSessionInternal(sessionId);
    }

    /**
     * Closes the DRM session synchronously by calling FrameworkMediaDrm#closeSession
     * You should call this method from the background thread
     */
    public void closeSessionSync(byte[] sessionId) {
        try {
            // On failure it logs and rethrows, skipping the bookkeeping below, so the hash stays
            // recorded and no permit is released.
            frameworkMediaDrm.closeSession(sessionId);
        } catch (Exception e) {
            Log.e(TAG, "Error closing the DRM session: " + e.getMessage());
            throw e;
        }

        boolean sessionIdExists;
        synchronized (openedSessionIdHashes) {
            // remove returns true only for a session opened through this instance, so each tracked
            // session releases at most one permit; a second close of the same ID only logs.
            sessionIdExists = openedSessionIdHashes.remove(Arrays.hashCode(sessionId));
        }
        if (sessionIdExists) {
            sessionSemaphore.release();
        } else {
            Log.e(TAG, "Trying to close DRM session with invalid sessionId");
        }
    }

    public ExoMediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType, HashMap<String, String> optionalParameters) throws NotProvisionedException {
        return frameworkMediaDrm.getKeyRequest(scope, init, mimeType, keyType, optionalParameters);
    }

    public byte[] provideKeyResponse(byte[] scope, byte[] response) throws NotProvisionedException, DeniedByServerException {
        return frameworkMediaDrm.provideKeyResponse(scope, response);
    }

    public ExoMediaDrm.ProvisionRequest getProvisionRequest() {
        return frameworkMediaDrm.getProvisionRequest();
    }

    public void provideProvisionResponse(byte[] response) throws DeniedByServerException {
        frameworkMediaDrm.provideProvisionResponse(response);
    }

    public Map<String, String> queryKeyStatus(byte[] sessionId) {
        return frameworkMediaDrm.queryKeyStatus(sessionId);
    }

    public void release() {
        frameworkMediaDrm.release();
    }

    public void restoreKeys(byte[] sessionId, byte[] keySetId) {
        frameworkMediaDrm.restoreKeys(sessionId, keySetId);
    }

    public String getPropertyString(String propertyName) {
        return frameworkMediaDrm.getPropertyString(propertyName);
    }

    public byte[] getPropertyByteArray(String propertyName) {
        return frameworkMediaDrm.getPropertyByteArray(propertyName);
    }

    public void setPropertyString(String propertyName, String value) {
        frameworkMediaDrm.setPropertyString(propertyName, value);
    }

    public void setPropertyByteArray(String propertyName, byte[] value) {
        frameworkMediaDrm.setPropertyByteArray(propertyName, value);
    }

    public FrameworkMediaCrypto createMediaCrypto(byte[] initData) throws MediaCryptoException {
        return frameworkMediaDrm.createMediaCrypto(initData);
    }

    private byte[] openSessionInternal() throws NotProvisionedException, ResourceBusyException, MediaDrmException {
        // The hash is recorded only after the framework returns a session, so a failed open is
        // never tracked.
        byte[] sessionId = frameworkMediaDrm.openSession();

        synchronized (openedSessionIdHashes) {
            openedSessionIdHashes.add(Arrays.hashCode(sessionId));
        }
        return sessionId;
    }

    private void closeSessionInternal(final byte[] sessionId) {
        // Runs closeSessionSync off the calling thread on AsyncTask's default executor.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                closeSessionSync(sessionId);
            }
        });
    }

}
