package com.branovex.android.drm;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Manager for provisioning requests.
 * <p>
 * Only a single provisioning request is executed at any time. Callbacks of requests made while provisioning
 * is in progress are notified once the running request has finished.
 */
public final class ProvisioningManager {
    /**
     * Guards provisionedCallbacks and provisioningInProgress. Both are only read or changed while
     * holding it.
     */
    private static final Object lock = new Object();
    /**
     * Callbacks of callers that arrived while a request was running. They are drained and cleared
     * when that request ends.
     */
    private static final List<ProvisionedCallback> provisionedCallbacks = new ArrayList<ProvisionedCallback>();
    private static boolean provisioningInProgress;
    private static HandlerThread requestHandlerThread;
    private static PostRequestHandler postRequestHandler;
    private static final int MSG_PROVISION = 0;

    private ProvisioningManager() {
    }

    /**
     * The worker thread lives for one request only. The handler tears it down after each message
     * unless a newer request was already posted to it, and a later request starts a new one here.
     */
    private static void maybeInitializeThreads() {
        if (postRequestHandler == null) {
            requestHandlerThread = new HandlerThread("DrmProvisioningHandler");
            requestHandlerThread.start();
            postRequestHandler = new PostRequestHandler(requestHandlerThread.getLooper());
        }
    }


    /**
     * Callback for successfully and unsuccessfully ended provisioning requests.
     */
    public interface ProvisionedCallback {
        /**
         * Executed, if a provisioning request ended successfully.
         *
         * @param result the provisioning request result
         */
        void onSuccess(Object result);

        /**
         * Executed, if a provisioning request ended with an error.
         */
        void onError(Exception e);
    }

    /**
     * Sends a provisioning request to the provisioning server and reports the result to the given {@link ProvisionedCallback}.
     *
     * @param uuid        the uuid of the corresponding drm scheme
     * @param mediaDrm    the media drm instance that should be provisioned
     * @param callback    the drm callback
     * @param provisioned the callback that is triggered on success or error
     *
     * @return true, if a new request was sent. False, if a provision is already in progress.
     */
    public static boolean sendProvisionRequest(UUID uuid, final BranovexMediaDrm mediaDrm, MediaDrmCallback callback,
                                               ProvisionedCallback provisioned) {
        // Only a caller arriving while no request is running gets true and owns the request.
        // Callers arriving during a request are queued and get false.
        synchronized (lock) {
            if (provisioningInProgress) {
                provisionedCallbacks.add(provisioned);
                return false;
            } else {
                provisioningInProgress = true;
            }

            try {
                maybeInitializeThreads();
                // The provision request is built on the calling thread. Only the network exchange runs on
                // the worker thread.
                postRequestHandler.obtainMessage(MSG_PROVISION, new ProvisionData(uuid, mediaDrm.getProvisionRequest(), provisioned, callback)).sendToTarget();
            } catch (RuntimeException e) {
                provisioningInProgress = false;
                throw e;
            }
        }
        return true;
    }

    @SuppressLint("HandlerLeak")
    private static class PostRequestHandler extends Handler {
        PostRequestHandler(Looper backgroundLooper) {
            super(backgroundLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            ProvisionData provisionData = (ProvisionData) msg.obj;
            try {
                // The server response bytes are passed to the first caller only.
                byte[] result = provisionData.mediaDrmCallback.executeProvisionRequest(provisionData.uuid, provisionData.provisionRequest);
                provisionData.provisionedCallback.onSuccess(result);

                // Queued callers get onSuccess(null), not the response. The flag is reset under
                // the same lock, so a caller arriving now is either drained here or starts a new
                // request.
                synchronized (lock) {
                    for (ProvisionedCallback provisioned : provisionedCallbacks) {
                        provisioned.onSuccess(null);
                    }
                    provisionedCallbacks.clear();
                    provisioningInProgress = false;
                }

            } catch (Exception e) {
                provisionData.provisionedCallback.onError(e);
                synchronized (lock) {
                    // Queued callers get onError with a null exception. Only the first caller
                    // receives the actual exception.
                    for (ProvisionedCallback provisioned : provisionedCallbacks) {
                        provisioned.onError(null);
                    }
                    provisionedCallbacks.clear();
                    provisioningInProgress = false;
                }

            } finally {
                synchronized (lock) {
                    // A request started after the flag was reset has already been posted to this
                    // looper, so the thread stays alive for it.
                    if (!provisioningInProgress) {
                        // quitSafely exists from API 18 onward; older versions fall back to quit.
                        if (Build.VERSION.SDK_INT < 18) {
                            requestHandlerThread.quit();
                        } else {
                            requestHandlerThread.quitSafely();
                        }
                        // Clearing both fields makes the next maybeInitializeThreads create a fresh thread
                        // and handler.
                        requestHandlerThread = null;
                        postRequestHandler = null;
                    }
                }
            }
        }
    }

    /**
     * Immutable bundle of everything the worker thread needs for one request, carried as the
     * message object.
     */
    private static class ProvisionData {
        private final UUID uuid;
        private final ExoMediaDrm.ProvisionRequest provisionRequest;
        private final ProvisionedCallback provisionedCallback;
        private final MediaDrmCallback mediaDrmCallback;

        private ProvisionData(UUID uuid, ExoMediaDrm.ProvisionRequest provisionRequest, ProvisionedCallback provisionedCallback, MediaDrmCallback mediaDrmCallback) {
            this.uuid = uuid;
            this.provisionRequest = provisionRequest;
            this.provisionedCallback = provisionedCallback;
            this.mediaDrmCallback = mediaDrmCallback;

        }
    }
}
