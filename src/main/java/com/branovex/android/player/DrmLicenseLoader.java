package com.branovex.android.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.DrmInitData;

/**
 * This is a helper class which can be used to pre-load or remove
 * licenses for a specific DRM configuration.
 * <p>
 * The DRM configuration must specify an offline ID.
 * <p>
 * <h4>Example</h4>
 * <p>
 * The example below shows how you can fetch a license:
 * <pre>
 *         // assuming that we have a content URL and a DRM configuration
 *         String contentUrl = videoAsset.url;
 *         DrmConfiguration drmConfiguration = videoAsset.drmConfiguration;
 *
 *         DrmLicenseLoader drmLicenseLoader = new DrmLicenseLoader.Builder(activity, contentUrl, drmConfiguration, new DrmLicenseLoader.Callback() {
 *                     @Override
 *                     public void onLicenseLoaded() {
 *                        // the license has been loaded
 *                     }
 *
 *                     @Override
 *                     public void onLicenseRemoved() {
 *                         // the license has been removed
 *                     }
 *
 *                     @Override
 *                     public void onError(BranovexPlayerException error) {
 *                         // handle the error
 *                     }
 *                 })
 *                 .get();
 *
 *         // now we can load the license, callback can be called from another thread
 *         drmLicenseLoader.load();
 *
 * </pre>
 * <p>
 * The example below shows how you can remove a license for a configuration:
 * <p>
 * <pre>
 *         // assuming that we have a content URL and a DRM configuration
 *         String contentUrl = videoAsset.url;
 *         DrmConfiguration drmConfiguration = videoAsset.drmConfiguration;
 *
 *         DrmLicenseLoader drmLicenseLoader = new DrmLicenseLoader.Builder(activity, contentUrl, drmConfiguration, new DrmLicenseLoader.Callback() {
 *                     @Override
 *                     public void onLicenseLoaded() {
 *                     }
 *
 *                     @Override
 *                     public void onLicenseRemoved() {
 *                       // the license has been removed
 *                     }
 *
 *                     @Override
 *                     public void onError(BranovexPlayerException error) {
 *                         // handle the error
 *                     }
 *                 })
 *                 .get();
 *
 *         // now we can remove the license for the given DRM configuration, callback can be called from another thread
 *         drmLicenseLoader.remove();
 *
 * </pre>
 */
public class DrmLicenseLoader {

    /**
     * Message codes handled by HandlerCallback on the loader thread; MSG_SHUTDOWN quits the
     * thread's looper.
     */
    private static final String TAG = "DrmLicenseLoader";
    private static final int MSG_SHUTDOWN = 0;
    private static final int MSG_FETCH = 1;
    private static final int MSG_DELETE = 2;

    private final PlayerController playerController;
    private final PlayerPlugin playerPlugin;
    private final Callback callback;
    private final boolean mergeVideoTracks;
    @NonNull
    private final String contentUrl;
    @NonNull
    private final DrmConfiguration drmConfiguration;
    private HandlerThread licenseLoaderThread;
    private final Handler licenseLoaderHandler;

    /**
     * Interface for receiving events when the license for a DRM configuration was either
     * fetched or removed or when an error occurred.
     * <p>
     * Methods on this listener can be called on any thread.
     */
    public interface Callback {

        /**
         * Called when the license has been successfully fetched
         */
        void onLicenseLoaded();

        /**
         * Called when an error occurred
         *
         * @param error the error
         */
        void onError(BranovexPlayerException error);

        /**
         * Called when the license has been removed
         */
        void onLicenseRemoved();
    }

    /**
     * Builder for creating a {@link DrmLicenseLoader} instance.
     */
    public static class Builder {

        private final PlayerController playerController;
        private final String contentUrl;
        private final DrmConfiguration drmConfiguration;
        private final Callback callback;
        private int contentType;
        private boolean mergeVideoTracks;

        /**
         * Creates a new builder for loading or removing a license.
         *
         * @param context          the (app) context.
         * @param contentUrl       the URL to the content
         * @param drmConfiguration the DRM configuration to use for the license that should be loaded or removed.
         * @param callback         the callback which is called when the loading has been performed.
         */
        public Builder(@NonNull Context context, @NonNull String contentUrl, @NonNull DrmConfiguration drmConfiguration, @NonNull Callback callback) {
            this.contentUrl = contentUrl;
            this.drmConfiguration = drmConfiguration;
            this.callback = callback;
            // -1 marks the content type as unset, so get() guesses it from the URL.
            this.contentType = -1;
            // The default is read from PlayerSDK when the builder is created, so later changes to
            // the SDK flag do not affect this builder.
            this.mergeVideoTracks = PlayerSDK.MERGE_VIDEO_TRACKS;
            playerController = new PlayerController(context);
        }

