/*
 * Routes each ExoPlayer open and read to one inner data source chosen by URI scheme. Before
 * routing, it may swap a remote URI for a downloaded copy when the player's configured download
 * folder holds that file. Only one inner source is open at a time, held in dataSource between open
 * and close. When an HTTP open or read fails and no network is reported, the calling thread blocks
 * on networkLock. A broadcast receiver on its own handler thread waits for connectivity and wakes
 * it. Open is then retried once, while read passes the regained signal up.
 */
package com.branovex.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.downloader.ZipDataSource;
import com.branovex.android.player.AbstractPlayerControllerListener;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerListener;
import com.branovex.utils.FileHelper;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

public class ExtendedDataSource implements DataSource {
    private static final String TAG = "DataSource";
    private static final String SCHEME_ASSET = "asset";
    private static final String SCHEME_CONTENT = "content";
    private static final String SCHEME_ZIP = "zip";


    /**
     * Optional. When null, neither local-file substitution nor connectivity waiting happens, so
     * failures surface at once.
     */
    @Nullable
    private final PlayerController playerController;
    private final DataSource httpDataSource;
    private final DataSource fileDataSource;
    private final DataSource assetDataSource;
    private final DataSource contentDataSource;
    private final ZipDataSource zipDataSource;

    /**
     * The inner source currently open, or null when closed. Open requires it to be null, so close
     * must run between opens. That includes after an open that threw, since a failed open leaves
     * it set.
     */
    private DataSource dataSource;
    /**
     * The URI actually opened last, after any swap to a local file. It is kept after close, unlike
     * getUri.
     */
    private Uri lastUri;

    /**
     * Guards the receiver, handler thread and handler fields below, and is the monitor the waiting
     * thread sleeps on. Every add and remove of the checker runs while holding it.
     */
    private final Object networkLock = new Object();
    private ConnectivityChangeReceiver connectivityChangeReceiver;
    private HandlerThread connectivityChangeHandlerThread;
    private Handler connectivityChangeHandler;
    /**
     * Wakes the waiting thread when the controller is released, so it is not left blocked on a
     * receiver that will no longer be serviced, and tears the receiver down.
     */
    private final PlayerControllerListener playerControllerListener = new AbstractPlayerControllerListener() {
        @Override
        public void onRelease(PlayerController playerController) {
            synchronized (networkLock) {
                try {
                    Log.i(TAG, "PlayerController released, removing connectivity change listener");
                    removeConnectivityChecker(playerController);
                } finally {
                    networkLock.notifyAll();
                }
            }
        }
    };

    public ExtendedDataSource(Context context, String userAgent) {
        this(context, null, userAgent, false, null);
    }

    public ExtendedDataSource(Context context, TransferListener bandwidthMeter, String userAgent) {
        this(context, bandwidthMeter, userAgent, false, null);
    }

    /**
     * Wraps a DefaultHttpDataSource built with the library's default connect and read timeouts and
     * the given listener, redirect flag and socket factory.
     */
    public ExtendedDataSource(Context context, TransferListener bandwidthMeter, String userAgent,
                                 boolean allowCrossProtocolRedirects,
                                 @Nullable SSLSocketFactory sslSocketFactory) {
        this(context, bandwidthMeter,
                new DefaultHttpDataSource(userAgent, null, bandwidthMeter,
                        DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                        DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, allowCrossProtocolRedirects, null,
                        sslSocketFactory));
    }

    public ExtendedDataSource(Context context, TransferListener listener, DataSource httpDataSource) {
        this(context, listener, httpDataSource, null);
    }

