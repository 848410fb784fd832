package com.briridor.virtuososdk.download;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.briridor.virtuoso.net.security.VSInternalExtension;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCDependancyExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadFactory;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadPoolExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.OrderedBlockingDeque;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.monitor.ExternalStorageInfo;
import com.briridor.virtuososdk.monitor.LocalWifiMonitor;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public final class DownloaderImpl implements DownloaderInterfaces.IDownloader, IDownloaderControl,
        CpuMonitor.ICpUObserver, RejectedExecutionHandler {

    /**
     * The maximum number of times to attempt to retry a download error.  Applies to item related errors.
     */
    public static Integer MAX_DOWNLOAD_ERRORS = 3;

    /**
     * A handler worker thread
     */
    ExecutorService rejectExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("rej", 5));

    VirtuosoEngineStatus engineStatus = null;

    /**
     * The current download thread
     */
    private final AtomicReference<DownloadThread> downloadThread = new AtomicReference<>(null);

    private boolean paused = false;

    int retryCount = 0;

    long lastUpdateTime = 0;

    /**
     * The internal extension to use.
     */
    private VSInternalExtension internalExtension = null;

    private final List<Message> messageQueue = new ArrayList<>();

    /**
     * Download dependencies
     */
    List<DownloadDependency> dependencies = new ArrayList<>();

    /**
     * Flags to indicate the SDK should be stopping a queue
     */
    DownloadStop downloadStop = new DownloadStop();

    /**
     * The download queue
     */
    OrderedBlockingDeque<DownloadProgressRunnable> progressQueue;

    /**
     * Download thread pool
     */
    CnCThreadPoolExecutor threadPool;

    /**
     * Queue lock
     */
    CnCReentrantLock lock;

    /**
     * Dependancy hook
     */
    DependancyHook hook;

    private CnCReentrantLock lock2;

    /**
     * Struct bundling a thread and its downloader.
     */
    private static class DownloadBinding {

        /**
         * The thread to bind.
         */
        public DownloadThread thread;

        /**
         * The downloader to bind.
         */
        public DownloaderImpl downloader;
    }

    /**
     * Runnable that hands a dependant task's progress runnable to an executor.
     */
    static class DependencyRunner implements Runnable {

        /**
         * The internal runnable.
         */
        private final Runnable task;

        /**
         * The internal executor to use.
         */
        private final ThreadPoolExecutor executor;

        /**
         * The lock to use
         */
        private final CnCReentrantLock lock;

        /**
         * Constructor.
         *
         * @param r       the runnable to execute.
         * @param polite  the {@link ThreadPoolExecutor} to use.
         * @param lockRef the {@link CnCReentrantLock} to use as a lock.
         */
        DependencyRunner(Runnable r, ThreadPoolExecutor polite, CnCReentrantLock lockRef) {
            task = r;
            executor = polite;
            lock = lockRef;
        }

        @Override
        public void run() {
            // Only DependantTask instances are passed on. Any other runnable is dropped without
            // running.
            if (task instanceof CnCDependancyExecutor.DependantTask) {
                try {
                    lock.lock();
                    DownloadProgressRunnable r = (DownloadProgressRunnable) ((CnCDependancyExecutor.DependantTask) task)
                            .Runnable();
                    // The hook is marked ready before submission, so the runnable sees the flag
                    // when it runs. Both steps happen under the shared queue lock.
                    r.setHookReady(true);
                    executor.submit(r);
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    /**
     * Lock predicate that holds back an item while one of its dependencies is not yet complete.
     */
    static class DependencyPredicate implements CnCReentrantLock.Predicate {
        private List<DownloadDependency> dependencies;

        @Override
        public boolean complete(Object o) {
            // The argument must be a DownloadDependency, or the cast throws ClassCastException.
            return dependenciesComplete((DownloadDependency) o);
        }

        public DependencyPredicate(List<DownloadDependency> dependencies) {
            // The list is kept by reference, so entries added or removed later change the outcome
            // of later checks.
            this.dependencies = dependencies;
        }

        /**
         * Checks whether the given item depends on none of the listed dependencies.
         *
         * @param dependency the item to check.
         * @return true if the item may proceed.
         */
        public boolean dependenciesComplete(DownloadDependency dependency) {
            // An item with no dependencies always passes. Otherwise it is held while any entry
            // still in the list is one it depends on.
            if (dependency.hasDependencies()) {
                for (DownloadDependency other : dependencies) {
                    if (dependency.dependsOn(other)) {
                        CnCLogger.Log.dev("Dependancy : " + other + " not yet complete for " + dependency);
                        return false;
                    }
                }
                CnCLogger.Log.dev("Dependancies for " + dependency + "completed ");
            }
            return true;
        }
    }

    /**
     * A retry state
     */
    private static class RetryState {
        boolean active = false;
        int count = 0;
        long bytes = 0;
    }

    /**
     * Implementation of download thread
     */
    private static class DownloadThread extends Thread {

        /**
         * Status code reported by the segmented download
         */
        private AtomicInteger attempts = new AtomicInteger();

        private Object monitor = new Object();

        private boolean completionRun = false;

        /**
         * The count down latch for this thread
         */
        private CountDownLatch latch;

        /**
         * The SSL socket factory.
         */
        private SSLSocketFactory socketFactory = null;

        /**
         * The SSL hostname verifier.
         */
        private HostnameVerifier hostnameVerifier = null;

        /**
         * Whether the placement and throughput trackers are reset before an item is downloaded
         */
        private boolean useCell;

        /**
         * The owning downloader
         */
        private DownloaderImpl owner;

        /**
         * Reference to the state of the downloader so we can update statistics.
         */
        private final DownloadState state;

        /**
         * Reference to the controller so we can dip into shared functionality.
         */
        private final IDownloaderControl control;

        /**
         * Reference to the retry state.
         */
        private final DownloaderImpl.RetryState progress;

        /**
         * Reference to the download stopping state.
         */
        private final DownloaderImpl.DownloadStop downloadStop;

        /**
         * Additional request data
         */
        private final Bundle bundle;

        /**
         * The internal extension to use
         */
        private VSInternalExtension extension;

        /**
         * Asset being downloaded
         */
        private IEngVAsset asset;

        /**
         * A hostname verifier that defers to the platform's default verifier.
         */
        private static class DefaultHostnameVerifier implements HostnameVerifier {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The platform default is read on every call, so a later change to the default
                // verifier takes effect.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        }

        /**
         * Accessor method for the {@link SSLSocketFactory} used for exchanges with https sources.
         * Falls back to the system-provided socket factory if the extension cannot supply one.
         *
         * @return an instance of {@link SSLSocketFactory} to use when attempting secure connections.
         */
        private SSLSocketFactory getSocketFactory() {
            // The factory is looked up once and then cached. If the extension throws, the platform
            // default SSL factory is used instead.
            if (socketFactory == null) {
                SocketFactory factory;
                try {
                    factory = extension.getSSLSocketFactory();
                } catch (Exception e) {
                    CnCLogger.Log.e("problem loading socket factory for downloader", e);
                    factory = SSLSocketFactory.getDefault();
                }
                socketFactory = (SSLSocketFactory) factory;
            }
            return socketFactory;
        }

        /**
         * Getter for the hostname verifier we will use.
         *
         * @return the hostname verifier to use.
         */
        private HostnameVerifier getHostnameVerifier() {
            if (hostnameVerifier == null) {
                hostnameVerifier = new DefaultHostnameVerifier();
            }
            return hostnameVerifier;
        }

        /**
         * Opens a connection to the provided URL.
         *
         * @param url the document URL.
         * @return an open {@link HttpURLConnection} instance.
         * @throws IOException
         */
        private HttpURLConnection openConnection(URL url) throws IOException {

            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // If we are conducting an HTTPS connection, use the extension's socket factory and our hostname verifier.
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection secured = (HttpsURLConnection) conn;
                secured.setSSLSocketFactory(getSocketFactory());
                secured.setHostnameVerifier(getHostnameVerifier());
            }

            conn.setConnectTimeout(DownloadSpec.Instance().getSocketTimeout());
            conn.setReadTimeout(DownloadSpec.Instance().getConnectionReadTimeout());
            configureRequest(conn);
            return conn;
        }

        /**
         * Configure a request.
         *
         * @param request the connection to configure.
         */
        protected void configureRequest(HttpURLConnection request) {
            // Identity encoding asks the server not to compress, so the received bytes are the
            // stored bytes.
            request.setRequestProperty("Accept-Encoding", "identity");
            request.setRequestProperty("Connection", "Keep-Alive");
        }

        /**
         * Utility method to set headers.
         *
         * @param request the {@link HttpURLConnection} to enhance.
         * @param bundle  the headers to add.
         */
        protected void setHeaders(HttpURLConnection request, Bundle bundle) {
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    // Bundle.getString returns null for non-string values, so such entries are
                    // passed on as null values.
                    setHeader(request, key, bundle.getString(key));
                }
            }
        }

        /**
         * Utility method to add or modify a header.
         *
         * @param request the request
         * @param key     the header key
         * @param value   the header value.
         */
        protected void setHeader(HttpURLConnection request, String key, String value) {
            // setRequestProperty replaces any earlier value for the key, including the ones set in
            // configureRequest.
            request.setRequestProperty(key, value);
        }

        /**
         * Updates the http.maxConnections system property to the requested value and makes sure
         * http keep-alive is enabled.
         *
         * @param maxConnections the number of connections
         */
        void setMaxConnections(int maxConnections) {
            String currentSetting = System.getProperty("http.maxConnections");
            // A missing or empty property counts as 0, so any positive request sets it. A
            // non-numeric value makes Integer.valueOf throw NumberFormatException.
            int current = (TextUtils.isEmpty(currentSetting)) ? 0 : Integer.valueOf(currentSetting);
            CnCLogger.Log.d("checking http.maxConnections current=" + current + " want=" + maxConnections);
            if (current != maxConnections) {
                CnCLogger.Log.d("attempting to update http.maxConnections to " + maxConnections);
                // This is a JVM-wide system property, so it affects every HttpURLConnection in the
                // process, not just this downloader.
                System.setProperty("http.maxConnections", maxConnections + "");
                CnCLogger.Log.d("after set the property http.maxConnections is: " + System.getProperty("http.maxConnections"));
            } else {
                CnCLogger.Log.d("property http.maxConnections is already good at " + current);
            }
            String keepAlive = System.getProperty("http.keepAlive");
            CnCLogger.Log.d("property http.keepAlive is  " + keepAlive);
            // Keep-alive is forced on only when the property is unset or "false". Any other value
            // is left as it is.
            if (TextUtils.isEmpty(keepAlive) || "false".equalsIgnoreCase(keepAlive)) {
                System.setProperty("http.keepAlive", "true");
                CnCLogger.Log.d("property http.keepAlive is  now set as: " + System.getProperty("http.keepAlive"));
            }
        }

        /**
         * Attempts to download the asset, retrying in the event of errors.  Will also identify certain terminal errors
         * and return with flags to indicate they have occured.
         *
         * @param useCell   the network type in use
         * @param stopThrup Flag whether the operation needs to be shut down.
         * @return the end status code
         * @throws Exception on a download failure
         */
        private int downloadWithRetries(int useCell, AtomicBoolean stopThrup) throws Exception {
            boolean firstAttempt = false;
            boolean retryOnError = false;
            boolean retry = false;
            int unknownHostErrorCount = 0;
            int socketTimeoutExcountCount = 0;
            int res;

            do {
                double downloaded = asset.getCurrentSize();
                try {
                    res = downloadFile3((IEngVFile) asset, useCell, stopThrup);
                    // a full buffer gets one immediate second attempt
                    if (513 == res && !firstAttempt) {
                        firstAttempt = true;
                        res = downloadFile3((IEngVFile) asset, useCell, stopThrup);
                        firstAttempt = true;
                    }
                    // Codes 10, 9 and 6, and 513 once inside the loop, get up to
                    // MAX_DOWNLOAD_ERRORS - 1 further calls. With the limit at 3 that is at most 3
                    // calls from here, plus the earlier 513 repeat.
                    if (10 == res || 9 == res || 6 == res) {
                        int count = 1;
                        while ((10 == res || 9 == res || 513 == res || 6 == res) && count < MAX_DOWNLOAD_ERRORS) {
                            CnCLogger.Log.d("received a http error or file size error retry attempt " + count);
                            res = downloadFile3((IEngVFile) asset, useCell, stopThrup);
                            count++;
                        }
                    }
                    // Any result that comes back without an exception clears the shared error
                    // count and ends the loop, whatever the status code.
                    progress.count = 0;
                    retry = false;
                } catch (UnknownHostException uhe) {
                    CnCLogger.Log.w("tryDownloadItem(): Network unavaialble -- Received unknown host excpetion: " + uhe.getMessage());
                    res = 7;
                    progress.count += 1;
                    CommonUtil.Broadcasts.sendBroadcast("virtuoso.intent.action.UNKNOWN_HOST", LocalWifiMonitor.class);
                    retryOnError = true;
                    unknownHostErrorCount++;
                    // The attempt is repeated only if it moved the asset forward. For example, a
                    // size of 1000 before and 1500 after stores 500 and retries, while a size
                    // still at 1000 stores 0 and ends the loop.
                    double bytes = asset.getCurrentSize() - downloaded;
                    progress.bytes = (long) bytes;
                    retry = bytes > 0;
                } catch (SocketTimeoutException sto) {
                    socketTimeoutExcountCount++;
                    res = 7;
                    // one retry only
                    if (socketTimeoutExcountCount < 2) {
                        retry = true;
                    } else {
                        retry = false;
                    }
                    retryOnError = true;
                } catch (IOException e) {
                    // If the user ran the stop command and we threw a network error, let's mark it as
                    // paused instead
                    if (stopThrup.get()) {
                        res = 519;
                    } else {
                        CnCLogger.Log.w("tryDownloadItem(): IOException: " + e.getMessage());
                        String msg = e.getMessage();
                        res = 5;

                        // Is this in fact a file access error?
                        if (null != msg && msg.contains("ENOENT")) {
                            res = 8;
                            CnCLogger.Log.w("Blocked on file access: ", e);
                        } else if (null != msg && msg.contains("ENOSPC")) {
                            // Stop now no point retrying
                            CnCLogger.Log.w("tryDownloadItem(): IOException: NO SPACE CHECK 1");
                        } else {
                            try {
                                // check free storage now
                                ExternalStorageInfo info = ExternalStorageInfo.getInstance();
                                info.update();
                                if (info.getBytesFree() < 8192.0) {
                                    CnCLogger.Log.w("tryDownloadItem(): IOException: NO SPACE CHECK 2");
                                } else {
                                    res = 7;
                                }
                            } catch (Throwable ee) {
                                // swallow on purpose
                            }
                        }

                        retryOnError = true;
                        progress.count += 1;

                        // did we get any bytes, if positive store in total
                        double bytes = asset.getCurrentSize() - downloaded;
                        progress.bytes = (long) bytes;
                        retry = bytes > 0;
                    }
                } catch (Throwable t) {
                    CnCLogger.Log.w("tryDownloadItem(): Network problem -- unknown error: " + t.getMessage());
                    res = 7;
                    progress.count += 1;
                    unknownHostErrorCount++;
                    double bytes = asset.getCurrentSize() - downloaded;
                    progress.bytes = (long) bytes;
                    retryOnError = true;
                    retry = bytes > 0;
                }
                // Unknown-host failures and unclassified Throwables both count here. With
                // MAX_DOWNLOAD_ERRORS at 3, the third such failure in one call sets the asset
                // status, sends the error event and returns 12, whatever res was.
                if (unknownHostErrorCount >= MAX_DOWNLOAD_ERRORS) {
                    // no internet connection: connection not usable
                    CnCLogger.Log.e("c[ " + state.assetId + "] No internet connection: connection not usable");
                    asset.setDownloadStatus(toCompletionStatus(res, true));
                    sendErrorEvent((long) res);
                    return 12;
                }
            } while (retry && retryOnError && !stopThrup.get());
            return res;
        }

        /**
         * Downloads the current asset, either as a single file or as a segmented file.
         *
         * @return the resulting status code
         * @throws Exception on a download failure
         */
        private int downloadItem2() throws Exception {
            CnCLogger.Log.i("c[ " + state.assetId + "] DownloadItem");
            progress.active = true;
            control.requestPermissionChecks();
            boolean cell = CommonUtil.NetworkHelpers.isCell(state.context);

            CommonUtil.NetworkHelpers.logNetwork(state.context);

            // 0 on a cell network, 1 otherwise
            int useCell = cell ? 0 : 1;

            if (useCell == 0) {
                CnCLogger.Log.d("USING CELL NETWORK");
            } else {
                CnCLogger.Log.d("USING WIFI NETWORK");
            }

            // check that we have not been disabled!
            // If we have been disabled, don't download but break out
            if (downloadStop.isSet()) {
                // The stop check comes before the permission check. Each early return removes the
                // handler permission check, as the finally block does for the normal path.
                int attempts = downloadStop.attempts;
                int errors = downloadStop.errorCount;
                CnCLogger.Log.i("downloadItem(): Download being stopped: " + attempts);
                control.removeHandlerPermissionCheck();
                return mapKillCode(attempts, errors);
            }
            // Any nonzero permission result blocks the download and is mapped through
            // toStatusCode.
            if (owner.checkPermissions() != 0) {
                int permissionsCheck = owner.checkPermissions();
                CnCLogger.Log.i("Downloads not permitted: " + permissionsCheck);
                control.removeHandlerPermissionCheck();
                return toStatusCode(permissionsCheck);
            }

            // The boolean field this.useCell, not the local int, decides whether the trackers are
            // reset.
            if (this.useCell) {
                ((CnCDependancyExecutor) owner.threadPool).ResetPlacementTracker();
            }
            int result;
            try {
                if (this.useCell) {
                    // reset the throughput trackers before the item starts
                    state.overallThroughput.reset();
                    state.sampleThroughput.reset();
                    state.currentThroughput.clear();
                    state.currentThroughput.reset();
                }
                // Types 1 and 9 download as one file and type 4 as segments. Any other type
                // throws, and the finally block still removes the permission check.
                if ((asset.getType() == 1) || (asset.getType() == 9)) {
                    CnCLogger.Log.d("com.briridor.virtuososdk.TIMED_DOWNLOAD Start SINGLE " + new Date().getTime()/1000);
                    result = 0;
                    // The whole retry cycle starts again each time it returns 516, and each pass
                    // gets a new, unset stop flag.
                    do {
                        if (result == 516) {
                            CnCLogger.Log.d("file download returned THROUGHPUT_DROP");
                        }
                        result = downloadWithRetries(useCell, new AtomicBoolean(false));
                    } while (result == 516);
                    // The stop state is cleared after each item, so the next item does not start
                    // out stopped.
                    if (downloadStop.isSet()) {
                        downloadStop.reset();
                    }
                    CnCLogger.Log.d("com.briridor.virtuososdk.TIMED_DOWNLOAD Stop SINGLE " + new Date().getTime()/1000);
                } else if (asset.getType() == 4) {
                    // The latch starts at 1, so the await below returns only once it is counted
                    // down or the thread is interrupted. After an interrupt the result is still
                    // read from attempts.
                    CountDownLatch signal = new CountDownLatch(1);
                    CnCLogger.Log.d("com.briridor.virtuososdk.TIMED_DOWNLOAD Start HLS " + new Date().getTime()/1000);
                    CnCLogger.Log.d("DWLDMonitor Start HLS " + new Date());
                    downloadSegmentedFile((IEngVSegmentedFile) asset, useCell, signal);
                    try {
                        signal.await();
                    } catch (InterruptedException e) {
                        CnCLogger.Log.d("Handled exception " + e.getClass().getSimpleName());
                    }
                    if (downloadStop.isSet()) {
                        downloadStop.reset();
                    }
                    // completion
                    result = attempts.get();
                    progress.active = false;
                    CnCLogger.Log.d("com.briridor.virtuososdk.TIMED_DOWNLOAD Stop HLS " + new Date().getTime()/1000);
                    CnCLogger.Log.d("DWLDMonitor END HLS " + new Date());
                    CnCLogger.Log.d("END DOWNLOAD total reserved storage unaccounted " + state.averageSpeed);
                    CnCLogger.Log.d("END DOWNLOAD total reserved cell unaccounted" + state.cellRate);
                } else {
                    // bad state, shouldn't happen
                    CnCLogger.Log.e("c[ " + state.assetId + "] downloadItem invalid contentType[" + asset.getType() + "]");
                    throw new RuntimeException("Invalid item for download");
                }
            } finally {
                control.removeHandlerPermissionCheck();
            }
            return result;
        }

        /**
         * Downloads one fragment of a segmented file, retrying in the event of errors.
         *
         * @param file      the segmented file the fragment belongs to
         * @param fragment  the fragment to download
         * @param useCell   the network type in use
         * @param stopThrup Flag whether the operation needs to be shut down.
         * @return the end status code
         */
        private int downloadFragment3(IEngVSegmentedFile file, IEngVirtuosoFileSegment fragment, int useCell, AtomicBoolean stopThrup) {
            int result;
            // An encryption segment is skipped unless the file downloads its keys. A skipped
            // fragment gets zero sizes and result 0, so it is marked complete below.
            if (file.downloadEncryptionKeys() || (fragment.isEncryptionSegment() == false)) {
                // check that we have not been disabled!
                // If we have been disabled, don't download but break out
                if (downloadStop.isSet()) {
                    int attempts = downloadStop.attempts;
                    int errors = downloadStop.errorCount;
                    CnCLogger.Log.i("download fragment (): Download being stopped: " + attempts);
                    control.removeHandlerPermissionCheck();
                    return mapKillCode(attempts, errors);
                }

                if (owner.checkPermissions() != 0) {
                    int permissionsCheck = owner.checkPermissions();
                    CnCLogger.Log.i("Downloads (fragment ) not permitted: " + permissionsCheck);
                    control.removeHandlerPermissionCheck();
                    return toStatusCode(permissionsCheck);
                }

                // A path is generated only when the fragment has none, so an existing partial file
                // keeps its path.
                if (TextUtils.isEmpty(fragment.internalFilePath())) {
                    fragment.generateFilePath();
                }
                // Status 2 is set and posted before the first attempt, so observers see the
                // fragment as started even if it fails at once.
                fragment.setDownloadStatus(2);
                owner.postSegmentUpdate(file, fragment);
                boolean retry = false;
                boolean bufferFull = false;
                boolean retryOnError = true;
                int errorCount = 0;
                int socketTimeoutExcountCount = 0;
                do {
                    double downloaded = fragment.getCurrentSize();
                    if (retry) {
                        // the previous attempt failed, so the current fragment is attempted again
                        CnCLogger.Log.w("downloadFrag(): Network failure -- trying again for fragment: " + fragment.getRemotePath());
                        CnCLogger.Log.w("downloadFrag(): bytes read on the previous attempt: " + progress.bytes);
                    }
                    retry = false;
                    // reset the bytes read on this attempt
                    progress.bytes = 0;
                    try {
                        result = downloadFragment2(fragment, useCell, stopThrup);
                        // a full buffer gets one immediate second attempt
                        if (513 == result && !bufferFull) {
                            bufferFull = true;
                            result = downloadFragment2(fragment, useCell, stopThrup);
                            bufferFull = true;
                        }
                        // This also covers 513, so a full buffer that repeats after the immediate
                        // second attempt is retried here too, for up to MAX_DOWNLOAD_ERRORS - 1
                        // more calls.
                        if ((10 == result || 9 == result || 6 == result)
                                || (513 == result)) {
                            int count = 1;
                            while ((10 == result || 6 == result || 9 == result || 513 == result)
                                    && count < MAX_DOWNLOAD_ERRORS) {
                                result = downloadFragment2(fragment, useCell, stopThrup);
                                count++;
                            }
                        }
                    } catch (UnknownHostException uhe) {
                        CnCLogger.Log.w("downloadFrag(): Network unavaialble -- Received unknown host excpetion: " + uhe.getMessage());
                        result = 7;
                        CommonUtil.Broadcasts.sendBroadcast("virtuoso.intent.action.UNKNOWN_HOST", LocalWifiMonitor.class);
                        // With retry false the loop ends after this attempt. Only errorCount and
                        // the byte count are kept.
                        retry = false;
                        retryOnError = true;
                        errorCount++;
                        double bytes = fragment.getCurrentSize() - downloaded;
                        progress.bytes = (long) bytes;
                    } catch (SocketTimeoutException sto) {
                        CnCLogger.Log.d("Socket timeout on: " + fragment.getId() + " with count: " + socketTimeoutExcountCount);
                        socketTimeoutExcountCount++;
                        result = 7;
                        // one retry only
                        if (socketTimeoutExcountCount < 2) {
                            retry = true;
                        } else {
                            retry = false;
                        }
                        retryOnError = true;
                    } catch (FileNotFoundException fnf) {
                        // check free storage first
                        ExternalStorageInfo info = ExternalStorageInfo.getInstance();
                        info.update();
                        if (info.isMounted() && info.getBytesFree() < 8192.0) {
                            result = 5;
                        } else {
                            result = 25;
                        }
                        retry = false;
                        retryOnError = false;
                    } catch (IOException e) {
                        // If the user ran the stop command and we threw a network error, let's mark it as
                        // paused instead
                        if (stopThrup.get()) {
                            result = 519;
                            retry = false;
                            retryOnError = false;
                        } else {
                            CnCLogger.Log.w("downloadFrag(): IOException: " + e.getMessage());
                            String msg = e.getMessage();
                            // Is this in fact a file access error?
                            if (null != msg && msg.contains("ENOENT")) {
                                result = 8;
                                CnCLogger.Log.w("Blocked on file access: ", e);
                            } else if (null != msg && msg.contains("ENOSPC")) {
                                // Stop now no point retrying
                                CnCLogger.Log.w("downloadFrag(): IOException: NO SPACE CHECK 1");
                                result = 5;
                            } else {
                                try {
                                    // check free storage now
                                    ExternalStorageInfo info = ExternalStorageInfo.getInstance();
                                    info.update();
                                    if (info.getBytesFree() < 8192.0) {
                                        CnCLogger.Log.w("downloadFrag(): IOException: NO SPACE CHECK 2");
                                        result = 5;
                                    } else {
                                        result = 7;
                                    }
                                } catch (Throwable t) {
                                    // If the storage check itself fails, the fragment is reported
                                    // as 5 rather than 7.
                                    result = 5;
                                }
                            }
                            retry = true;
                            // The loop needs both retry and retryOnError, so with retryOnError
                            // false an IOException never repeats the attempt, even though retry is
                            // true.
                            retryOnError = false;
                        }
                    } catch (Exception e) {
                        CnCLogger.Log.w("downloadFrag(): Network problem -- Received a network error: " + e.getMessage());
                        result = 7;
                        errorCount++;
                        retry = true;
                        retryOnError = true;
                        double bytes = fragment.getCurrentSize() - downloaded;
                        progress.bytes = (long) bytes;
                        // For a generic failure the earlier retry = true is overridden: the
                        // attempt repeats only if the fragment grew during it.
                        retry = bytes > 0;
                    } catch (Throwable t) {
                        CnCLogger.Log.w("downloadFrag(): Network problem -- unknown error: " + t.getMessage());
                        result = 7;
                        errorCount++;
                        retry = true;
                        retryOnError = true;
                        double bytes = fragment.getCurrentSize() - downloaded;
                        progress.bytes = (long) bytes;
                        retry = bytes > 0;
                    }
                    // Unknown-host errors, generic exceptions and other Throwables all count here.
                    // The third one in a call sets status, posts the update, sends the event and
                    // returns 12.
                    if (errorCount >= MAX_DOWNLOAD_ERRORS) {
                        // no internet connection: connection not usable
                        CnCLogger.Log.e("c[ " + state.assetId + "] No internet connection: connection not usable");
                        fragment.setDownloadStatus(toCompletionStatus(result, true));
                        owner.postSegmentUpdate(file, fragment);
                        sendErrorEvent((long) result);
                        return 12;
                    }
                } while (retry && retryOnError && !stopThrup.get());
            } else {
                fragment.setExpectedSize(0);
                fragment.setCurrentSize(0);
                fragment.setContentLength(0);
                result = 0;
            }
            if (result == 0) {
                fragment.markComplete();
            } else {
                fragment.setDownloadStatus(toCompletionStatus(result, true));
            }

            // a failed fragment without any data keeps no file path
            if (fragment.getDownloadStatus() == 5
                    && fragment.getCurrentSize() <= 0) {
                fragment.setFilePath(null);
            }

            // The final status is posted even on failure. The completion callback runs only for
            // result 0, and a size mismatch is only logged and still reported as complete.
            owner.postSegmentUpdate(file, fragment);
            if (result == 0) {
                if (!owner.isSegmentComplete(fragment)) {
                    CnCLogger.Log.w("Fragment marked complete wrong size");
                }
                owner.postSegmentComplete(file, fragment, this);
            }
            return result;
        }
    }
}