        /**
         * Creates a new builder for loading or removing a license.
         *
         * @param context        the (app) context.
         * @param playerConfig   the configuration of the player
         * @param callback       the callback which is called when the loading has been performed.
         * @throws NullPointerException if the DRM configuration is null
         */
        public Builder(@NonNull Context context, @NonNull PlayerConfig playerConfig, @NonNull Callback callback) {
            this.callback = callback;
            this.contentUrl = playerConfig.contentUrl;
            this.drmConfiguration = playerConfig.drmConfiguration;
            // This is checked early because the player config may carry no DRM configuration; the
            // content URL is checked later, in get().
            if (drmConfiguration == null) {
                throw new NullPointerException("DrmConfiguration cannot be null.");
            }
            this.contentType = playerConfig.contentType;
            this.mergeVideoTracks = playerConfig.mergeVideoTracks;
            playerController = new PlayerController(context);
            // Request modifications from the player config go into the controller that the built
            // loader will use.
            playerController.setUpRequestModifier(playerConfig);
        }

        /**
         * Sets the content type. If not set, the type is guessed from the content URL.
         *
         * @param contentType the needed content type
         * @return the builder
         */
        @NonNull
        public Builder contentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Set this value to "true" if you would like to have video tracks merged into a single list of video tracks.
         * The default is configured by {@link PlayerSDK#MERGE_VIDEO_TRACKS}.
         *
         * @param mergeVideoTracks true to merge the video tracks, false otherwise
         * @return the builder
         */
        @NonNull
        public Builder mergeVideoTracks(boolean mergeVideoTracks) {
            this.mergeVideoTracks = mergeVideoTracks;
            return this;
        }

        /**
         * Sets the data source factory.
         * This can be used to apply low level request modifications, e.g. adding Query or header parameters.
         *
         * @param dataSourceFactory the data source factory wrapper
         * @return the current instance
         */
        @NonNull
        public Builder dataSourceFactory(@Nullable DataSourceFactory dataSourceFactory) {
            playerController.setDataSourceFactory(dataSourceFactory);
            return this;
        }

        /**
         * Adds a query parameter to the requests.
         *
         * @param key   the query parameter key
         * @param value the query parameter value
         * @return the current instance
         * @see DataSourceFactory#addQueryParameter(String, String)
         */
        @NonNull
        public Builder queryParameter(@NonNull String key, @NonNull String value) {
            // The parameter is added to whichever data source factory the controller holds at the
            // time of this call.
            playerController.getDataSourceFactory().addQueryParameter(key, value);
            return this;
        }

        /**
         * Adds a header parameter to the requests.
         *
         * @param key   the header parameter key
         * @param value the header parameter value
         * @return the current instance
         * @see DataSourceFactory#addHeaderParameter(String, String)
         */
        @NonNull
        public Builder headerParameter(@NonNull String key, @NonNull String value) {
            playerController.getDataSourceFactory().addHeaderParameter(key, value);
            return this;
        }

        /**
         * Builds the license loader instance.
         *
         * @return the license loader
         */
        public @NonNull
        DrmLicenseLoader get() throws IllegalArgumentException, NullPointerException {
            // A missing URL or configuration throws NullPointerException; a missing offline ID or
            // a missing plugin throws IllegalArgumentException.
            if (contentUrl == null) {
                throw new NullPointerException("No URL to content specified");
            }

            if (drmConfiguration == null) {
                throw new NullPointerException("No DRM configuration specified");
            }
            if (drmConfiguration.offlineId == null) {
                throw new IllegalArgumentException("No offline ID specified in DRM configuration");
            }

            if (contentType == -1) {
                // The guessed type is stored back in the builder, so a later get() reuses it and
                // does not guess again.
                contentType = PlayerConfig.guessFormat(contentUrl);
            }

            PlayerPlugin playerPlugin = findPlayerPlugin(contentType, drmConfiguration);
            if (playerPlugin == null) {
                throw new IllegalArgumentException("No plugin found for " + drmConfiguration + " and " + contentUrl);
            }

            return new DrmLicenseLoader(playerPlugin, playerController, contentUrl, mergeVideoTracks, drmConfiguration, callback);
        }
    }

    /**
     * Returns the first plugin, in PlayerSDK registration order, that supports the type and
     * configuration, or null if none does.
     */
    @Nullable
    private static PlayerPlugin findPlayerPlugin(int contentType, @Nullable DrmConfiguration drmConfiguration) {
        PlayerPlugin playerPlugin = null;
        for (PlayerPlugin plugin : PlayerSDK.getPlayerPlugins()) {
            if (plugin.isFormatSupported(contentType, drmConfiguration)) {
                playerPlugin = plugin;
                break;
            }
        }
        return playerPlugin;
    }