    /**
     * The listener is passed to every local source built here. The HTTP source keeps whatever
     * listener it was built with.
     */
    public ExtendedDataSource(Context context, TransferListener listener, DataSource httpDataSource, @Nullable PlayerController playerController) {
        this.httpDataSource = Assertions.checkNotNull(httpDataSource);
        this.fileDataSource = new FileDataSource(listener);
        this.assetDataSource = new AssetDataSource(context, listener);
        this.contentDataSource = new ContentDataSource(context, listener);
        this.zipDataSource = new ZipDataSource(listener);

        this.playerController = playerController;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // Throws IllegalStateException if a previous open was never closed.
        Assertions.checkState(dataSource == null);
        // A null result means no local copy applies and the request stays as given.
        DataSpec newSpec = maybeReplaceWithLocalUrl(dataSpec);
        if(newSpec != null) {
            dataSpec = newSpec;
        }
        lastUri = dataSpec.uri;
        String scheme = dataSpec.uri.getScheme();
        if (Util.isLocalFileUri(dataSpec.uri)) {
            if (dataSpec.uri.getPath().startsWith("/android_asset/")) {
                dataSource = assetDataSource;
            } else {
                dataSource = fileDataSource;
            }
        } else if (SCHEME_ASSET.equals(scheme)) {
            dataSource = assetDataSource;
        } else if (SCHEME_CONTENT.equals(scheme)) {
            dataSource = contentDataSource;
        } else if (SCHEME_ZIP.equals(scheme)) {
            dataSource = zipDataSource;
        } else {
            // Everything unmatched, including http and https, lands here. This is the only source
            // that connectivity waiting applies to.
            dataSource = httpDataSource;
        }
        // If the wait ends with connectivity regained, open is retried exactly once on the same
        // source, and a second failure propagates. In every other case the first error is
        // rethrown.
        try {
            return dataSource.open(dataSpec);
        }
        catch (IOException e) {
            try {
                maybeWaitForConnectivity();
            } catch (ConnectivityRegainedException cre) {
                Log.w(TAG, "Connectivity regained, re-opening connection");
                return dataSource.open(dataSpec);
            }
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        try {
            // A failed read may block here until connectivity returns. The caller then gets
            // ConnectivityRegainedException, or the original error when no wait happened; the read
            // itself is never retried.
            return dataSource.read(buffer, offset, readLength);
        }
        catch (IOException e) {
            maybeWaitForConnectivity();
            throw e;
        }
    }

    @Nullable
    private DataSpec maybeReplaceWithLocalUrl(DataSpec dataSpec) {
        if(Util.isLocalFileUri(dataSpec.uri)) {
            return null;
        }
        if(playerController == null) {
            return null;
        }

        PlayerConfig playbackState = playerController.getPlayerConfig();
        if(playbackState == null) {
            return null;
        }
        if(playbackState.downloadFolder == null) {
            return null;
        }

        String baseLocalFileUrl;
        if(playbackState.downloadFolder.startsWith("file://")) {
            baseLocalFileUrl = playbackState.downloadFolder;
        }
        else {
            baseLocalFileUrl = "file://" + playbackState.downloadFolder;
        }

        if(playbackState.contentUrl.startsWith(baseLocalFileUrl)) {
            String relativePath = FileHelper.convertToLocalFilePath(dataSpec.uri);
            Uri newUri = Uri.parse(baseLocalFileUrl + relativePath);
            if(new File(newUri.getPath()).exists()) {
                return new DataSpec(newUri, dataSpec.postBody, dataSpec.absoluteStreamPosition, dataSpec.position, dataSpec.length, dataSpec.key, dataSpec.flags);
            }
        }

        return null;
    }

    /**
     * Returns normally when waiting does not apply, so the caller rethrows its own error. It
     * throws ConnectivityRegainedException only after blocking until notified.
     */
    private void maybeWaitForConnectivity() throws ConnectivityRegainedException {
        if(!PlayerSDK.ENABLE_CONNECTIVITY_CHECKS) {
            return;
        }
        // Check if we are playing from disk, if so we can not wait for connectivity
        if(dataSource != httpDataSource) {
            return;
        }
        if(playerController == null) {
            return;
        }
        synchronized (networkLock) {
            // Only one thread waits per instance. A second failing thread returns at once and its
            // caller rethrows.
            if(connectivityChangeReceiver != null) {
                // We are already waiting
                return;
            }
            boolean connected = isNetworkAvailable();
            if(connected) {
                // We have connection, no need to wait
                return;
            }
            // Listeners hear of the loss before the receiver is registered, and of the gain only
            // after the wait ends.
            playerController.getPlayerListeners().reportConnectivityLost();
            Log.w(TAG, "No network connection available, registering connectivity listener and waiting...");
            addConnectivityChecker(playerController);
            try {
                // wait releases networkLock, letting the receiver or the release listener take it
                // and call notifyAll. A release of the controller also ends the wait, and the
                // gained report and exception follow in that case too.
                networkLock.wait();
            } catch (InterruptedException e) {
                // On interrupt the receiver is removed and the interrupt flag restored. The caller
                // then rethrows its original error.
                removeConnectivityChecker(playerController);
                Thread.currentThread().interrupt();
                return;
            }
            Log.i(TAG, "Connectivity regained!");
            playerController.getPlayerListeners().reportConnectivityGained();
            throw new ConnectivityRegainedException();
        }
    }

    @Override
    public Uri getUri() {
        // Null when no source is open, for example after close.
        return dataSource == null ? null : dataSource.getUri();
    }

    public Uri getLastUri() {
        return lastUri;
    }

    @Override
    public void close() throws IOException {
        // Errors from the inner close are logged, not thrown. dataSource is reset either way, so
        // the next open passes its state check.
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (Throwable t) {
                Log.e(TAG, "Error while closing source: " + t.getMessage());
            } finally {
                dataSource = null;
            }
        }
    }

    private boolean isNetworkAvailable() {
        // A configured checker takes precedence; otherwise a new DefaultConnectivityCheck is built
        // on every call.
        ConnectivityCheck checker = PlayerSDK.CONNECTIVITY_CHECKER;
        if(checker == null) {
            checker = new DefaultConnectivityCheck(PlayerSDK.getContext(), "google.com");
        }
        return checker.isConnected();
    }

    /**
     * Registered for connectivity broadcasts with a handler on its own thread, so onReceive runs
     * there rather than on the main thread. On an available network it unregisters itself and
     * wakes the waiter; otherwise it keeps listening.
     */
    private class ConnectivityChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (networkLock) {
                boolean available = isNetworkAvailable();
                if(available) {
                    try {
                        removeConnectivityChecker(playerController);
                    } finally {
                        networkLock.notifyAll();
                    }
                }
            }
        }
    }

    /**
     * Undoes addConnectivityChecker: unregisters the receiver, quits the handler thread, clears
     * all three fields and detaches the release listener. Callers hold networkLock. A null
     * controller returns before anything is cleared.
     */
    private void removeConnectivityChecker(PlayerController playerController) {
        if(playerController == null) {
            return;
        }
        if(connectivityChangeReceiver != null) {
            playerController.getContext().unregisterReceiver(connectivityChangeReceiver);
        }

        if(connectivityChangeHandlerThread != null) {
            connectivityChangeHandlerThread.quit();
        }
        connectivityChangeHandler = null;
        connectivityChangeHandlerThread = null;
        connectivityChangeReceiver = null;

        playerController.removePlayerControllerListener(playerControllerListener);
    }

    private void addConnectivityChecker(PlayerController playerController) {
        if(playerController == null) {
            return;
        }
        // Any earlier receiver is dropped first so two are never registered at once. That removal
        // also nulls the handler, so a fresh handler thread is started below.
        if(connectivityChangeReceiver != null) {
            removeConnectivityChecker(playerController);
        }
        if(connectivityChangeHandler == null) {
            connectivityChangeHandlerThread = new HandlerThread("Connectivity-Checker", 1);
            connectivityChangeHandlerThread.start();
            connectivityChangeHandler = new Handler(connectivityChangeHandlerThread.getLooper());
        }
        connectivityChangeReceiver = new ConnectivityChangeReceiver();
        // The controller's context registers the receiver, and removeConnectivityChecker
        // unregisters it through the same context.
        playerController.getContext().registerReceiver(connectivityChangeReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                null, connectivityChangeHandler);
        // Attached only while waiting, so a release can end the wait.
        playerController.addPlayerControllerListener(playerControllerListener);
    }
}