    private DrmLicenseLoader(@NonNull PlayerPlugin playerPlugin, @NonNull PlayerController playerController, @NonNull String contentUrl, boolean mergeVideoTracks, @NonNull DrmConfiguration drmConfiguration, @NonNull final Callback callback) {
        this.playerPlugin = playerPlugin;
        this.playerController = playerController;
        this.contentUrl = contentUrl;
        this.mergeVideoTracks = mergeVideoTracks;
        this.drmConfiguration = drmConfiguration;
        this.callback = callback;

        // Each loader starts its own thread, which runs until a MSG_SHUTDOWN message is handled.
        // Every fetch or delete queues that message.
        licenseLoaderThread = new HandlerThread("license-loader");
        licenseLoaderThread.start();
        licenseLoaderHandler = new Handler(licenseLoaderThread.getLooper(), new HandlerCallback());

        // Errors reported through the controller go to the callback and also queue a shutdown of
        // the loader thread.
        playerController.addPlayerListener(new AbstractPlayerListener() {
            @Override
            public void onError(@NonNull BranovexPlayerException error) {
                callback.onError(error);
                close();
            }
        });
    }


    /**
     * Loads the license.
     */
    public void load() {
        // A renderer creation failure is only logged here. The fetch is still queued, and any
        // resulting failure reaches the callback through onError.
        try {
            playerPlugin.createRendererContainers(playerController, drmConfiguration);
        } catch (BranovexPlayerException e1) {
            Log.e(TAG, "Error while creating renderers: " + e1.getMessage());
        }
        // The fetch runs on the loader thread, so callbacks are invoked from that thread.
        licenseLoaderHandler.obtainMessage(MSG_FETCH).sendToTarget();
    }

    /**
     * Removes the license.
     */
    public void remove() {
        try {
            playerPlugin.createRendererContainers(playerController, drmConfiguration);
        } catch (BranovexPlayerException e1) {
            Log.e(TAG, "Error while creating renderers: " + e1.getMessage());
        }
        // After one fetch or delete the controller is destroyed and shutdown is queued, so an
        // instance serves a single load() or remove().
        licenseLoaderHandler.obtainMessage(MSG_DELETE).sendToTarget();
    }

    /**
     * Shutdown is posted rather than run directly, so messages queued before it are handled first.
     * Messages sent after the thread has quit are not delivered.
     */
    private void close() {
        licenseLoaderHandler.obtainMessage(MSG_SHUTDOWN).sendToTarget();
    }

    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FETCH: {
                    fetchLicense();
                }
                return true;
                case MSG_DELETE: {
                    deleteLicense();
                }
                return true;
                case MSG_SHUTDOWN: {
                    licenseLoaderThread.quit();
                }
                return true;
            }
            // Unknown codes return false, which leaves them to the Handler's own handleMessage.
            return false;
        }
    }

    /**
     * Runs on the loader thread. If the plugin has no init data provider, fetchLicenses is called
     * with null video and audio init data.
     */
    private void fetchLicense() {
        DrmInitData videoDrmInitData = null;
        DrmInitData audioDrmInitData = null;
        try {
            PlayerPlugin.DrmInitDataProvider drmInitDataProvider = playerPlugin.createDrmInitDataProvider();
            if (drmInitDataProvider != null) {
                DrmInitDataContainer drmInitDataContainer = drmInitDataProvider.loadDrmInitData(contentUrl, mergeVideoTracks, playerController.getDataSourceFactory());
                videoDrmInitData = drmInitDataContainer.videoDrmInitData;
                audioDrmInitData = drmInitDataContainer.audioDrmInitData;
            }
            playerController.fetchLicenses(videoDrmInitData, audioDrmInitData);
            // An exception thrown by onLicenseLoaded is caught below and reported again through
            // onError.
            callback.onLicenseLoaded();
        } catch (Exception e) {
            callback.onError(new BranovexPlayerException(2, 16, "Error while fetching license", e));
        } finally {
            // The controller is destroyed whatever the outcome, and the thread is then told to
            // stop.
            playerController.destroy();
            close();
        }
    }

    private void deleteLicense() {
        try {
            playerController.removeLicense();
            callback.onLicenseRemoved();
        } catch (Exception e) {
            // This uses the same error codes as the fetch path.
            callback.onError(new BranovexPlayerException(2, 16, "Error while removing license", e));
        } finally {
            playerController.destroy();
            close();
        }
    }
}
