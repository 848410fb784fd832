/*
 * Runs the download engine: public calls become int-coded Messages in messageQueue, and
 * requestNextMessage wakes a HandlerThread whose DownloadEventHandler calls processNextMessage,
 * which handles the head entry or, with an empty queue and an idle engine, starts the next item. A
 * DownloadThread then fetches a single or segmented file over HTTP, reserving cell and storage
 * quota through the owner and polling a stop flag set by a 3-second permission check. Its progress
 * and completion messages run as DownloadProgressRunnables on a pool where DependancyHook holds
 * tasks back until conflicting ones end; completion sets engine status, clears downloadThread and
 * requests the next message.
 */
package com.briridor.virtuososdk.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import com.briridor.virtuoso.net.security.VSInternalExtension;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoDownloadEngineStatus;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCDependancyExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadFactory;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadPoolExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.OrderedBlockingDeque;
import com.briridor.virtuososdk.monitor.BatteryMonitor;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.internal.interfaces.concurrent.Filter;
import com.briridor.virtuososdk.internal.interfaces.concurrent.INamedRunnable;
import java.util.Iterator;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.UnhandledDownloadException;
import com.briridor.virtuososdk.manager.PermissionManager;
import java.util.concurrent.TimeUnit;
import android.database.Cursor;
import com.briridor.virtuososdk.backplane.AssetsViewedRequest;
import com.briridor.virtuososdk.backplane.DownloadEndPermissionRequest;
import com.briridor.virtuososdk.backplane.DownloadsRemovedRequest;
import com.briridor.virtuososdk.internal.interfaces.concurrent.ICNCRunnable;
import com.briridor.virtuososdk.internal.interfaces.concurrent.RunnableProvider;
import com.briridor.virtuososdk.utility.VirtuosoClock;
import java.util.concurrent.Future;
import android.annotation.SuppressLint;
import android.util.Base64;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.monitor.LocalWifiMonitor;
import com.briridor.virtuososdk.monitor.MemoryMonitor;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import com.briridor.virtuososdk.backplane.DownloadStartPermissionRequest;
import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.monitor.ExternalStorageInfo;
import java.io.IOException;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import javax.net.SocketFactory;
import com.briridor.exoplayer.com.google.android.exoplayer.util.MimeTypes;
import com.briridor.virtuososdk.database.impl.provider.FileSegment;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;
import java.util.Set;
import javax.net.ssl.SSLProtocolException;
import java.net.SocketException;
import static com.briridor.virtuososdk.utility.logger.CnCLogger.Log;
import android.net.Uri;
import com.briridor.virtuososdk.internal.interfaces.concurrent.NamedRunnable;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;
import com.briridor.virtuososdk.internal.interfaces.concurrent.IDependancyRunnable;
import java.util.concurrent.FutureTask;
import com.briridor.virtuososdk.internal.interfaces.concurrent.RunnableHook;
import android.os.Looper;


public final class DownloaderImpl implements DownloaderInterfaces.IDownloader, IDownloaderControl, CpuMonitor.ICpUObserver, RejectedExecutionHandler {

    public static Integer MAX_DOWNLOAD_ERRORS = 3;

    //main engine status for download
    VirtuosoEngineStatus engineStatus = null;

    private Bundle batteryConfig = new Bundle();
    private Bundle extras = new Bundle();

    //reference to the primary download thread
    private final AtomicReference<DownloadThread> downloadThread = new AtomicReference<DownloadThread>(null);
    //reference to the secondary download thread while one is running
    private final AtomicReference<DownloadThread> currentThread = new AtomicReference<DownloadThread>(null);

    private boolean paused = false;

    int retryCount = 0;

    long lastUpdateTime = 0;

    //this holds reference to the key store provider if it exists
    private VSInternalExtension internalExtension = null;

    private final List<Message> messageQueue = new ArrayList<Message>();
    private final Object messageLock = new Object();

    List<DownloadDependency> dependencies = new ArrayList<DownloadDependency>();
    List<DownloadDependency> waitingDependants = new ArrayList<DownloadDependency>();

    private Bundle headers = null;

    DownloadStop downloadStop = new DownloadStop();

    /**
     * Utility class to manage stopping/starting downloads and any specific changes
     * in their state that might need to be taken care of.
     */
    public static class DownloadStop  {
        private volatile boolean stopped = false;

        int attempts = 0;

        int errorCount = 0;

        /**
         * Stop a download, or start it again
         * @param set true to stop, false to clear
         */
        public synchronized void stop(boolean set) {
            this.stopped = set;
        }

        /**
         * @return true if the download should be stopped
         */
        public synchronized boolean isSet() {
            return stopped;
        }

        /**
         * Reset all the data held by the Download stop object (stopped, attempts and errorCount)
         */
        synchronized void reset() {
            this.stopped = false;
            this.attempts = 0;
            this.errorCount = 0;
        }
    }

    RetryState retryState = new RetryState();

    private static class RetryState {
        long bytes = 0;
        boolean active = false;
        int count = 0;
    }

    private long lastConnectivityChange = 0;

    private boolean running = true;

    private HandlerThread messageThread = new HandlerThread("DownloaderMessages");

    //interface to message thread for passing messages

    private Handler messageHandler;

    //main downloader state
    private DownloadState state;

    private void enqueueMessage(Message m) {
        synchronized( messageLock ) {
            CnCLogger.Log.d("ADDING  MESSAGE " + m);
            messageQueue.add(m);
            requestNextMessage();
        }
    }

    /**
     * Holds state variables that are used throughout the downloader but do not
     * need to be routinely created from scratch.
     */
    protected final static class DownloadState {
        Context context;
        String assetId;
        Assets assets;
        DownloaderInterfaces.DownloaderObserver observer;

        DownloadConfig config;

        long totalBytes;
        boolean flushing = false;
        int retryCount = 0;

        double allowedStorage = 0;
        double allowedCell = 0;
        double currentStorage = 0;
        double averageSpeed = 0;
        double cellBytes = 0;
        double cellRate = 0;
        int bufferSize = 0;

        long startTime = 0;

        ThroughputMeter currentThroughput = new ThroughputMeter();
        ThroughputMeter overallThroughput = new ThroughputMeter();
        ThroughputMeter sampleThroughput = new ThroughputMeter(1000 * 15);

    }

    private DownloaderInterfaces.DownloadProvider downloadProvider;

    private RegistryInstance registry;
    private Settings settings;
    private BackplaneSettings backplaneSettings;

    //Monitoring of changes to outside environment
    private NetworkInfo networkInfo;
    private BatteryMonitor batteryMonitor;
    private CpuMonitor cpuMonitor;
    CpuMonitor.CpuInfo cpuInfo;

    //used to run download parts on
    ExecutorService downloadExecutor;
    OrderedBlockingDeque<DownloadProgressRunnable> progressQueue;
    CnCThreadPoolExecutor threadPool;
    CnCReentrantLock lock;
    CnCReentrantLock.AwaitableCondition awaitCondition;
    DependancyHook hook;
    ExecutorService rejectExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("rej", 5));
    ExecutorService serviceExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("svc", 5));
    private CnCReentrantLock secondaryLock;
    private Condition condition;
    /**
     * Construct a new downloader.
     */
    public DownloaderImpl(Context cont, String aClientAuth, DownloaderInterfaces.DownloaderObserver dobs, DownloaderInterfaces.DownloadProvider aqp, BatteryMonitor aBm, CpuMonitor aCpuMon, Assets aAssetManager) {

        try {
            messageThread.start();
        } catch (IllegalStateException ise) {
            CnCLogger.Log.a("Failed to start message handler thread on downloader. Nothing will download");
        }

        messageHandler = new DownloadEventHandler(messageThread.getLooper());

        state = new DownloadState();

        state.assets = aAssetManager;
        state.observer = dobs;
        downloadProvider = aqp;
        state.assetId = aClientAuth;
        state.context = cont;

        engineStatus = new VirtuosoEngineStatus();

        registry = new RegistryInstance(state.context.getContentResolver(), state.assetId);
        settings = Settings.getInstance(state.context,state.assetId);
        backplaneSettings = BackplaneSettings.getInstance(state.context, state.assetId);

        final ConnectivityManager manager = ((ConnectivityManager) state.context.getSystemService(Context.CONNECTIVITY_SERVICE));
        networkInfo = manager.getActiveNetworkInfo();
        batteryMonitor = aBm;

        cpuMonitor = aCpuMon;
        cpuInfo = cpuMonitor.new CpuInfo();
        cpuMonitor.addObserver(this);

        CommonUtil.checkCookieHandler();

        DownloadSpec spec = DownloadSpec.Instance();
        int coreThreads = spec.getMaxDownloadThreads(settings);
        CnCLogger.Log.d("Starting up downloader with params: %s, and max download threads: %d", spec.toString(), coreThreads);

        downloadExecutor = new CnCThreadPoolExecutor(
                coreThreads,
                coreThreads,
                new CnCThreadFactory("downld"));

        progressQueue = new OrderedBlockingDeque<DownloadProgressRunnable>();
        threadPool = new CnCDependancyExecutor(
                spec.getMinimumUpdateThreads(),
                spec.getMinimumUpdateThreads(),
                new CnCThreadFactory("upd", Thread.NORM_PRIORITY + 1),
                this.progressQueue);

        lock = new CnCReentrantLock();
        awaitCondition = lock.newCondition(new DependencyPredicate(dependencies));
        hook = new DependancyHook(lock, dependencies, waitingDependants, awaitCondition, threadPool, progressQueue);
        threadPool.setHook(hook);
        threadPool.setRejectedExecutionHandler(this);

        //load the security extension
        try {
            internalExtension = new VSInternalExtension(registry.get("root_keystore_dir_path"), state.assetId);
        } catch (KeyStoreException kex) {
            CnCLogger.Log.e("problem loading security", kex);
        }


        state.config = new DownloadConfig(VirtuosoContentBox.getThrottleDownload(state.context, state.assetId));

        secondaryLock = new CnCReentrantLock();
        condition = secondaryLock.newCondition();
    }

    /**
     * Main message thread entry point to continue to process messages. Safe to call even when no messages are waiting to be processed.
     */
    @Override
    public void requestNextMessage() {
        this.messageHandler.removeMessages(1, this);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = this;
        messageHandler.sendMessage(msg);
    }

    @Override
    public IVirtuosoDownloadEngineStatus status() {
        return engineStatus;
    }

    @Override
    public int state() { return  engineStatus.status(); }

    @Override
    public void broadcastStatus() {
        Bundle bundle = new Bundle();
        int status = engineStatus.status();
        if(status == 6 && backplaneSettings.getAuthenticationStatus() == 4) {
            status = 1;
        }
        bundle.putInt("engineStatus", status);
        CommonUtil.Broadcasts.sendBroadcast(authority() + ".virtuoso.intent.action.ENGINE_STATUS_UPDATE", bundle, VirtuosoContentBox.ClientMessageReceiver.class);
    }

    @Override
    public void NewItem() {
        enqueueMessage(createMessageWhat(3));
    }

    @Override
    public void SettingChange(int flags) {
        enqueueMessage(createMessage(6, flags));
    }

    @Override
    public void Pause() {
        enqueueMessage(createMessageWhat(4));
    }

    @Override
    public void Resume() {
        enqueueMessage(createMessageWhat(5));
    }

    @Override
    public void ItemRemoved(boolean isRemoteDelete) {
        purgeStaleRunnables(isRemoteDelete);
        if (!isRemoteDelete) {
            enqueueMessage(createMessageWhat(1));
        } else {
            enqueueMessage(createMessageWhat(7));
        }
    }

    @Override
    public void FlushBegin() {
        state.flushing = true;
        enqueueMessage(createMessageWhat(9));
    }

    @Override
    public void FlushEnd() {
        state.flushing = false;
        enqueueMessage(createMessageWhat(10));
    }

    @Override
    public void InternalResume() {
        enqueueMessage(createMessageWhat(2));
    }

    @Override
    public String authority() { return state.assetId; }

    @Override
    public DownloaderInterfaces.IThroughput overallThroughput() { return state.overallThroughput; }

    @Override
    public DownloaderInterfaces.IThroughput currentThroughput() { return state.currentThroughput; }

    @Override
    public DownloaderInterfaces.IThroughput windowedThroughput() { return state.sampleThroughput; }

    @Override
    public void RetryOnStorageChange() {
        enqueueMessage(createMessageWhat(2));
    }

    @Override
    public void verifyState() {
        enqueueMessage(this.createMessage(8, -1));
    }

    @Override
    public void deletionComplete(int id) {
        enqueueMessage(this.createMessage(8, id));
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void registerExternalSegmentDownload(ISegmentedAsset asset, int size) {
        if (downloadThread.get() != null && downloadThread.get().asset != null
                && downloadThread.get().asset.getUuid().equals(asset.getUuid())) {
            //segment belongs to the asset currently downloading, update it in place
            IEngVSegmentedFile file = (IEngVSegmentedFile) downloadThread.get().asset;
            file.setCurrentSize(file.getCurrentSize() + size);
            int totalSegments = file.getTotalSegments();
            file.setCompletedCount(Math.min(file.getTotalSegmentsComplete() + 1, totalSegments));
        } else {
            Assets assets = new Assets(state.context, CommonUtil.getAuthority(state.context));
            IEngVSegmentedFile file = (IEngVSegmentedFile) assets.get(asset.getId());
            int totalSegments = file.getTotalSegments();
            file.setCompletedCount(Math.min(file.getTotalSegmentsComplete() + 1, totalSegments));
            file.setCurrentSize(file.getCurrentSize() + size);
            assets.getDownloadQueue().updateFromDownloader(file, true);
        }
    }

    @Override
    public boolean NewSecondaryItem(Bundle bundle, DownloaderInterfaces.SecondaryDownloaderObserver observer) {
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("download_file_data");
            if (parcelable != null) {
                IEngVAsset asset = (IEngVAsset) parcelable;
                if (asset instanceof IEngVSegmentedFile) {
                    throw new IllegalArgumentException("Secondary downloads cannot be used for segmented files");
                }
                boolean locked = false;
                try {
                    secondaryLock.lock();
                    locked = true;
                    DownloadObserver observerAdapter = new DownloadObserver(observer);
                    CountDownLatch latch = new CountDownLatch(1);
                    SecondaryDownloadControl control = new SecondaryDownloadControl(latch, observer, this);
                    //only one secondary download may run at a time
                    while (currentThread.get() != null) {
                        // await releases secondaryLock while waiting, so the finishing caller can clear
                        // currentThread and signal.
                        condition.await();
                    }
                    CnCLogger.Log.i("c[ " + state.assetId + "] Creating secondary download thread for " + asset.getUuid());
                    currentThread.compareAndSet(null, new DownloadThread(asset, this, state, control, observerAdapter,
                            observerAdapter.getProgressState(), observerAdapter.getStopFlag()));
                    currentThread.get().setPriority(state.config.getThreadPriority());
                    currentThread.get().start();
                    // secondaryLock is released before waiting on the latch, so other callers can enter
                    // and queue behind the running secondary thread instead of blocking on the
                    // lock.
                    secondaryLock.unlock();
                    locked = false;
                    latch.await();
                } catch (InterruptedException e) {
                    CnCLogger.Log.i("Secondary download queued item failed to start. Interrupted.");
                    return false;
                } finally {
                    if (!locked) {
                        secondaryLock.lock();
                    }
                    try {
                        currentThread.set(null);
                        condition.signalAll();
                    } catch (Exception e) {
                        CnCLogger.Log.d("Exception caught and handled in SecondaryDownloadThread cleanup");
                    } finally {
                        secondaryLock.unlock();
                    }
                }
                return true;
            }
        }
        CnCLogger.Log.d("Secondary download request missing details");
        return false;
    }

    private Message createMessage(int what, int arg) {
        return createMessageWithArg(what, arg);
    }

    private Message createMessageWithArg(int what, int arg) {
        return buildMessage(what, null, arg, 0);
    }

    private Message createMessageWhat(int what) {
        return buildMessage(what, null, 0, 0);
    }

    private Message createMessageWithObject(int what, Object object) {
        return buildMessage(what, object, 0, 0);
    }

    private Message buildMessage(int what, Object object, int arg1, int arg2) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = object;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        return msg;
    }

    private synchronized void processNextMessage() {
        boolean handled = true;
        Message m = null;
        int what = 0;
        synchronized( messageLock ) {
            if( !messageQueue.isEmpty() ) {
                m = messageQueue.get(0);
                what = m.what;
            }
        }

        CnCLogger.Log.d("Handling  MESSAGE " + m);

        switch (what) {
            case 9:
                handled = handleFlushStart();
                break;
            case 10:
                handled = handleFlushEnd();
                break;
            case 3:
                handled = handleSwitch(false);
                break;
            case 0:
                handleNone();
                handled = false;
                break;
            case 2:
                handled = handleResume(true);
                break;
            case 4:
                handled = handlePause();
                break;
            case 5:
                handled = handleResume(false);
                break;
            case 6:
                handled = applySettingFlags(m.arg1);
                break;
            case 7:
                handled = removeCurrentDownload(true);
                break;
            case 1:
                handled = removeCurrentDownload(false);
                break;
            case 8:
                handled = handleDeletionComplete(m.arg1);
                break;
            default:
                CnCLogger.Log.e("UNHANDLED MESSAGE " + m);
                handled = false;
                break;
        }
        if (handled) {
            synchronized( messageLock ) {
                messageQueue.remove(0);
            }
        }
    }

    private boolean removeCurrentDownload(boolean remote) {
        CnCLogger.Log.i("com.briridor.virtuososdk.DefaultMessageHandler doRemove+ " + remote);
        boolean signalRemoval = true;
        boolean continueToRun = true;
        if (engineStatus.status() == 0) {
            //here check if downloading item so that can send stop
            try {
                CnCLogger.Log.i("com.briridor.virtuososdk.DefaultMessageHandler c[ " + state.assetId + "] checking current download");
                final int dlId = downloadThread.get().asset.getId();
                final int state = this.state.assets.getDownloadQueue().contentstate(dlId);
                CnCLogger.Log.i("com.briridor.virtuososdk.DefaultMessageHandler checking current download id: " + dlId + " state: " + state);
                if (state != 0) {
                    removeHandlerPermissionCheck();
                    int killReason = state == 3 ? 17 : 16;
                    if (remote) {
                        killReason = 515;
                    }
                    CnCLogger.Log.i("com.briridor.virtuososdk.DefaultMessageHandler sending kill: " + killReason);
                    DownloadThread threadRef = downloadThread.get();
                    if (threadRef != null) threadRef.killDownload(killReason, this);
                    signalRemoval = false;
                    continueToRun = false;
                } else {
                    CnCLogger.Log.i("com.briridor.virtuososdk.DefaultMessageHandler Not sending kill");
                }
            } catch (Exception e) {
                CnCLogger.Log.d("com.briridor.virtuososdk.DefaultMessageHandler Exception on remove download rem " + signalRemoval + " req " + continueToRun, e);
            }
        } else if (engineStatus.status() == 2) {
            Bundle bundle = this.downloadProvider.getItemBundle(this);
            if (bundle != null) {
                Bundle update = new Bundle();
                update.putInt("failure_reason", 2);
                final Parcelable p = bundle.getParcelable("download_file_data");
                if (p != null) {
                    update.putParcelable("virtuoso_file", (IEngVAsset) p);
                }
                changeStatus(2, update, true);
            }
            continueToRun = false;
        } else {
            CnCLogger.Log.i("com.briridor.virtuososdk.DefaultMessageHandler c[ " + state.assetId + "] no current download or state not downloading");
        }

        if (signalRemoval) {
            //signal removal of file no longer needed
            CnCLogger.Log.i("com.briridor.virtuososdk.DefaultMessageHandler signal removal of file no longer needed?");
            Bundle bundle = new Bundle();
            if (remote) {
                bundle.putBoolean("INTERNAL_FILE_REMOVED_REMOTE", true);
            }
            this.state.observer.downloadUpdate(this, 16, bundle);
        }
        if (continueToRun) {
            requestNextMessage();
        }
        CnCLogger.Log.i("com.briridor.virtuososdk.DefaultMessageHandler doRemove-");
        return true;
    }

    private boolean applySettingFlags(int flags) {
        if ((flags & 2) > 0 || (flags & 1) > 0) {
            state.allowedStorage = this.downloadProvider.getAllowedStorageQuota(this);
            state.totalBytes = System.nanoTime();
        }
        if ((flags & 0x8000) > 0) {
            state.retryCount = this.downloadProvider.getMaxSegmentErrors();
        }
        if ((flags & 8) > 0 || (flags & 4) > 0) {
            CnCLogger.Log.d(String.format(Locale.US, "Setting quota changed. Updating allowed usage from %.0f", state.allowedCell));
            state.allowedCell = this.downloadProvider.getAllowedCellQuota(this);
            CnCLogger.Log.d(String.format(Locale.US, "Setting quota changed. Updating allowed usage to %.0f", state.allowedCell));
        }
        if ((flags & 0x200) > 0 || (flags & 0x100) > 0) {
            final Bundle config = this.downloadProvider.getProgressUpdateConfiguration(this);
            state.config.setMinimumUpdate(config.getLong("virtuososdk.progressupdate.onMillisecond"), config.getInt("virtuososdk.progressupdate.onPercent"));
        }
        if ((flags & 0x1000) > 0) {
            int newThrottle = VirtuosoContentBox.getThrottleDownload(state.context, state.assetId);
            state.config.setThrottleFactor(newThrottle );
        }

        if (this.engineStatus.status() != 0) {
            InternalResume();
        } else {
            boolean licenseSetting = (flags & 0x800000) > 0;
            try {
                //check enabled and revalidation (shutdown)
                if ((flags & 0x20) > 0 || licenseSetting) {
                    boolean allowDownload = true;
                    if (licenseSetting) {
                        allowDownload = this.backplaneSettings.hasValidDownloadSession();
                        if (!allowDownload) {
                            CnCLogger.Log.i("Sending kill because of license failure or shutdown");
                        }
                    }
                    if ((flags & 0x20) > 0 || !allowDownload) {
                        CnCLogger.Log.i("Sending kill so enablement is rechecked");
                        removeHandlerPermissionCheck();
                        DownloadThread threadRef = downloadThread.get();
                        if (threadRef != null)
                            threadRef.killDownload(allowDownload ? 15 : 18, this);
                    }
                }
            } catch (Exception e) {
            }
        }
        requestNextMessage();
        return true;
    }

    private static class DownloadBinding {
        public DownloaderImpl downloader;
        public DownloadThread thread;
    }

    /**
     * The list is shared by reference with DependancyHook, so entries it adds or removes affect the
     * next check.
     */
    static class DependencyPredicate implements CnCReentrantLock.Predicate {

        private List<DownloadDependency> dependencies;

        @Override
        public boolean complete(Object object) {
            return checkDependencies((DownloadDependency) object);
        }

        public DependencyPredicate(List<DownloadDependency> dependencies) {
            this.dependencies = dependencies;
        }

        public boolean checkDependencies(DownloadDependency runnable) {
            if (runnable.isRunnable()) {
                for (DownloadDependency dependency : dependencies) {
                    if (runnable.conflictsWith(dependency)) {
                        CnCLogger.Log.dev("Dependancy : " + dependency + " not yet complete for " + runnable);
                        return false;
                    }
                }
                CnCLogger.Log.dev("Dependancies for " + runnable + "completed ");
            }
            return true;
        }
    }

    /**
     * Runs when the updater is ready to run a dependant task
     */
    static class DependencyRunner implements Runnable {

        private final Runnable task;
        private final ThreadPoolExecutor executor;
        private final CnCReentrantLock lock;

        DependencyRunner(Runnable task, ThreadPoolExecutor executor, CnCReentrantLock lock) {
            this.task = task;
            this.executor = executor;
            this.lock = lock;
        }

        @Override
        public void run() {
            if (task instanceof CnCDependancyExecutor.DependantTask) {
                try {
                    lock.lock();
                    DownloadProgressRunnable runnable = (DownloadProgressRunnable) ((CnCDependancyExecutor.DependantTask) task).Runnable();
                    runnable.setHookReady(true);
                    executor.submit(runnable);
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    private boolean handleSwitch( boolean priChange )
    {
        CnCLogger.Log.i("doSwitch+ "+priChange);

        if( engineStatus.status() == 0 )
        {
            try
            {
                String uuid = downloadThread.get().asset.getUuid();

                // if we have a valid communication object
                // determine its uuid to determine the need to be restarted
               boolean notSame = true;
                IIdentifier id = state.assets.getDownloadQueue().getNextDownload();
                if( id != null ) {
                    notSame = !id.getUuid().equalsIgnoreCase(uuid);
                }
                if( notSame || priChange )
                {
                    CnCLogger.Log.i( "Sending kill" );
                    removeHandlerPermissionCheck();
                    DownloadThread thread = downloadThread.get();
                    if( thread != null ) {
                        thread.killDownload(15, this);
                    }
                }
            }
            catch (Exception e)
            {
                CnCLogger.Log.dev( "Exception on switch",e);
            }
        }
        else if( engineStatus.status() == 4 )
        {
            CnCLogger.Log.d( "Currently blocked requesting resume" );

            InternalResume();
        }
        else if( engineStatus.status() == 5 )
        {
            CnCLogger.Log.d( "Currently errored requesting resume" );

            InternalResume();
        }
        else if( engineStatus.status() == 6 )
        {
            CnCLogger.Log.d( "Currently no license requesting resume" );

            InternalResume();

        }
        else if( engineStatus.status() == 2 )
        {
            CnCLogger.Log.d( "Currently paused updating notification" );

            Bundle bundle = downloadProvider.getItemBundle( this );
            if( bundle != null )
            {
                Bundle state = new Bundle();
                state.putInt( "failure_reason", 2 );
                Parcelable vaf = bundle.getParcelable( "download_file_data" );

                if( vaf != null ) {
                    state.putParcelable( "virtuoso_file", (IEngVAsset)vaf );
                }

                changeStatus(2, state, true);
            }
            requestNextMessage();
        }
        else
        {
            CnCLogger.Log.i("requesting next");
            requestNextMessage();
        }

        CnCLogger.Log.i("doSwitch-");

        return true;
    }


    private boolean handlePause()
    {
        CnCLogger.Log.i("doPause+");

        paused = true;
        if( engineStatus.status() != 0
                && engineStatus.status() != 2 )
        {
            setStatus(2);
            requestNextMessage();
        }
        else if( engineStatus.status() == 0 )
        {
            try
            {
                DownloadThread thread = downloadThread.get();
                if( thread != null ) {
                    thread.killDownload(2, this);
                }
            }
            catch( Exception e )
            {
                CnCLogger.Log.dev("Exception on pause download", e);
                setStatus(2);
                requestNextMessage();
            }
        }
        else
        {
            requestNextMessage();
        }

        CnCLogger.Log.i("doPause-");

        return true;
    }

    private boolean handleResume( boolean priChange )
    {
        CnCLogger.Log.i("doResume+ "+priChange);

        if( engineStatus.status() != 0 )
        {
            int states = checkPermissions();

            // Do we have quota
            if( engineStatus.status() == 4 ) {

                // get our updated quota allowance and resume
                double cellQuota =  downloadProvider.getAllowedCellQuota(this);
                double storageQuota = downloadProvider.getAllowedStorageQuota(this);
                CnCLogger.Log.d( "c[ " + state.assetId + "] New Storage Settings received store_usage[ "
                        + String.format(Locale.US, "%1$,.2f", storageQuota) + " ] cell_usage[ "
                        + String.format(Locale.US, "%1$,.2f", cellQuota) + " ]");

                boolean qown = false;
                switch( states )
                {
                    case 0:
                        qown = true;
                        break;

                    case 1:

                        qown = cellQuota > 0.0;
                        break;

                    case 4:

                        qown = storageQuota > 0.0;
                        break;
                }

                if( qown )
                    states = 0;
            }

            // Does not seem we have a license any more
            if( engineStatus.status() == 6 )
            {
                // Check if credentials updated
                if( backplaneSettings.hasValidDownloadSession() )
                {
                    states = 0;
                }
                else
                {
                    CnCLogger.Log.d( "AUTH FAILURE "  );
                }
            }

            // Errored, but the queue holds more items than have reached the error limit
            if( engineStatus.status() == 5 )
            {
                if( state.assets.getDownloadQueue().maxErroredCount() < state.assets.getDownloadQueue().size() )
                    states = 0;
            }

            if( !priChange && states == 5 )
            {
                paused = false;
                states = 0;
            }


            // Are we now able to resume downloading
            if( states == 0 )
            {
                CnCLogger.Log.i( "on resume changing to idle" );
                setIdleNoStopNotification();
            }
            else
            {
                if( states == 6
                        && backplaneSettings.getBackplaneAuthenticationStatus() > 0)
                {
                    if(!priChange && paused)
                        paused = false;
                    setAuthFailure();
                }

                CnCLogger.Log.d("Cannot resume permissions do not allow " + states );
            }

            requestNextMessage();
        }
        else
        {
            if( paused) {
                try {
                    DownloadThread thread = downloadThread.get();
                    if(thread != null)
                        thread.killDownload(0,this);
                }catch (Exception e) {
                    CnCLogger.Log.dev("Exception on pause download", e);
                    Resume();
                }

            }
            CnCLogger.Log.w("Currently downloading resume is pointless!");
        }

        CnCLogger.Log.d("doResume-");

        return true;
    }

    private boolean handleDeletionComplete(int deletedAssetId)
    {
        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler doDeletionComplete+ status: "
                + engineStatus.status() + " received deletion for id: " + deletedAssetId);

        switch( engineStatus.status() )
        {
            // Currently downloading: check whether the deleted asset is the one in progress
            case 0:
                CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler currently downloading" );
                DownloadThread current = downloadThread.get();
                if (current == null) {
                    requestNextMessage();
                    break;
                }
                int downId = current.asset.getId();

                if (deletedAssetId == downId) {
                    //deleted current id --> verify with db if is really deleted
                    CnCLogger.Log.w( "com.briridor.virtuososdk.DefaultMessageHandler Downloader is still downloading asset " + downId
                            + " performing state check" );
                    int contentState = state.assets.getDownloadQueue().contentstate( downId );
                    CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler checking current download id: " + downId
                            + " state: " + contentState);

                    // If current download (asset) should be stopped
                    if( contentState != 0 ) {
                        // now we are doing state verification
                        removeHandlerPermissionCheck();
                        int reason;

                        if( contentState == 3 )
                            reason = 17;
                        else
                            reason = 16;
                        if( contentState == 2 )
                            reason = 515;

                        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler sending kill: " + reason );

                        // As we are going to kill the download lets send the kill message which should cause the
                        // close
                        DownloadThread thread = downloadThread.get();

                        if( thread != null ) {
                            thread.killDownload( reason, this );
                        }
                    } else {
                        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler Not sending kill" );
                    }

                } else {
                    CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler Delete not for current download, not sending kill" );
                }
                break;

            case 4:
                Bundle bundle = downloadProvider.getItemBundle( this );
                if( bundle != null && bundle.containsKey( "JUST_MAX_ERRED_ITEMS" ) )
                {
                    InternalResume();
                }
                else
                {
                    CnCLogger.Log.dev( "do deletionComplete in blocked state does not have valid items in queue." );
                    changeStatus( 1, new Bundle(), true );
                }
                requestNextMessage();
                break;
            case 5:
                bundle = downloadProvider.getItemBundle( this );
                if( bundle == null || !bundle.containsKey( "JUST_MAX_ERRED_ITEMS" ) )
                {
                    CnCLogger.Log.dev( "do deletionComplete in error state does not have valid items to download" );
                    setIdleNoStopNotification();
                    requestNextMessage();
                }
                break;

            case 1:
            case 2:
            case 3:
            case 6:
                CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler state does not need handling doStateVerification:" + engineStatus.status() );
                requestNextMessage();
                break;

        }

        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler doDeletionComplete-" );

        return true;
    }

    private boolean handleFlushEnd()
    {
        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler c[ " + state.assetId + "] doFlushEnd+" );

        int currentStatus = engineStatus.status();
        switch( currentStatus )
        {
            // We have finished flushing and normal service has resumed
            case 4:
            case 5:
                setIdleNoStopNotification();
                requestNextMessage();
                break;

            case 0:
                setIdleNoStopNotification();
                requestNextMessage();
                break;
        }

        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler c[ " + state.assetId + "] doFlushEnd-" );

        return true;
    }

    private boolean handleFlushStart()
    {
        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler c[ " + state.assetId + "] doFlushStart+" );
        boolean requestNext = true;
        // Every status from 0 to 6 is logged below, others are not
        boolean knownState = true;

        switch( engineStatus.status() )
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // we are not downloading NO kill is necessary so just request next message
                break;

            case 0:
                try
                {
                    removeHandlerPermissionCheck();
                    requestNext = false;

                    DownloadThread thread = downloadThread.get();
                    if( thread != null ) {
                        thread.killDownload(517, this);
                    }
                }
                catch( Exception e )
                {
                    CnCLogger.Log.d( "com.briridor.virtuososdk.DefaultMessageHandler Exception on sending kill", e );
                    // We have issues so we are stopping anyway send next message back
                    requestNext = true;
                }
                break;

            default:
                knownState = false;
                break;
        }

        if( knownState )
            CnCLogger.Log.i( "Not a valid state for requesting sending kill:" + engineStatus.status() );

        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler c[ " + state.assetId + "] doFlushStart-" );

        if( requestNext )
            requestNextMessage();

        return true;
    }

    private void handleNone()
    {
        CnCLogger.Log.i( "doNone+ status:"  + engineStatus.status() );

        if( !state.flushing )
        {
            sendEndOfSessionRequests();
        }

        // if IDLE then start the download
        switch( engineStatus.status() )
        {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                CnCLogger.Log.i( "Not a valid state for requesting download. state:" + engineStatus.status() );
                break;

            case 1:
                if( !startDownload() )
                {
                    // There is no file for download or we are still blocked, only log
                    CnCLogger.Log.i( "No file provided for download or still blocked" );
                }
                break;
        }

        CnCLogger.Log.i( "doNone-" );
    }

    // The names below only help debugging and do not influence how the message types are used.
    static final String messageTypeName( int value )
    {
        switch( value )
        {
            case -1:
                return "NOT_SET";

            case 0:
                return "NO_MESSAGE";

            case 20:
                return "ASSET_COMPLETE";

            case 30:
                return "ASSET_SANITY_CHECK";

            case 7:
                return "ASSET_UPDATE";

            case 9:
                return "SEGMENT_COMPLETE";

            case 8:
                return "SEGMENT_UPDATE";

            case 10:
                return "SEGMENTED_ASSET_UPDATE";

        }

        throw new IllegalArgumentException( "Not  A DownloadMessage Type" );
    }

    ///////////////
    //Producers ->
    protected void postSegmentUpdate(IEngVSegmentedFile file, IEngVirtuosoFileSegment segment)
    {
        DownloadItemState message = new DownloadItemState(8, file, segment, null, this);
        submitMessage(message);
    }

    private void postSegmentComplete(IEngVSegmentedFile file, IEngVirtuosoFileSegment segment, DownloadThread thread)
    {
        DownloadItemState message = new DownloadItemState(9, file, segment, thread, this);
        submitMessage(message);
    }

    private void postSegmentedAssetUpdate(IEngVSegmentedFile file, IEngVirtuosoFileSegment segment, DownloadThread thread)
    {
        DownloadItemState message = new DownloadItemState(10, file, segment, thread, this);
        submitMessage(message);
    }

    private void postAssetUpdate(IEngVAsset asset, DownloadThread thread)
    {
        DownloadItemState message = new DownloadItemState(7, asset, -1, thread, this);

        submitMessage(message);
    }

    private void postAssetComplete(IEngVAsset asset, int reason, DownloadThread thread)
    {
        DownloadItemState message = new DownloadItemState(20, asset, reason, thread, this);

        submitMessage(message);
    }

    private void postAssetSanityCheck(final IEngVAsset asset, int reason, final DownloadThread thread)
    {
        DownloadItemState message = new DownloadItemState(30, asset, reason, thread, this);
        dispatchMessage(message, new CnCDependancyExecutor.ITaskExecutionCompleteHandler() {
            @Override
            public <T, E> void onCompleted(T task, E throwable) {

                CnCLogger.Log.dev("COMPLETION CALLBACK - add asset sanity check");
                if( task instanceof DownloadProgressRunnable )
                {
                    // We have completed add asset complete message
                    try
                    {
                        lock.lock();
                        DownloadProgressRunnable.Result result = ((DownloadProgressRunnable)task).getResult();

                        CnCLogger.Log.dev("ADD ASSET COMPLETE");

                        postAssetComplete(asset, state.flushing ? 517 : ((Integer) result.result()).intValue(), thread);
                    }
                    finally
                    {
                        lock.unlock();
                    }
                }
            }
        });
    }

    /**
     * Submits a progress message; while flushing only asset complete and sanity check messages pass.
     */
    private void dispatchMessage(DownloadItemState message, CnCDependancyExecutor.ITaskExecutionCompleteHandler handler)
    {
        if( message != null )
        {
            if( !state.flushing || (message.what == 20 || message.what == 30) )
            {
                Message msg = createMessageWithObject(message.what, message);
                submitProgressRunnable(msg, handler);
            }
        }
    }

    private void submitMessage(DownloadItemState message)
    {
        dispatchMessage(message, null);
    }

    /**
     * Checks that the segment's current size equals its content length; logs a warning if not.
     */
    private boolean isSegmentComplete(IEngVirtuosoFileSegment fileSegment)
    {
        double contentLength = fileSegment.getContentLength();
        double currentSize = fileSegment.getCurrentSize();
        boolean segmentComplete = true;

        if (!CommonUtil.DoubleCompare.equals(currentSize, contentLength)) {
            CnCLogger.Log.w("Current size does not match content length: " +
                    "current size: " + currentSize +
                    ", content length: " + contentLength);
            segmentComplete = false;
        }

        return segmentComplete;
    }


    /**
     * Called when a runnable is rejected
     */
    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {

        CnCLogger.Log.dev("Rejected Execution for " + runnable.toString() );
        if(((DownloadEventHandler)messageHandler).isCancelled())
            CnCLogger.Log.dev( "Shutting down so not rescheduling");
        else
            rejectExecutor.submit(new DependencyRunner(runnable, threadPoolExecutor, lock));
    }

    /**
     * Remove invalid runnables from the queue if the associated download has been deleted
     */
    private void purgeStaleRunnables(final boolean flush) {
        try {
            lock.lock();
            ArrayList<DownloadProgressRunnable> states = new ArrayList<>(progressQueue.size());
            progressQueue.drainToConditonally(states, new Filter() {
                @Override
                public Object apply(Object unused) {
                    return filterDrainedRunnable ((DownloadProgressRunnable ) unused);
                }

                public Boolean filterDrainedRunnable( DownloadProgressRunnable value )
                {
                    boolean valid = true;
                    DownloadItemState runnable = value.request;
                    int state = DownloaderImpl.this.state.assets.getDownloadQueue().contentstate(runnable.asset.getId());

                    if( state != 0 ) {
                        valid = false;
                    }

                    // Bad state remove.
                    if (!valid)
                    {
                        if( (runnable.what  == 30 || runnable.what  == 20 ))
                        {
                            int reason = state == 3 ? 17 : 16;

                            if (flush)
                                reason = 515;

                            switch( state )
                            {
                                case -1:
                                case 1:
                                case 2:
                                case 3:
                                    runnable.arg = reason;
                                    break;
                                default:
                                    CnCLogger.Log.e( "invalid purge");
                            }

                        }
                        else {
                            // If the current runnable task references a dependency remove it.
                            for (Iterator<DownloadDependency> iterator = dependencies.iterator(); iterator.hasNext(); ) {
                                DownloadDependency dependency = iterator.next();
                                if (dependency == value.TaskIdentifier()) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            return true;
                        }
                    }

                    return false;
                }
            });
        } finally {
            awaitCondition.signalAwaitableConditon();
            lock.unlock();
        }
    }


    private void submitProgressRunnable(Message message, CnCDependancyExecutor.ITaskExecutionCompleteHandler handler)
    {

        if( message != null && message.obj != null )
        {
            final DownloadItemState update = (DownloadItemState)message.obj;

            // Create the id based on the update asset
            int updateId;

            if( update.segment != null )
                updateId = update.segment.getId();
            else if( update.file != null )
                updateId = update.file.getId();
            else
                updateId = update.asset.getId();
            final int assetId = update.asset.getId();

            threadPool.submit(new DownloadProgressRunnable(message, new INamedRunnable.AssetDescriptor(updateId, assetId), handler));
        }
    }

    /**
     * This utility method will attempt to untangle the influence if the downloadThread has hung
     * in system download calls
     *
     * @param thread the thread suspected of hanging
     */

    private void recoverHangingDownloader( DownloadThread thread )
    {
        CnCLogger.Log.i( "+checkRecoverDownloader" );

        if( engineStatus.status() == 1 )
        {
            DownloadThread current = downloadThread.get();
            // Only recover if the hanging thread is still the current download thread
            if( current != null && current.getId() == thread.getId())
            {
                CnCLogger.Log.w( "Trying to clean up hanging download thread") ;

                try
                {
                    downloadThread.compareAndSet(downloadThread.get(), null);
                    downloadExecutor.shutdownNow();
                    threadPool.shutdownNow();

                    current.interrupt();
                }
                catch( Exception e )
                {
                    CnCLogger.Log.e( "checkRecoverDownload: Issue closing down old threadpools", e );
                }

                try
                {
                    DownloadSpec spec = DownloadSpec.Instance();

                    int downMax = spec.getMaxDownloadThreads( settings );
                    downloadExecutor = new CnCThreadPoolExecutor( downMax, downMax, new CnCThreadFactory( "downld"));


                    progressQueue = new OrderedBlockingDeque<DownloadProgressRunnable>();
                    threadPool = new CnCDependancyExecutor(spec.getMinimumUpdateThreads(), spec.getMinimumUpdateThreads(), new CnCThreadFactory("upd", Thread.NORM_PRIORITY+1), progressQueue);
                    hook = new DependancyHook(lock, dependencies, waitingDependants, awaitCondition, threadPool, progressQueue);
                    threadPool.setHook(hook);
                    threadPool.setRejectedExecutionHandler(this);
                }
                catch( Exception e )
                {
                    CnCLogger.Log.e( "checkRecoverDownload: Issue restarting threadpools. Downloader will not operate.", e );
                }

                // This will ensure normality is resumed.
                requestNextMessage();
            }
        }

        CnCLogger.Log.i( "-checkRecoverDownloader" );
    }

    private boolean startDownload()
    {
        CnCLogger.Log.i("requestDownload+");
        if (state.flushing == true)
        {
            CnCLogger.Log.d("requestDownload- flush in progress: will wait..");
            //Don't allow download to start while a flush is occurring
            return false;
        }
        if (!backplaneSettings.getBackplaneFeatureDisabled() && !backplaneSettings.getDownloadEnabled())
        {
            CnCLogger.Log.d("requestDownload- device is not download enabled.");
            return false;
        }

        DownloadThread thread = downloadThread.get();
        if(thread != null)
        {
            CnCLogger.Log.e("requestDownload- Download Request while current download in progress. Forcing restart!!");
            if(thread.isAlive())
            {
                CnCLogger.Log.d("requestDownload- thread still appears to be alive");

                removeHandlerPermissionCheck();

                //kill download and schedule a timeout check
                thread.killDownload(15, this);

                scheduleDownloadTimeout(this, thread);

            }else
            {
                CnCLogger.Log.d("requestDownload- thread dead, resetting state");

                removeHandlerPermissionCheck();

                //thread dead, wipe state
                downloadThread.compareAndSet(downloadThread.get(), null);
                requestNextMessage();

            }
            return false;
        }

        double allowedCell = downloadProvider.getAllowedCellQuota(this);
        double allowedStorage = downloadProvider.getAllowedStorageQuota(this);

        CnCLogger.Log.d("c[ " + state.assetId + "] New Storage Settings received store_usage[ "
                + String.format(Locale.US, "%1$,.2f", Double.valueOf(allowedStorage)) + " ] cell_usage[ "
                + String.format(Locale.US, "%1$,.2f", Double.valueOf(allowedCell)) + " ]");

        // while blocked (4), check whether the reason for blocking has cleared
        if(engineStatus.status() == 4)
        {
            boolean toContinue = true;

            //check for changes in settings from client that unblock permissions
            int blockedReason = checkPermissions();
            switch (blockedReason)
            {
                case 0:
                    toContinue = true;
                    break;
                case 1:
                    if(allowedCell > 0) {
                        toContinue = true;
                    } else {
                        toContinue = false;
                    }
                    break;
                case 4:
                    if(allowedStorage > 0) {
                        toContinue = true;
                    } else {
                        toContinue = false;
                    }
                    break;

                default:
                    toContinue = false;
                    break;
            }

            if(toContinue == false)
            {
                CnCLogger.Log.d("requestDownload- still blocked " + blockedReason);
                return false;
            }
        }

        // authentication failure (6)
        if(engineStatus.status() == 6)
        {
            if (backplaneSettings.getAuthenticationStatus() == 4) {
                CnCLogger.Log.d("requestDownload- still blocked shutdown");
                return false;
            }

            Common.LicenseError licenseState = new CommonUtil.LicenseVerifier(backplaneSettings, registry).verify().getLicenseState();
            if (licenseState.getError() != 0)
            {
                CnCLogger.Log.d("requestDownload- still blocked " + licenseState);
                return false;
            }
        }

        Bundle bundle = downloadProvider.getItemBundle(this);

        if (bundle == null) {
            CnCLogger.Log.i("requestDownload-");
            return false;
        }


        if(bundle.containsKey("segment_download_progress_rate"))
        {
            state.config.setThreadLimit(bundle.getInt("segment_download_progress_rate"));
        }
        if(bundle.containsKey("virtuososdk.progressupdate.onMillisecond"))
        {
            state.config.setMinimumUpdateInterval(bundle.getLong("virtuososdk.progressupdate.onMillisecond"));
        }
        if(bundle.containsKey("virtuososdk.progressupdate.onPercent"))
        {
            state.config.setMinimumUpdateIntervalPercent(bundle.getInt("virtuososdk.progressupdate.onPercent"));
        }

        //See if there is really anything that needs to be downloaded
        Parcelable parcelable = bundle.getParcelable("download_file_data");
        if (parcelable == null) {
            //Check to see if the only items we have to download are items with max errors.  If that's the case, we need to set a state so
            //we can notify the user.
            if(bundle.containsKey("JUST_MAX_ERRED_ITEMS_WITH_MDA"))
            {
                CnCLogger.Log.d("c[" + state.assetId + "] no file provided as queue only has erred and mda items.");
                setStatus(4);
            }
            else if(bundle.containsKey("JUST_MAX_ERRED_ITEMS_WITH_MAD"))
            {
                CnCLogger.Log.d("c[" + state.assetId + "] no file provided as queue only has erred and mad items.");
                setStatus(4);
            }
            else if(bundle.containsKey("JUST_MAX_ERRED_ITEMS_WITH_MAC"))
            {
                CnCLogger.Log.d("c[" + state.assetId + "] no file provided as queue only has erred and mac items.");
                setStatus(4);
            }
            else if(bundle.containsKey("JUST_MAX_ERRED_ITEMS"))
            {
                CnCLogger.Log.d("c[" + state.assetId + "] no file provided as queue only has erred items.");
                setStatus(5);
            }
            else {
                CnCLogger.Log.d("c[" + state.assetId + "] no file provided.");
            }
            CnCLogger.Log.i("requestDownload-");
            return false;
        }

        //Otherwise there is something so let's go for it.
        // store off state information to allow us to determine how much total data downloaded vs
        // amount of data transferred over cell.
        state.allowedStorage = allowedStorage;
        state.totalBytes = System.nanoTime();
        state.allowedCell = allowedCell;
        state.currentStorage = 0;
        state.cellBytes = 0;
        state.averageSpeed = 0;
        state.cellRate = 0;

        state.retryCount = downloadProvider.getMaxSegmentErrors();
        IEngVAsset asset = (IEngVAsset) parcelable;
        CnCLogger.Log.i("c[ " + state.assetId + "] Creating download thread for " + asset.getUuid());
        boolean result = downloadThread.compareAndSet(null, new DownloadThread((IEngVAsset)parcelable, this, state));

        if(result == false)
        {
            throw new UnhandledDownloadException("Download thread is still active");
        }

        // downloading
        setStatus(0);

        // effective expiry time of the asset
        lastUpdateTime = Long.MAX_VALUE;
        lastUpdateTime = PermissionManager.effectiveExpiry(asset.getEad(), asset.getEap(), asset.getEndWindow(), asset.getCompletionTime(), asset.getFirstPlayTime());

        downloadThread.get().setPriority(state.config.getThreadPriority());

        //Run the download thread
        downloadThread.get().start();

        CnCLogger.Log.i("requestDownload-");
        return true;
    }

    @Override
    public VirtuosoEngineStatus getStatus() {
        return engineStatus;
    }

    public void setStatus(int aNewStatus) {
        setStatus(aNewStatus, null);
    }

    @Override
    public void setStatus(int aNewStatus, Bundle aExtras) {
        // only changes the status if it differs from the current one
        changeStatus(aNewStatus, aExtras, false);
    }

    private String statusName(int status)
    {
        switch (status)
        {
            case 6:
                return "AUTH_FAILURE";
            case 0:
                return "DOWNLOADING";
            case 2:
                return "PAUSED";
            case 1:
                return "IDLE";
            case 3:
                return "DISABLED";
            case 4:
                return "BLOCKED";
            case 5:
                return "ERROR";
        }
        return "INVALID";
    }

    private void logStatusChange(int newStatus) {
        CnCLogger.Log.d("com.briridor.virtuososdk.HARNESS_NOTIFICATION_SENDER",
                       "OLD: " + statusName(engineStatus.status())
                       + " NEW: " + statusName(newStatus));
    }

    private void changeStatus(int newStatus, Bundle aExtras, boolean force){
        CnCLogger.Log.d("c[ "+ state.assetId +"] Engine changing status: from "+engineStatus.status()+" to "+newStatus);
        if (newStatus != engineStatus.status() || force) {

            logStatusChange(newStatus);

            if (aExtras == null) {
                aExtras = new Bundle();
            }

            // a change from IDLE to ERROR must not issue a stop notification
            if(engineStatus.status() == 1 && newStatus == 5)
            {
                aExtras.putBoolean("DO_NOT_ISSUE_STOP_NOTIFICATON", true);
            }

            engineStatus.setStatus(newStatus);
            engineStatus.setExtras(aExtras);

            VirtuosoEngineStatus status = new VirtuosoEngineStatus();
            status.setExtras(aExtras);
            status.setStatus(newStatus);

            // status is a parcelable which is passed along to the observer
            Bundle bundle = new Bundle();
            bundle.putInt("download_update_type", 0);
            bundle.putParcelable("download_update_data", status);

            state.observer.downloadUpdate(this, 0, bundle);
        } else {
            CnCLogger.Log.i("Status is the same not sending status change");
        }

    }

    int getFeatureFlags() {
        String flags = registry.get("sdkfeatureflags");
        if(TextUtils.isEmpty(flags))
            return 0;
        return Integer.parseInt(flags);
    }

    @Override
    public void reportErrorStatus(Bundle aExtras) {
        // with feature flag bit 1 set, errors are reported as blocked instead of error
        if (1 == (getFeatureFlags() & 1)) {
            setStatus(4, aExtras);
        } else {
            setStatus(5, aExtras);
            setIdleNoStopNotification();
        }
    }

    private void setIdle() {
        setStatus(1);
    }

    @Override
    public void setIdleNoStopNotification() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("DO_NOT_ISSUE_STOP_NOTIFICATON", true);
        setStatus(1, bundle);
    }

    public void setAuthFailure() {
        setStatus(6);
    }

    public void clearAuthFailure() {
        if (engineStatus.status() == 6) {
            engineStatus.setStatus(1);
        }
    }


    /**
     * in support of testing the power constraint - set state appropriately
     *  1) if incoming state is different then set the state accordingly and notify of power and battery level changes.
     *  2) use only for testing purpose.
     */
    @Override
    public void setTestSettings(Bundle aNewSettings) {
        boolean connected = false;
        boolean disconnected = false ;
        boolean levelChanged = false;
        if (aNewSettings != null) {
            if (extras.containsKey("battery_charging") &&
                aNewSettings.containsKey("battery_charging")) {
                boolean currentState = extras.getBoolean("battery_charging");
                boolean newState = aNewSettings.getBoolean("battery_charging");
                if (newState != currentState) {
                    if (newState) {
                        connected = true;
                    } else {
                        disconnected = true;
                    }
                }
            } else if (aNewSettings.containsKey("battery_charging")) {
                boolean newState = aNewSettings.getBoolean("battery_charging");
                if (newState) {
                    connected = true;
                } else {
                    disconnected = true;
                }
            }
            if (extras.containsKey("battery_level") &&
                aNewSettings.containsKey("battery_level")) {
                int currentLevel = extras.getInt("battery_level");
                int newLevel = aNewSettings.getInt("battery_level");
                if (newLevel != currentLevel) {
                    levelChanged = true;
                }
            } else if (aNewSettings.containsKey("battery_level")) {
                levelChanged = true;
            }
            // put into the extras to be hit later.
            extras.putAll(aNewSettings);

            // for UI test -- turn on/off Wifi as needed for use case.
            if (extras.containsKey("enable_download_wifi")) {
                WifiManager wm = (WifiManager) CommonUtil.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    wm.setWifiEnabled(extras.getBoolean("enable_download_wifi"));
                }
            }
        }
        if (connected) {
            onPowerConnected();
        }
        if (disconnected) {
            onPowerDisconnected();
        }
        if (levelChanged) {
            onBatteryLevelChanged(extras.getInt("battery_level"));
        }
    }

    @Override
    public void clearTestSettings() {
        extras.clear();
    }



    @Override
    public void BatterySettingChanged() {
        batteryConfig.putInt("battery_threshold",settings.getBatteryThresholdAsInt());
        onBatteryLevelChanged(-1);
    }

    @Override
    public void InitiliazationComplete() {

        batteryConfig.putInt("battery_threshold",settings.getBatteryThresholdAsInt());
        setClientConfiguration(settings.getGlobalRequestHeaders(), settings.getHTTPConnectionTimeout(), settings.getHTTPSocketTimeout());
        String strState = registry.get("downloader_init_state");
        int state;
        try {
            state = Integer.parseInt(strState);
        } catch(Exception e) {
            CnCLogger.Log.w("error parsing state defaulting to IDLE");
            state = 1;
        }
        if (state == 1) {
            setIdle();
        } else {
            // 2 is the paused state
            paused = state == 2;
            setStatus(state);
        }

        requestNextMessage();
    }

    @Override
    public void cleanup(final DownloaderInterfaces.IDownloaderCleanupObserver observer) {
        CnCLogger.Log.d("Called cleanup on downloader");
        removeHandlerPermissionCheck();
        cpuMonitor.removeObserver(this);
        ((DownloadEventHandler)messageHandler).cancel();
        hook.shutdown();

        final DownloadThread active = downloadThread.get();
        try
        {
            if (active != null) {
                active.setPaused(true);
                active.killDownload(519, this);
            }
        } catch (Exception ex) {

        }

        rejectExecutor.shutdownNow();
        serviceExecutor.shutdownNow();
        downloadExecutor.shutdownNow();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    downloadExecutor.awaitTermination(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    CnCLogger.Log.w("Exception while awaiting thread pool termination");
                }
                downloadExecutor = null;

                if (active != null) {
                    try {
                        active.getLatch().await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        CnCLogger.Log.w("Exception while awaiting download thread termination");
                    }
                }
                downloadThread.set(null);

                threadPool.setHook(null);
                threadPool.shutdown();
                try {
                    threadPool.awaitTermination(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    CnCLogger.Log.w("Exception while awaiting thread pool termination");
                }
                threadPool = null;

                hook.releaseExecutor();
                hook = null;
                state.observer = null;
                cpuMonitor = null;

                messageHandler.removeMessages(1);
                messageHandler.removeMessages(2);
                messageThread.quit();

                if (active != null) {
                    active.release();
                }

                if (observer!=null) {
                    observer.cleanupComplete();
                }

                CnCLogger.Log.d("Downloader shutdown complete");

            }
        }).start();
    }

   @Override
   public void removeHandlerPermissionCheck() {
       messageHandler.removeMessages(2, this);
   }

   @Override
   public void requestPermissionChecks() {
       Message message = new Message();
       message.what = 2;
       message.obj = this;
       messageHandler.sendMessageDelayed(message, 3000L);
   }

   void scheduleDownloadTimeout(DownloaderImpl downloader, DownloadThread thread) {
       Message message = new Message();
       message.what = 3;
       DownloadBinding binding = new DownloadBinding();
       binding.downloader = downloader;
       binding.thread = thread;
       message.obj = binding;
       messageHandler.sendMessageDelayed(message, 10000L);
   }

   /**
    * Check to see if the battery allows downloading.
    * @return true if the battery status is OK, false if not.
    */
   @Override
   public boolean powerStatusOK() {
       int limit = batteryConfig.getInt("battery_threshold",-1);
       if (limit < 0) {
           CnCLogger.Log.d("Negative value for battery limit");
           return false;
       }
       boolean charging = extras.getBoolean("battery_charging",batteryMonitor.isCharging());
       int level = extras.getInt("battery_level",batteryMonitor.getLevel());
       if (limit == 0 || (charging && level >= 10)) {
           return true;
       }
       return (Math.min(100,limit) <= level);
   }

   public boolean networkStatusOK(boolean cellQuotaOk) {
       return CommonUtil.NetworkHelpers.networkStatusOK(state.context,cellQuotaOk);
   }

    int checkPermissions() {
        CnCLogger.Log.v("CHECKING PERMISSIONS");

        // check the overall validity of the license status
        if (engineStatus.status() == 6)
            return 6;

        if (!backplaneSettings.hasValidDownloadSession() && !backplaneSettings.getBackplaneFeatureDisabled()) {
            Common.LicenseError licenseState = new CommonUtil.LicenseVerifier(backplaneSettings,registry).verify().getLicenseState();
            CnCLogger.Log.d("Blocked authentication. Licence check " + licenseState);
            return 6;
        }

        if (engineStatus.status() == 2 || paused)
            return 5;

        // asset expiry check
        if (lastUpdateTime <= VirtuosoClock.getInstance(state.context, state.assetId).reloadIfNeeded().timeInSeconds()) {
            downloadProvider.SetExpired();
        }

        // Handle case where there was a change in network state BUT the connectivity manager hasn't
        // notified us yet. Basically think of this as a localized pause for the failed broadcast.
        ConnectivityManager connectivityManager = (ConnectivityManager) state.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo tmpNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if(tmpNetworkInfo != null) {
            if(networkInfo==null
                    || networkInfo.getType() != tmpNetworkInfo.getType()
                    || networkInfo.isConnected() != tmpNetworkInfo.isConnected()
                    ) {

                CnCLogger.Log.d("Resetting network info from permissions check");
                onConnectivityChange(tmpNetworkInfo, !tmpNetworkInfo.isAvailable());
            }
        }
        else if(networkInfo!=null)
        {
            CnCLogger.Log.d("Resetting network info to NULL from permissions check");
            onConnectivityChange(null, true);
        } {


            // OK we're possibly good to go, but before any further checks are performed...
            // quick check to see if we're on a cell connection since the network monitoring code
            // won't exactly be aware of this if the person is flipping in and out of wireless
            // range and on an edge area.
            boolean cell = (null != networkInfo) && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);

            boolean wifi = !cell;

            if (cell) {
                CnCLogger.Log.d("CHECKING PERMISSIONS WITH A CELL CONNECTION.");
            }

            // determine whether we are on wifi or cell and if using cell... cell usage permissions
            if (cell && !reserveCellularUsage(1) || (cell && !extras.getBoolean("enable_download_cell", true))) {
                releaseCellularReservation(1);
                CnCLogger.Log.i("c[ " + state.assetId + "] Blocking download because of cellular considerations");
                CnCLogger.Log.i("c[ " + state.assetId + String.format(Locale.US, "] Allowed Cell: %1$,.2f Current Usage: %2$,.2f", state.allowedCell, state.cellBytes));
                return 1;
            } else if (wifi && !extras.getBoolean("enable_download_wifi", true)) {
                return 7;
            }
            if (cell) {
                // return the temporary cellular reservation made by the check above
                releaseCellularReservation(1);
            }

            // in any case on cell or wifi, network availability must be first check
            if (networkInfo == null || networkInfo != null && networkInfo.isAvailable() == false) {
                CnCLogger.Log.i("c[ " + state.assetId + "] Blocking download because of no network");
                return 7;
            }

            int threshold;

            // storage avilable
            if (!storageOkay(1)) {
                CnCLogger.Log.i("c[ " + state.assetId + "] Blocking download because storage not available");
                return 4;
            } else {
                // temporarily return the storage that was reserved by quickly releasing a reservation
                releaseStorageReservation(1);
            }

            // downloads okay
            if (!downloadsOkay()) {
                CnCLogger.Log.i("c[ " + state.assetId + "] Blocking download because download limit reached");
                return 8;
            }

            // Battery

            int threshInt = batteryConfig.getInt("battery_threshold", -1);
            if (threshInt < 0) {
                CnCLogger.Log.i("c[ " + state.assetId + "] Blocking download for battery because we could not get the setting from the bundle!!");
                return 2;
            }
            if (threshInt > 0) {
                int batteryLevel = extras.getInt("battery_level", batteryMonitor.getLevel());
                if (batteryLevel < 0) {
                    CnCLogger.Log.i("c[ " + state.assetId + "] battery level not known, Setting as if full");
                    batteryLevel = 100;
                }

                // maintain threshold copy capped at full charge so we can still continue if nearly full and charging.
                threshold = Math.min(100, threshInt);
                // if charging, consider current battery level over 10% to be OK.
                boolean charging = extras.getBoolean("battery_charging", batteryMonitor.isCharging());
                if (!charging || batteryLevel < 10) {

                    CnCLogger.Log.i("c[ " + state.assetId + "] battery level (" + batteryLevel + ") setting (" + threshold + ") charging = " + charging);
                    if (threshold > batteryLevel) {
                        CnCLogger.Log.i("c[ " + state.assetId + "] Blocking download because battery level (" + batteryLevel + ") < setting (" + threshold + ")");
                        return 2;
                    }
                }
            }


        }

        return 0;
    }

    /**
     * Reserves cellular usage if it fits within the allowance.
     *
     * @param aAmount amount to reserve
     * @return true if the reservation was made
     */
    private boolean reserveCellularUsage(int aAmount) {
        synchronized (this) {
            double max = state.allowedCell;
            // the request must fit within the allowance minus used and already reserved amounts
            boolean okay = max >= (state.cellBytes + state.cellRate + aAmount);
            if (okay) {
                state.cellRate += aAmount;
            }
            return okay;
        }
    }

    private  synchronized double availableCellular() {
        return state.allowedCell - state.cellBytes - state.cellRate;
    }

    private void addCellularUsage(int aAmount) {
        synchronized (this) {
            state.cellBytes += aAmount;
            releaseCellularReservation(aAmount);
        }
    }

    private void releaseCellularReservation(int aAmount) {
        synchronized (this) {
            state.cellRate -= aAmount;
            // handle downturn condition
            if (state.cellRate < 0.0) {
                state.cellRate = 0.0;
            }
        }
    }


    /**
     * Records used storage and releases the matching reservation
     *
     * @param aAmount amount of storage used
     */
    private void updateStorageUsage(int aAmount) {
        synchronized (this) {
            state.currentStorage += aAmount;
            state.averageSpeed -= aAmount;
        }
    }

    private void releaseStorageReservation(int aAmount) {
        synchronized (this) {
            state.averageSpeed -= aAmount;
        }
    }

    /**
     * Checks whether we are below max allowed storage and reserves the requested change
     *
     * @return true if the change fits within the allowed storage
     */
    public boolean storageOkay(int aChange) {
        double allowed;
        double current;

        synchronized (this) {
            // any time 30 seconds elapsed since the last check, recheck the storage
            long timeDiff = TimeUnit.SECONDS.convert(System.nanoTime() - state.totalBytes, TimeUnit.NANOSECONDS);
            if (timeDiff > 30) {
                CnCLogger.Log.dev("Previous allowed storage: " + Double.toString(state.allowedStorage));
                CnCLogger.Log.dev("Previous current storage: " + Double.toString(state.currentStorage));
                CnCLogger.Log.dev("Previous available storage: " + Double.toString(state.allowedStorage - state.currentStorage));

                double previousAllowed = state.allowedStorage;
                // Get the quota again in case the consumer has changed this
                state.totalBytes = System.nanoTime();
                state.allowedStorage = downloadProvider.getAllowedStorageQuota(this);

                // downturn
                if (state.allowedStorage < previousAllowed) {
                    double diff = previousAllowed - state.allowedStorage;

                    state.currentStorage -= diff;

                    if (state.currentStorage < 0) {
                        state.currentStorage = 0;
                    }
                } else {
                    // upturn
                    state.currentStorage = 0;
                }

                CnCLogger.Log.dev("New allowed storage: " + Double.toString(state.allowedStorage));
                CnCLogger.Log.dev("New current storage: " + Double.toString(state.currentStorage));
                CnCLogger.Log.dev("New available storage: " + Double.toString(state.allowedStorage - state.currentStorage));
            }
            allowed = state.allowedStorage; // bytes of available storage allowed
            current = state.currentStorage + aChange; // current storage on disk
            boolean allowedOkay = allowed >= (current + state.averageSpeed);
            state.averageSpeed += aChange;
            return allowedOkay;
        }
    }

    synchronized double availableStorage() {
        return state.allowedStorage - state.currentStorage - state.averageSpeed;
    }

    /**
     * Checks whether we should be allowed another download
     *
     * @return true if we should be allowed another download
     */
    public boolean downloadsOkay() {
        long allowed = backplaneSettings.getMaxPermittedDownloads();
        if (allowed > 0) {
            long current;
            Cursor cursor = null;
            try {
                cursor = state.assets.getDownloaded().getCursor();
                current = cursor.getCount();

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            CnCLogger.Log.d("c[ " + state.assetId + " ] Current Downloads[" + Long.toString(current) + "] Allowed Downloads[" + Long.toString(allowed) + "]");
            return (current >= allowed) ? false : true;
        } else {
            CnCLogger.Log.d("c[ " + state.assetId + " ] Current Downloads[" + Long.toString(0) + "] Allowed Downloads[unlimited]");
        }
        return true;
    }

    private void sendEndOfSessionRequests()
    {
        try {
            Runnable task = RunnableProvider.get(6,  "PermissionRequest", null,new ICNCRunnable() {
                @Override
                public void run() {
                    DownloadEndPermissionRequest req = new DownloadEndPermissionRequest(state.context, state.assetId);
                    req.executeToJson(state.context, new Bundle());

                    DownloadsRemovedRequest drReq = new DownloadsRemovedRequest(state.context, state.assetId);
                    drReq.executeToJson(state.context, new Bundle());

                    AssetsViewedRequest avReq = new AssetsViewedRequest(state.context, state.assetId);
                    avReq.executeToJson(state.context, new Bundle());

                }
            });
            Future<?> f = serviceExecutor.submit(task);
            f.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when power is connected
     */
    @Override
    public void onPowerConnected() {
        if ((engineStatus.status() != 0) && (checkPermissions() == 0)) {
            InternalResume();
        } else if (engineStatus.status() == 0 &&
                (downloadThread.get() != null)) {
            downloadThread.get().setAborted();
        }
    }

    /**
     * Called when power is disconnected
     */
    @Override
    public void onPowerDisconnected() {
    }

    @Override
    public void onBatteryLevelChanged(int level) {
        if ((engineStatus.status() != 0) && (checkPermissions() == 0)) {
            InternalResume();
        } else if (engineStatus.status() == 0 &&
                (downloadThread.get() != null)) {
            downloadThread.get().setAborted();
        }

    }

    /**
     * Handles a change in connectivity, resuming or restarting downloads when a network is gained
     */
    @Override
    public void onConnectivityChange(NetworkInfo nInfo, boolean aNoConnectivity) {
        CommonUtil.NetworkHelpers.dump(nInfo);
        CommonUtil.NetworkHelpers.dump((WifiManager) CommonUtil.getApplicationContext().getSystemService(Context.WIFI_SERVICE));

        // if we have network again, trigger a restart to retry our downloads
        if (nInfo != null&&nInfo.getState() == NetworkInfo.State.CONNECTED ) {

            CnCLogger.Log.i("c[ " + state.assetId + "] onConnectivityChange(): Network gained" +
                    " - current status " + engineStatus.status());
            if (!paused) {
                if (engineStatus.status() != 0) {
                    // download should restart
                    InternalResume();
                } else {
                    DownloadThread downloadThread = this.downloadThread.get();
                    if (downloadThread != null) {
                        try {
                            // Check for transition between WiFi/Wan
                            if (nInfo != null&&networkInfo != null) {
                                if (nInfo.getType() != networkInfo.getType()) {
                                    CnCLogger.Log.i("c[ " + state.assetId + "] onConnectivityChange(): Network type change causing download restart");
                                    downloadThread.killDownload(519, this);
                                }
                            }
                        } catch (Exception e) {
                            CnCLogger.Log.e("Unhandled exception in downloader connectivity change");
                        }

                    } else {
                        CnCLogger.Log.e("DOWNLOAD status but no download thread");

                    }
                }
            }
        }

        CnCLogger.Log.d("c[ " + state.assetId + "] onConnectivityChange(): current connection type is: " + ((networkInfo != null) ? networkInfo.getType() : "unknown"));
        networkInfo = nInfo;
        lastConnectivityChange = System.currentTimeMillis();
        CnCLogger.Log.d("c[ " + state.assetId + "] onConnectivityChange(): new connection type is: " + ((networkInfo != null) ? networkInfo.getType() : "unknown"));
    }


    @Override
    public void setClientConfiguration(Bundle headers, int aConnectionTimeOut, int aSocketTimeout) {
        this.headers = headers;
        if (downloadThread.get() != null) {
            try {
                downloadThread.get().setBundle(headers);
            } catch (Exception e) {
                CnCLogger.Log.dev("Could not set headers on current download thread");
            }
        }
    }

    @Override
    public void systemThresholdChange(int threshold, float load) {
        systemLoadChange(load);
    }

    @Override
    public void processThresholdChange(int threshold, float load) {
        processLoadChange(load);
    }

    @Override
    public void processLoadChange(float load) {
        cpuInfo.getProcessInfo().update(load);
    }

    @Override
    public void systemLoadChange(float load) {
        cpuInfo.getSystemInfo().update(load);
    }

    @Override
    public void notSupported() {
        running = false;
    }

    private static class DownloadThread extends Thread {

        private static class DefaultHostnameVerifier
                implements HostnameVerifier {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        }

        private AtomicInteger attempts = new AtomicInteger();
        private Object monitor = new Object();

        private final DownloadState state;
        private final IDownloaderControl control;
        private final DownloaderInterfaces.DownloaderObserver observer;

        private final RetryState progress;
        private final DownloadStop downloadStop;

        private Bundle headers;

        private final BackplaneSettings backplaneSettings;

        private Settings settings;
        private long waitTime = 0;
        private AtomicBoolean abortRequested = new AtomicBoolean(false);
        private boolean completionRun = false;


        private Integer abortCode = null;
        private List<Integer> killCodes = new ArrayList<>();
        private String contentType;
        private long lastCheckTime = 0;
        private int bufferLevel = 0;
        private final Object killLock = new Object();
        private boolean finished = false;
        private SSLSocketFactory socketFactory = null;
        private HostnameVerifier hostnameVerifier = null;
        volatile boolean aborted = false;
        private boolean paused = false;
        private final Object statusLock = new Object();
        private DownloaderImpl owner;
        private CpuMonitor.CpuInfo cpuInfo;
        private final Bundle bundle;
        private EventInstance eventLog;
        private IEngVAsset asset;
        private MemoryMonitor memory;

        public boolean isFinished() {
            return this.state.flushing;
        }

        // true for the primary download thread, false for a secondary one
        @SuppressWarnings("FieldCanBeLocal")
        private boolean useCell;
        private CountDownLatch latch = new CountDownLatch(2);
        private VSInternalExtension extension;

        DownloadThread(final IEngVAsset frec, DownloaderImpl owner, final DownloadState state) {
            super("VirtuosoDownloadThread-" + frec.getId());
            this.useCell = true;
            this.owner = owner;
            this.state = state;
            this.control = this.owner;
            this.observer = state.observer;
            this.progress = this.owner.retryState;
            this.downloadStop = this.owner.downloadStop;
            this.headers = this.owner.headers;
            this.backplaneSettings = this.owner.backplaneSettings;
            this.settings = Settings.getInstance(state.context, state.assetId);
            this.cpuInfo = this.owner.cpuInfo;
            this.bundle = this.owner.extras;
            this.eventLog = new EventInstance(state.context, state.assetId);
            this.lastCheckTime = 0;
            this.bufferLevel = 0;
            this.asset = frec;
            this.completionRun = false;
            memory = new MemoryMonitor(state.context);
            if (this.owner.internalExtension == null) {
                try {
                    extension = new VSInternalExtension(this.owner.registry.get("root_keystore_dir_path"), state.assetId);
                    this.owner.internalExtension = extension;
                    return;
                } catch (KeyStoreException e) {
                    CnCLogger.Log.e("problem loading security for downloader", e);
                }
            } else
                extension = owner.internalExtension;


        }

        DownloadThread(final IEngVAsset frec, DownloaderImpl owner, final DownloadState state, IDownloaderControl cont, DownloaderInterfaces.DownloaderObserver observer, RetryState progress, DownloadStop stop) {
            super("VirtuosoSecondaryDownloadThread-" + frec.getId());
            this.useCell = false;

            this.owner = owner;
            this.state = state;
            this.downloadStop = stop;
            this.progress = progress;
            this.observer = observer;
            this.control = cont;
            this.headers = this.owner.headers;
            this.backplaneSettings = this.owner.backplaneSettings;
            this.settings = Settings.getInstance(state.context, state.assetId);
            this.cpuInfo = this.owner.cpuInfo;
            this.bundle = this.owner.extras;
            this.eventLog = new EventInstance(state.context, state.assetId);
            this.lastCheckTime = 0;
            this.bufferLevel = 0;
            this.asset = frec;
            this.completionRun = false;
            memory = new MemoryMonitor(state.context);
            if (this.owner.internalExtension == null) {
                try {
                    extension = new VSInternalExtension(this.owner.registry.get("root_keystore_dir_path"), state.assetId);
                    this.owner.internalExtension = extension;
                    return;
                } catch (KeyStoreException e) {
                    CnCLogger.Log.e("problem loading security for downloader", e);
                }
            } else
                extension = owner.internalExtension;


        }

        public CountDownLatch getLatch() {
            return latch;
        }

        public void finishRequest() {
            if (!paused) {
                this.control.requestNextMessage();
                this.owner = null;
            }
            latch.countDown();
        }

        public void setBundle(Bundle headers) {
            this.headers = headers;
        }

        public void setAborted() {
            this.aborted = true;

        }

        public void setPaused(boolean b) {
            this.paused = b;
        }

        public void release() {
            this.owner = null;
            this.asset = null;
            this.memory = null;
            this.settings = null;
        }

        private void sendUpdate(int reportOnly, Parcelable file) {
            Bundle b = new Bundle();
            b.putInt("download_update_type", reportOnly);
            b.putParcelable("download_update_data", file);
            observer.downloadUpdate(owner, reportOnly, b);
        }

        private void handleFileCompletion(int status, IEngVAsset file) {
            CnCLogger.Log.i("c[ " + state.assetId + "] HandleFileCompletion (HLS): url -> " + file.getAssetURL() + " uuid -> " + file.getUuid() + " Reason -> " + status + " [" + CommonUtil.FileDownloadCompletion.FriendlyReason(status) + "]");
            memory.updateTotals(state.context);
            CnCLogger.Log.i("HandleFileCompletion Memory on " + file.getUuid() + "  " + memory.toString());
            if (state.flushing || 517 == status)
                return;

            completionRun = true;
            boolean isFile = (1 == file.getType() || 9 == file.getType());
            IEngVFile engFile = (isFile) ? (IEngVFile) file : null;
            IEngVSegmentedFile engSegmentedFile = (isFile) ? null : (IEngVSegmentedFile) file;
            switch (status) {
                case 0:
                case 17:
                    break;
                case 13:
                    CnCLogger.Log.e("Expired File should not have appeared in the downloader - marking as complete");

                    break;
                case 1:
                case 4:
                case 5:
                case 14:
                case 25:
                case 26: {
                    setStatusAndNotify(1);
                    Bundle b = new Bundle();
                    b.putInt("failure_reason", status);
                    b.putParcelable("virtuoso_file", file);
                    control.setStatus(4, b);
                    return;
                }
                case 2: {
                    markStarted();
                    Bundle b = new Bundle();
                    b.putInt("failure_reason", status);
                    b.putParcelable("virtuoso_file", file);
                    control.setStatus(2, b);
                    return;
                }
                case 3: {
                    setStatusAndNotify(1);
                    Bundle b = new Bundle();
                    b.putInt("failure_reason", status);
                    b.putParcelable("virtuoso_file", file);
                    control.setStatus(4, b);
                    if (aborted) {
                        aborted = false;
                        if (owner.checkPermissions() == 0) {
                            control.InternalResume();
                            return;
                        }
                    }
                    return;
                }
                case 7:
                case 12: {
                    file.setDownloadStatus(toCompletionStatus(status, false));
                    Bundle bundle = new Bundle();
                    bundle.putInt("failure_reason", status);
                    bundle.putParcelable("virtuoso_file", file);
                    control.setStatus(4, bundle);


                    NetworkInfo nwi = ((ConnectivityManager) state.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    if (nwi != null && nwi.isConnected()) {
                        if (owner.networkInfo != null && !owner.networkInfo.isConnected()) {
                            if (nwi.isConnected() && 0 == owner.checkPermissions()) {
                                CnCLogger.Log.d("Completion with network block and available network - trying internal resume");
                                control.InternalResume();
                            }

                        } else if ((nwi.isConnected() || nwi.isAvailable()) && System.currentTimeMillis() - owner.lastConnectivityChange > 30000L) {
                            CnCLogger.Log.d("Long term network availability issue - requesting wifi reset on eng file");
                            CommonUtil.Broadcasts.sendLocalBroadcast("virtuoso.intent.action.WIFI_RESET");
                            LocalWifiMonitor.reset();
                        } else {
                            CnCLogger.Log.d("Completion with network block and working network - trying internal resume");
                            control.InternalResume();
                        }
                    } else
                        CnCLogger.Log.d("Completion with network block and unavailable network - no action taken");
                    return;
                }
                case 6:
                case 8:
                case 9:
                case 10:
                case 518: {
                    int reported = (status == 518) ? 7 : status;
                    file.setDownloadStatus(toCompletionStatus(status, false));
                    Bundle b = new Bundle();
                    b.putInt("failure_reason", reported);
                    b.putParcelable("virtuoso_file", file);
                    control.reportErrorStatus(b);
                    return;
                }
                case 15:
                case 514:
                case 519: {
                    setStatusAndNotify(1);
                    Bundle b = new Bundle();
                    b.putParcelable("virtuoso_file", file);
                    observer.saveFileState(owner, b, true);
                    b.putInt("failure_reason", (status == 519) ? 15 : status);
                    control.setStatus(1, b);
                    return;
                }
                case 16:
                case 515: {
                    Bundle b = new Bundle();
                    b.putParcelable("virtuoso_file", file);
                    b.putInt("failure_reason", (status == 515) ? 16 : status);
                    if (status == 515)
                        b.putBoolean("INTERNAL_FILE_REMOVED_REMOTE", true);
                    observer.downloadUpdate(owner, 16, b);
                    control.setStatus(1, b);
                    return;
                }
                case 18: {
                    setStatusAndNotify(1);
                    Bundle b = new Bundle();
                    b.putParcelable("virtuoso_file", file);
                    observer.saveFileState(owner, b, true);
                    b.putInt("failure_reason", status);
                    control.setStatus(6, b);
                    return;
                }
                case 19:
                case 20: {
                    file.setDownloadStatus(toCompletionStatus(status, false));
                    Bundle b = new Bundle();
                    b.putInt("failure_reason", status);
                    b.putParcelable("virtuoso_file", file);
                    control.setStatus(4, b);
                    return;
                }
                case 21:
                case 23:
                case 24: {
                    file.setDownloadStatus(toCompletionStatus(status, false));
                    Bundle b = new Bundle();
                    b.putInt("failure_reason", status);
                    b.putParcelable("virtuoso_file", file);
                    control.reportErrorStatus(b);
                    return;
                }
                case 22: {
                    setStatusAndNotify(1);
                    Bundle b = new Bundle();
                    b.putInt("failure_reason", status);
                    b.putParcelable("virtuoso_file", file);
                    control.setStatus(4, b);
                    control.InternalResume();
                    return;
                }
                case 520: {
                    setStatusAndNotify(1);
                    file.setDownloadStatus(toCompletionStatus(23, false));
                    Bundle b = new Bundle();
                    b.putInt("failure_reason", 23);
                    b.putParcelable("virtuoso_file", file);
                    control.reportErrorStatus(b);
                    return;
                }
                default:
                    return;

            }

            if (isFile) {
                // diff is the length of the text after the last dot plus one. For "a/b.mp4" the
                // length is 7 and the dot is at 3, giving a diff of 4. With no dot, lastDot is -1 and
                // diff becomes length + 1. A diff outside 2..5 means there is no extension of 1 to
                // 4 characters, and only then does the server content type fill an empty expected
                // mime type.
                int lastDot = engFile.internalFilePath().lastIndexOf(".");
                int diff = engFile.internalFilePath().length() - lastDot;
                if ((diff > 5 || diff < 2) && TextUtils.isEmpty(engFile.getExpectedMimeType()) && !TextUtils.isEmpty(contentType)) {
                    engFile.setMimeType(contentType);
                }
            }
            file.setPending(false);
            file.setDownloadStatus((status == 0) ? 10 : 11);
            if (!isFile) {
                engSegmentedFile.setCompletedCount(engSegmentedFile.getTotalSegments());
            }
            if (status == 0)
                sendCompleteEvent(status);
            sendUpdate(3, file);

            control.setIdleNoStopNotification();

        }

        /**
         * Handles the kill codes collected for this download, unless the state is flushing or the code is 517.
         * @param code the kill code that triggered the handling
         * @param downloader The owning downloader.
         */
        private void handleKillCodes(int code, DownloaderImpl downloader)
        {
			CnCLogger.Log.d("c[ " + state.assetId+ "] ++ " + "handleKillCodes");
			if (state.flushing) {
				return;
			}
			
			if (code == 517) {
				return;
			}
			
			CnCLogger.Log.i("c[ " + state.assetId+ "] " + "handleKillCodes:  size -> " + killCodes.size());
            //drop the leading code if it matches the trigger, unless it is the single completion code
            if (!killCodes.isEmpty() && killCodes.get(0) == code &&
                !(killCodes.size() == 1 && code == 0 && killCodes.get(0) == 0)) {
                killCodes.remove(0);
            }

            for (int handleCode : killCodes ) {
            	CnCLogger.Log.i("c[ " + state.assetId+ "] " + "handlecode:  " + handleCode);

                switch(handleCode) {
                    case 0:{
                        if (downloader.isPaused()) {
                            downloader.Resume();
							CnCLogger.Log.i("c[ " + state.assetId+ "] " + "requesting resume");
						}
                        else {
							CnCLogger.Log.i("c[ " + state.assetId+ "] " + "do nada");
						}
                        break;
                    }

                    case 2:  {
						CnCLogger.Log.i("c[ " + state.assetId+ "] " + "setting paused state");
                        downloader.setStatus(2);
                        break;
                    }

                    case 18: {
						CnCLogger.Log.i("c[ " + state.assetId+ "] " + "setting paused state");
                        downloader.setStatus(6);
                        break;
                    }

                    case 16:
                    case 17:
                    case 515:{
						if (state.assets.get(asset.getId()) != null) {
							CnCLogger.Log.i("c[ " + state.assetId+ "] " + "download thread completed remove requested");
                            Bundle bundle = new Bundle();
                            if (handleCode == 17) {
                                asset.setPending(false);
                                asset.setDownloadStatus(11);

                                Bundle fileState = new Bundle();
                                fileState.putParcelable("virtuoso_file", asset);

                                observer.saveFileState(downloader, fileState, true);
                            }

							bundle.putParcelable("virtuoso_file", asset);
                            int reason = handleCode;
                            if (handleCode == 515) {
                                reason = 16;
                                bundle.putBoolean("INTERNAL_FILE_REMOVED_REMOTE", true);
                            }
							bundle.putInt("failure_reason", reason);
							observer.downloadUpdate(downloader, 16, bundle);

						}
                        else {
							CnCLogger.Log.i("c[ " + state.assetId+ "] " + "download thread completed remove requested - file not found");
						}
                        break;
                    }

                    case 15:
					case 519:{
						CnCLogger.Log.i("c[ " + state.assetId+ "] " + "do nada");
                        break;
                    }

                    default :  {
                        throw new IllegalArgumentException("Invalid kill code " + handleCode);

                    }
                }
            }

            CnCLogger.Log.i("c[ " + state.assetId + "] " + "handleKillCodes clear");
            killCodes.clear();
        }

        void killDownload(int code, DownloaderImpl downloader) {
           synchronized(killLock) {
			   CnCLogger.Log.i("c[ " + state.assetId+ "] " + "kill Download:  uuid -> " + asset.getUuid() + " Reason -> " +code);

               switch(code) {
                   case 0:
                   case 2:
                   case 15:
                   case 16:
                   case 17:
                   case 18:
                   case 515:
                   case 517:
                   case 519: break;
                   default : throw new IllegalArgumentException("Invalid kill code " + code);
               }

               //grab immutable value of abort
               boolean wasAborted = abortRequested.get();

               //completion has already run for this thread
               if (completionRun) {
                   CnCLogger.Log.i("c[ " + state.assetId+ "] " + "kill file completion already run received code "  + code );
                   killCodes.add(code);

                   //run on current thread, in synchronized state
                   handleKillCodes(0, downloader);

                   abortCode = code;
               }
               else {
                   //override with last abort code
                   if (!wasAborted && code != 0) {
                       abortCode = code;
                   }
                   
                   //add code to set,
                   killCodes.add(code);
                   abortRequested.set(true);

               }
			   CnCLogger.Log.i("c[ " + state.assetId+ "] " + "kill Download: code -> " + abortCode );

           }
        }

		/**
		 * Maps a stop code to a file status code.
		 * 
		 * @param killCode
		 *            the stop code
		 * @param completionStatus
		 *            not used by the mapping
		 * @return the file status code
		 */
		private int toCompletionStatus(int killCode, boolean completionStatus) {
			switch (killCode) {
			case 0:
				return 10;
			case 6:
			case 518:
				return 4;
			case 7:
			case 12:
				return 3;
			case 8:
			case 16:
			case 515:
				return 5;
			case 9:
				return 6;
			case 10:
				return 7;
			case 13:
			case 17:
				return 11;
			case 19:
				return 12;
			case 20:
				return 13;
			case 21:
				return 14;
			case 23:
				return 16;
			case 24:
				return 17;
			default:
				return 1;
			} 
		}
		
		/**
		 * Checks whether download limits are configured or permission is always requested. Used to determine whether an
		 * asset permission request is necessary before download can start.
		 * @return true if limits apply, false otherwise.
		 */
		private boolean hasPermissionLimits() {
			return (backplaneSettings.getMaxDownloadsPerAccount() > -1
					|| backplaneSettings.getMaxDownloadsPerAsset() > -1
					|| backplaneSettings.getMaxCopiesPerAsset() > -1
					|| settings.alwaysRequestPermission());
		}

        /**
         * Internal request to run fully on this thread with kill handling.
         */
        @SuppressLint("NewApi")
		@Override
        public void run() {
        	try {
        		CnCLogger.Log.i("c[ " + state.assetId + "] " + "Download thread started");

        		//update memory info 
        		memory.updateTotals(state.context);
        		CnCLogger.Log.i("Start run download Memory on " + asset.getUuid() + "  " + memory.toString());

        		//set max connections for this thread
        		setMaxConnections(DownloadSpec.Instance().getMaxDownloadThreads(settings));
				if (asset.getDownloadStatus() != 11) {
					boolean permissionGranted = true;
					int permissionCode = asset.getDownloadPermissionCode();
                    IAssetPermission assetPermission = null;
					// clear cached status code
					if (control.getStatus().status() != 0)
						control.setStatus(0, null);

					if (!backplaneSettings.getBackplaneFeatureDisabled()
							&& (hasPermissionLimits() || asset.getAssetDownloadLimit() > -1)
							&& permissionCode <= -1) {

						DownloadStartPermissionRequest permissionRequest = new DownloadStartPermissionRequest(state.context, state.assetId, asset.getAssetId(), asset.getUuid(), asset.getAssetDownloadLimit());
						permissionRequest.executeToJson(state.context, new Bundle());
						permissionGranted = permissionRequest.downloadPermitted();
						permissionCode = permissionRequest.getPermissionResponseCode();
                        assetPermission = permissionRequest.getAssetPermission();
					}

					asset.setDownloadPermissionCode(permissionCode);
					int currentStatus = asset.getDownloadStatus();
					asset.setDownloadStatus(2);
                    asset.setPermissionResponse(assetPermission);

                    //send updated asset, in case there are app specific fields to update as a result of the permission
					//request
					sendUpdate(1, asset);

					if (permissionGranted) {
						lastCheckTime = System.currentTimeMillis();
						progress.count = 0; // reset number of download attempts
                        aborted = false;
                        state.config.setThrottleFactor(VirtuosoContentBox.getThrottleDownload(CommonUtil.getApplicationContext(), state.assetId));
                        int killCode = tryDownload();

						//reset local network totals
						reportQuota(0, true);

                        // A requested abort that carries a code wins over whatever tryDownload returned.
                        if (abortRequested.get() && abortCode != null) {
                            killCode = abortCode;
						}

						// A network error is reported as replaceable when no stop is set, the owner reports 0,
						// the previous status was 3 or 4 and the error limit was not reached.
						if(killCode == 7 && !downloadStop.isSet() && owner.checkPermissions() == 0 && 
								(currentStatus == 3 || currentStatus == 4) && 
								(progress.count < MAX_DOWNLOAD_ERRORS)) {
			                	CnCLogger.Log.d("Downloader overriding completion state due to repetitive network errors on asset: " + asset.getAssetId());
			                	killCode = 518;
			            }
		                
						downloadStop.reset();
						owner.postAssetSanityCheck(asset, killCode, this);
					} else {
						int downloadStopCode;
						//convert permission code into downloader stop code
						switch (permissionCode) {
							case -300: downloadStopCode = 23;
								break;
							case -64: downloadStopCode = 24;
								break;
							case -63: downloadStopCode = 520;
								asset.setDownloadPermissionCode(-1);
								break;
							case -62: downloadStopCode = 21;
								break;
							case -61: downloadStopCode = 20;
								break;
							default: downloadStopCode = 22;
						}
						owner.postAssetComplete(asset, downloadStopCode, this);
					}
				} else {
                    owner.postAssetComplete(asset, 13, this);
				}
        	} catch(Exception ex) {
				CnCLogger.Log.e("c[ " + state.assetId + "] " +  "Uncaught exception in Download Thread: " , ex);
        	}
        	latch.countDown();
        	CnCLogger.Log.d("VirtuosoDownloadThread run finished");
        }

        // Converts a stop code to an engine status code
        private int toStatusCode(int killCode) {
            return mapKillCode(killCode, 1);
        }

        private int mapKillCode(int code, int defaultCode) {
            switch (code) {
                case 0: {
                    if (defaultCode == 2) return 15;
                    if (defaultCode == 3) return 16;
                    if (defaultCode == 4) return 17;
                    return 18;
                }
                case 1: return 1;
                case 2: return 3;
                case 3: return 4;
                case 4: return 5;
                case 5: return 2;
                case 6: return 18;
                case 7: return 7;
                case 8: return 19;
                default: return 14;
            }
        }

		private int tryDownload() {
            boolean needsRetry = false;
            int fileStatus;

			do {
                //send download start event
                if (!backplaneSettings.getBackplaneFeatureDisabled()) {
                    sendStartEvent();
                }

                if (needsRetry) {
                    CnCLogger.Log.w("tryDownloadItem(): Network failure -- trying again for item: " + asset.getAssetURL());
                    CnCLogger.Log.w("tryDownloadItem(): bytes read on the previous attempt: " + progress.bytes);
                }

                if (progress.count == 2) {
                    pauseBeforeRetry();
                }

                progress.bytes = 0;
                // Try to download the item, a network error unless it succeeds
                fileStatus = 7;
                needsRetry = true;
                try {
					fileStatus = downloadItem();

					needsRetry = false;
                } catch (IOException ioe) {
                    CnCLogger.Log.w("tryDownloadItem(): IOException: " + ioe.getMessage());
                    //try to display stack trace on exception so can see error codes
                    ioe.printStackTrace();

                    String destinationRoot = CommonUtil.Directory.getRoot(state.context, settings.getDestinationPath(), settings.destinationPathIsAbsolute());

					if(ioe.getMessage() != null && (ioe.getMessage().contains("ENOENT") ||
							ioe.getMessage().contains(destinationRoot)))
					{
						fileStatus = 8;
						CnCLogger.Log.w("Blocked on file access: ", ioe);
                    }
                    else {
                        //immediately blocked by no space
                        try {
                            ExternalStorageInfo storage = ExternalStorageInfo.getInstance();
                            storage.update();
                            if (storage.getBytesFree() < 8192.0)
                            {
                                CnCLogger.Log.w("tryDownloadItem(): IOException: NO SPACE CHECK");
                                return 5;
                            }
                        } catch (Throwable x) {
                            CnCLogger.Log.e("tryDownloadFile():  IOException: got exception ", x);
                            return 5;
                        }
                    }
                	progress.count += 1;
                } catch (Throwable th) {
                	// Some other network problem
                    CnCLogger.Log.w("tryDownloadItem(): Network problem -- unknown error: " + th.getMessage());
                	progress.count += 1;
                }

				if(progress.count >= MAX_DOWNLOAD_ERRORS)
				{
					CnCLogger.Log.e("c[ " + state.assetId + "] " + "No internet connection: connection not usable");
					sendErrorEvent(fileStatus);
					return 12;
				}
			} while (needsRetry && progress.bytes > 0);  //keep retrying while the failed attempt read data

            return fileStatus;
		}

		//send start download event
        private void sendStartEvent()
        {
        	if(asset.getType() == 9)
        		return;

        	String network = CommonUtil.NetworkHelpers.isCell(state.context) ? "cellular" : "wifi";

            IEngVEvent event = InterfaceFactory.virtuosoEvent("download_start", asset.getAssetId(), asset.getUuid(), network);
            event.setData((long) asset.getCurrentSize());
            eventLog.addEvent(event);
        }
        private void sendCompleteEvent(int fileStatus)
        {
        	if(asset.getType() == 9)
        		return;

            String network = CommonUtil.NetworkHelpers.isCell(state.context) ? "cellular" : "wifi";

            IEngVEvent event = InterfaceFactory.virtuosoEvent("download_complete", asset.getAssetId(), asset.getUuid(), network);
            event.setData((long) asset.getCurrentSize());
            eventLog.addEvent(event);
        }

	    private void sendErrorEvent(long errorCode)
	    {
	    	if(asset.getType() == 9)
	    		return;

	    	String network = CommonUtil.NetworkHelpers.isCell(state.context) ? "cellular" : "wifi";

            IEngVEvent event = InterfaceFactory.virtuosoEvent("download_error", asset.getAssetId(), asset.getUuid(), network);
            event.setData((long) asset.getCurrentSize());
			switch ((int) errorCode) {
				case 0:
					event.setData("Download Complete: Downloader(" + Long.toString(errorCode) + ")");
					break;
				case 1:
					event.setData("Blocked Cell: Downloader(" + Long.toString(errorCode) + ")");
					break;
				case 2:
					event.setData("Blocked On Paused Engine: Downloader(" + Long.toString(errorCode) + ")");
					break;
				case 3:
					event.setData("Blocked Battery: Downloader(" + Long.toString(errorCode) + ")");
					break;
				case 4:
					event.setData("Blocked On Headroom: Downloader("  + Long.toString(errorCode)+")");
					break;
				case 5:
					event.setData("Blocked On Storage: Downloader("  + Long.toString(errorCode)+")");
					break;
				case 6:
					event.setData("HTTP Error: Downloader(" + Long.toString(errorCode)+")");
					break;
				case 7:
					event.setData("Network Error: Downloader(" + Long.toString(errorCode)+")");
					break;
				case 8:
					event.setData("Error On File: Downloader(" + Long.toString(errorCode)+")");
					break;
				case 9:
					event.setData("Invalid MIME: Downloader(" + Long.toString(errorCode)+")");
					break;
				case 10:
					event.setData("Invalid Size: Downloader(" + Long.toString(errorCode)+")");
					break;
				case 12: 
					event.setData("Blocked Max Errors: Downloader("  + Long.toString(errorCode)+")");
					break;
				case 13:
					event.setData("Asset Expired: Downloader("  + Long.toString(errorCode)+")");
					break;
				case 14:
					event.setData("Blocked Unknown: Downloader("  + Long.toString(errorCode)+")");
					break;
				case 15:
					event.setData("Asset Priority Change: Downloader("  + Long.toString(errorCode)+")");
					break;
				case 16:
					event.setData("Asset Removed: Downloader("  + Long.toString(errorCode)+")");
					break;
				case 17:
					event.setData("Asset Expired: Downloader("  + Long.toString(errorCode)+")");
					break;
				case 18:
					event.setData("Blocked Authentication: Downloader("  + Long.toString(errorCode)+")");
					break;
				case 19:
					event.setData("Blocked On Max Downloads: Downloader("  + Long.toString(errorCode)+")");
					break;
				case 23:
					event.setData("Blocked on External: Downloader(" + Long.toString(errorCode)+")");
					break;
				case 512:
					event.setData("Start Code: Downloader(" + Long.toString(errorCode)+")");
					break;
				case 513:
					event.setData("HTTP Retry: Downloader(" + Long.toString(errorCode)+")");
					break;
				case 514:
					event.setData("Asset Sanity Check Failure: Downloader("  + Long.toString(errorCode)+")");
					break;
                case 515:
                    event.setData("Asset Removed Completely: Downloader("  + Long.toString(errorCode)+")");
                    break;
				default:
					break;
			}
            eventLog.addEvent(event);
	    }

        /**
         * Delay additional download attempts after a failed attempt.
         */
        private void pauseBeforeRetry() {
	        try {
	            CnCLogger.Log.i("pauseDownload: Delaying before next download attempt: " + System.currentTimeMillis());
	            Thread.sleep(2500L);
	            CnCLogger.Log.i("pauseDownload: Resuming download: " + System.currentTimeMillis());
	        } catch (InterruptedException ex) {
	        }
        }

        /**
         * Accessor method for the {@link SSLSocketFactory} used for exchanges with https sources.
         * Falls back to the system-provided socket factory if the extension cannot supply one.
         *
         * @return an instance of {@link SSLSocketFactory} to use when attempting secure connections.
         */
        private SSLSocketFactory getSocketFactory() {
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
            int current = (TextUtils.isEmpty(currentSetting)) ? 0 : Integer.valueOf(currentSetting);
            CnCLogger.Log.d("checking http.maxConnections current=" + current + " want=" + maxConnections);
            if (current != maxConnections) {
                CnCLogger.Log.d("attempting to update http.maxConnections to " + maxConnections);
                System.setProperty("http.maxConnections", maxConnections + "");
                CnCLogger.Log.d("after set the property http.maxConnections is: " + System.getProperty("http.maxConnections"));
            } else {
                CnCLogger.Log.d("property http.maxConnections is already good at " + current);
            }
            String keepAlive = System.getProperty("http.keepAlive");
            CnCLogger.Log.d("property http.keepAlive is  " + keepAlive);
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
                    res = downloadFile((IEngVFile) asset, useCell, stopThrup);
                    // a full buffer gets one immediate second attempt
                    if (513 == res && !firstAttempt) {
                        firstAttempt = true;
                        res = downloadFile((IEngVFile) asset, useCell, stopThrup);
                        firstAttempt = true;
                    }
                    if (10 == res || 9 == res || 6 == res) {
                        int count = 1;
                        while ((10 == res || 9 == res || 513 == res || 6 == res) && count < MAX_DOWNLOAD_ERRORS) {
                            CnCLogger.Log.d("received a http error or file size error retry attempt " + count);
                            res = downloadFile((IEngVFile) asset, useCell, stopThrup);
                            count++;
                        }
                    }
                    progress.count = 0;
                    retry = false;
                } catch (UnknownHostException uhe) {
                    CnCLogger.Log.w("tryDownloadItem(): Network unavaialble -- Received unknown host excpetion: " + uhe.getMessage());
                    res = 7;
                    progress.count += 1;
                    CommonUtil.Broadcasts.sendBroadcast("virtuoso.intent.action.UNKNOWN_HOST", LocalWifiMonitor.class);
                    retryOnError = true;
                    unknownHostErrorCount++;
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
                if (unknownHostErrorCount >= MAX_DOWNLOAD_ERRORS) {
                    // no internet connection: connection not usable
                    CnCLogger.Log.e("c[ " + state.assetId + "] No internet connection: connection not usable");
                    asset.setDownloadStatus(toCompletionStatus(res, true));
                    sendErrorEvent(res);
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
        private int downloadItem() throws Exception {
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
                int attempts = downloadStop.attempts;
                int errors = downloadStop.errorCount;
                CnCLogger.Log.i("downloadItem(): Download being stopped: " + attempts);
                control.removeHandlerPermissionCheck();
                return mapKillCode(attempts, errors);
            }
            if (owner.checkPermissions() != 0) {
                int permissionsCheck = owner.checkPermissions();
                CnCLogger.Log.i("Downloads not permitted: " + permissionsCheck);
                control.removeHandlerPermissionCheck();
                return toStatusCode(permissionsCheck);
            }

            if (this.useCell) {
                ((CnCDependancyExecutor) owner.threadPool).ResetPlacementTracker();
            }
            int result;
            try {
                if (this.useCell) {
                    // reset the throughput trackers before the item starts
                    state.overallThroughput.reset();
                    state.sampleThroughput.reset();
                    state.currentThroughput.reset();
                    state.currentThroughput.reset();
                }
                if ((asset.getType() == 1) || (asset.getType() == 9)) {
                    CnCLogger.Log.d("com.briridor.virtuososdk.TIMED_DOWNLOAD Start SINGLE " + new Date().getTime()/1000);
                    result = 0;
                    do {
                        if (result == 516) {
                            CnCLogger.Log.d("file download returned THROUGHPUT_DROP");
                        }
                        result = downloadWithRetries(useCell, new AtomicBoolean(false));
                    } while (result == 516);
                    if (downloadStop.isSet()) {
                        downloadStop.reset();
                    }
                    CnCLogger.Log.d("com.briridor.virtuososdk.TIMED_DOWNLOAD Stop SINGLE " + new Date().getTime()/1000);
                } else if (asset.getType() == 4) {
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
        private int downloadFragmentWithRetries(IEngVSegmentedFile file, IEngVirtuosoFileSegment fragment, int useCell, AtomicBoolean stopThrup) {
            int result;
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

                if (TextUtils.isEmpty(fragment.internalFilePath())) {
                    fragment.generateFilePath();
                }
                fragment.setDownloadStatus(Common.AssetStatus.DOWNLOADING);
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
                        result = downloadFragment(fragment, useCell, stopThrup);
                        // a full buffer gets one immediate second attempt
                        if (513 == result && !bufferFull) {
                            bufferFull = true;
                            result = downloadFragment(fragment, useCell, stopThrup);
                            bufferFull = true;
                        }
                        if ((10 == result || 9 == result || 6 == result)
                                || (513 == result)) {
                            int count = 1;
                            while ((10 == result || 6 == result || 9 == result || 513 == result)
                                    && count < MAX_DOWNLOAD_ERRORS) {
                                result = downloadFragment(fragment, useCell, stopThrup);
                                count++;
                            }
                        }
                    } catch (UnknownHostException uhe) {
                        CnCLogger.Log.w("downloadFrag(): Network unavaialble -- Received unknown host excpetion: " + uhe.getMessage());
                        result = 7;
                        CommonUtil.Broadcasts.sendBroadcast("virtuoso.intent.action.UNKNOWN_HOST", LocalWifiMonitor.class);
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
                                    result = 5;
                                }
                            }
                            retry = true;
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
                    if (errorCount >= MAX_DOWNLOAD_ERRORS) {
                        // no internet connection: connection not usable
                        CnCLogger.Log.e("c[ " + state.assetId + "] No internet connection: connection not usable");
                        fragment.setDownloadStatus(toCompletionStatus(result, true));
                        owner.postSegmentUpdate(file, fragment);
                        sendErrorEvent(result);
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
            if (fragment.getDownloadStatus() == Common.AssetStatus.DOWNLOAD_FILE_COPY_ERROR
                    && fragment.getCurrentSize() <= 0) {
                fragment.setFilePath(null);
            }

            owner.postSegmentUpdate(file, fragment);
            if (result == 0) {
                if (!owner.isSegmentComplete(fragment)) {
                    CnCLogger.Log.w("Fragment marked complete wrong size");
                }
                owner.postSegmentComplete(file, fragment, this);
            }
            return result;
        }
		
		/**
		 * Downloads a segmented file. HLS files with fewer segments than the configured worker limit
		 * are fetched here one segment at a time; all others are handed to a {@link SegmentLoader}.
		 * @param items The segmented file to download
		 * @param retries Passed on to each fragment download
		 * @param latch Counted down once the download has finished
		 */
		private void downloadSegmentedFile(IEngVSegmentedFile items, int retries, CountDownLatch latch) throws IOException
		{
			
			final int count = items.getTotalSegments();
			CnCLogger.Log.d("Segmented asset has segment count of:  " + count);
			
			if(items.segmentedFileType()!=8 || count >= state.config.mMaxWorkerThreads)
			{
				SegmentLoader loader = new SegmentLoader(items, retries, latch);
				loader.startDownload();
			}
			else
			{
				items.initDownloadSegmentProvider();
				IEngVirtuosoFileSegment item = null;
				this.finished = true;
				this.attempts.set(0);
				int status = 0;
				AtomicBoolean abort = new AtomicBoolean(false);
				try
				{
					while((item = items.getNextDownloadSegment(CommonUtil.getApplicationContext()))!=null)
					{
						status = 0;
						// 516 signals a throughput drop; the fragment is retried
						do
						{
							if(status == 516)
							{
								CnCLogger.Log.d("fragment download returned THROUGHPUT_DROP");
							}
							status = downloadFragmentWithRetries(items, item, retries, abort);
							CnCLogger.Log.d("fragment download returned " + " mstatus: " + attempts.get() + " fstatus: " + status);
							if(abortRequested.get())
							{
								status = abortCode;
							}
						}
						while(status == 516);
						attempts.set(status);
						if(status==0)
						{
							items.setStatusCode(item.getLastStatusCode());
						}
						else
						{
							abort.compareAndSet(false, true);
							break;
						}
					}
					progress.count = 0;
				}
				catch(Exception e)
				{
					CnCLogger.Log.e("exception on fragment ", e);
				}
				finally
				{
					CnCLogger.Log.d("worker finished with abort " + abort.get() + " mstatus: " + attempts.get());
					CnCLogger.Log.v("Signalling complete");
					latch.countDown();
				}
				
			}
		}
		
		/**
		 * Hands a processed segment to the owning downloader
		 * @param segment The segment to be processed
		 */
		private void processSegment(IEngVSegmentedFile asset, IEngVirtuosoFileSegment segment)
		{
			owner.postSegmentedAssetUpdate(asset, segment, this);
		}
		
		/**
		 * Internal utility method to setup the request properties on the HttpURLConnection object.
		 * @param conn The HttpURLConnection to update
		 * @param headers The headers to be added
		 */
	    private void applyHeaders(HttpURLConnection conn, Bundle headers)
	    {
	    	setHeaders(conn, headers);
	    }
	    

		/**
		 * Helper method to log headers for debugging
		 * @param title
		 * @param headerFields
		 */
		private void logHeaders(String title, Set<Map.Entry<String, List<String>>> headerFields)
		{
			// building the request string is expensive when not needed, so check the log level to avoid it.
			
			if(CnCLogger.Log.isLevel(CommonUtil.CnCLogLevel.DEBUG))
			{
				StringBuilder sb = new StringBuilder();
				sb.append(title).append(":\r\n");
				for(Map.Entry<String, List<String>> e : headerFields)
				{
					sb.append("\t").append(e.getKey()).append(":[\r\n");
					for(String rh : e.getValue())
					{
						sb.append("\t\t").append(rh).append("\r\n");
					}
					sb.append("]\r\n");
				}
				CnCLogger.Log.dev(sb.toString());
			}
			
		}
		
		/**
		 * Parse the content length of a connection. Unless told otherwise, the total length
		 * from the Content-Range header is preferred when present; otherwise the Content-Length
		 * header is used.
		 * @param conn The url connection
		 * @param ignoreContentRange True indicates the Content-Length header is always used
		 * @return The size in bytes, or 0 if none was reported
		 */
		private long parseContentLength(URLConnection conn, boolean ignoreContentRange)
		{
			if (conn == null) return 0;
			String contentLengthStr = conn.getHeaderField("Content-Length");
			String contentRangeStr = conn.getHeaderField("Content-Range");
			long contentLength = 0;
			if(!TextUtils.isEmpty(contentLengthStr))
			{
				contentLength = Long.parseLong(contentLengthStr.trim());
			}
			long currentLength = 0;
			if (!TextUtils.isEmpty(contentRangeStr))
			{
				String[] parts = contentRangeStr.split("/");
				if (parts.length == 2)
				{
					String rangelen = parts[1];
					try
					{
						currentLength = Long.parseLong(rangelen.trim());
					}
					catch (NumberFormatException e)
					{
						// total length not numeric, fall back to the content length
						currentLength = 0;
					}
				}
			}
			
			if (!ignoreContentRange && currentLength > 0) 
				return currentLength;

			return contentLength;
		}

		/**
		 * Download a single file fragment, resuming a partial file with a range request
		 * where possible.
		 * 
		 * @param item
		 *            The filefragment being processed.
		 * @param retries Passed on to the stream download
		 * @param abort Set when the download is to be skipped
		 */
		private int downloadFragment(final IEngVirtuosoFileSegment item, int retries, AtomicBoolean abort) throws Exception
		{
			long currentFileSize = 0;

			CnCLogger.Log.i("c[ " + state.assetId + "] downloadFragment(HLS): [parent: " + item.getParentUuid() + ", id: " + 
			item.getId() + "] url -> " + item.getRemotePath());
			File destinationFile = new File(item.internalFilePath());
			// open in append mode so the file exists without truncating a partial download
			FileOutputStream inputOutputStream = new FileOutputStream(destinationFile, true);
			inputOutputStream.getChannel().lock().release();
			inputOutputStream.close();
			CnCLogger.Log.i("c[ " + state.assetId + "] downloadFragment(HLS): [parent: " + item.getParentUuid() + ", id: " + 
					item.getId() + "] path -> " + destinationFile.getAbsolutePath());

			URL urlItem = new URL(item.getRemotePath());
			HttpURLConnection conn = openConnection(urlItem);
		    
			// add custom headers from request
			applyHeaders(conn, headers);
			// asset headers
			applyHeaders(conn, asset.getCustomHeaders());
			// segment headers are applied last
			applyHeaders(conn, item.getCustomHeaders());
			
			currentFileSize = CommonUtil.FileHelpers.getFileSize(destinationFile);
			CnCLogger.Log.v("c[ " + state.assetId + "] [parent: " + item.getParentUuid() + ", id: " + item.getId() + "] current length of file: " + currentFileSize) ;
			if ( currentFileSize > 0 ) 
			{
				if ( currentFileSize == item.getExpectedSize() )
				{
					CnCLogger.Log.w("c[ " + state.assetId + "] File [parent: " + item.getParentUuid() + ", id: " + item.getId() + "] already full downloaded: " + destinationFile.getName());
					item.setCurrentSize(currentFileSize);
					return 0;
				}

				if (item.isEncryptionSegment())
				{
					// partial encrypted files are not resumed, restart the download
					final boolean ok = destinationFile.delete();
					CnCLogger.Log.w("[parent: " + item.getParentUuid() + ", id: " + item.getId() + "] partial encrypted file was deleted: " + ok);
					item.setCurrentSize(0.0);
					currentFileSize = 0;
					item.setContentLength(-1.0);
					item.setExpectedSize(-1.0);
				}
				else
				{
					item.setCurrentSize(currentFileSize);
					String range = "bytes=" + destinationFile.length() + '-';
					CnCLogger.Log.d("c[ " + state.assetId + "] [parent: " + item.getParentUuid() + ", id: " + item.getId() + "] requesting range: " + range);
					setHeader(conn, "Range", range);
				}

			}
			else
			{
				CnCLogger.Log.dev("c[ " + state.assetId + "] [parent: " + item.getParentUuid() + ", id: " + item.getId() + "] no range request");
			}

			logHeaders("Request Properties", conn.getRequestProperties().entrySet());
			
			if(abort.get())
			{
				// download aborted.
				return 519;
			}
			
			InputStream inputStream = null;
			int status = 403; // if we get no response code from the server,
								// we will be handling all this as a 403 error.
			try
			{
				try
				{
					conn.connect();
					logHeaders("[parent: " + item.getParentUuid() + ", id: " + item.getId() + "] Response Properties", conn.getHeaderFields().entrySet());
					status = conn.getResponseCode();
				}
				catch(SSLProtocolException sslProtocolException)
				{
					// a failed TLS handshake keeps the default status
				}
			
				
				CnCLogger.Log.i("[parent: " + item.getParentUuid() + ", id: " + item.getId() + "] Http response for download: " + status);
				

				item.setStatusCode(status);

				if (status >= 500)
				{
					CnCLogger.Log.w("c[ " + state.assetId + "] [parent: " + item.getParentUuid() + ", id: " + item.getId() + "] HTTP Server error: " + Integer.toString(status));
					return 6;
				}
				else if (status < 200 || status >= 300)
				{
					CnCLogger.Log.w("c[ " + state.assetId + "] [parent: " + item.getParentUuid() + ", id: " + item.getId() + "] HTTP other error: " + Integer.toString(status));
					if (status == 416)
					{
						// 0 once the partial file is accepted as complete
						double diff = -1;
						if (destinationFile.exists())
						{
							// the requested range could not be satisfied - check the partial
							// file against the length the server reports
							long dcl = (long)item.getExpectedSize();
							long ccl = (long)item.getContentLength();
							
							long cl = parseContentLength(conn, false);
							
							
							CnCLogger.Log.d("c[ " + state.assetId + "] [parent: " + item.getParentUuid() + ", id: " + item.getId() + "] On error 416  current length of file: " + CommonUtil.FileHelpers.getFileSize(destinationFile) + " file report: " + destinationFile.length());
							CnCLogger.Log.w("[parent: " + item.getParentUuid() + ", id: " + item.getId() + "] On error 416 reported[" + cl + "] expected[" + dcl + "] content[" + ccl + "]");
							
							if(cl==0)
							{
								CnCLogger.Log.w("[parent: " + item.getParentUuid() + ", id: " + item.getId() + "] On error 416 no length reported from server trying head");
					
								HttpURLConnection headconn = null;
								
								try
								{
									headconn = openConnection(urlItem);
									headconn.setRequestMethod("HEAD");
									// add custom headers from request
									applyHeaders(headconn, headers);
									// asset headers
									applyHeaders(headconn, asset.getCustomHeaders());
									// segment headers are applied last
									applyHeaders(headconn, item.getCustomHeaders());
									logHeaders("HEAD Request Properties", headconn.getRequestProperties().entrySet());

									headconn.connect();
									logHeaders("[parent: " + item.getParentUuid() + ", id: " + item.getId() + "] HEAD Response Properties", headconn.getHeaderFields().entrySet());
									cl = parseContentLength(headconn, true);
									CnCLogger.Log.w("[parent: " + item.getParentUuid() + ", id: " + item.getId() + "] On error 416 head reported[" + cl + "]");

								} catch (Exception ignored) {}
								finally
								{
									if(headconn!=null)
									{
										headconn.disconnect();
									}
								}
							}

							
							
							if(cl > 0)
							{
								if(currentFileSize==cl)
								{
									if(dcl < 0)
									{
										CnCLogger.Log.w("[parent: " + item.getParentUuid() + ", id: " + item.getId() + "] 416 expected not set updating to " + cl);
										// the sizes were unknown - take them from the server
										double size = cl;
										item.setExpectedSize(size);
										item.setCurrentSize(size);
										item.setContentLength(size);
										diff = 0;
									}
									else
									{	
										CnCLogger.Log.w("[parent: " + item.getParentUuid() + ", id: " + item.getId() + "] 416 expected already set " + dcl);
									}
								}
							}
							else
							{
								CnCLogger.Log.w("[parent: " + item.getParentUuid() + ", id: " + item.getId() + "] On error 416 no length reported from server");
							}
							if (diff != 0)
							{
								final boolean ok = destinationFile.delete();
								CnCLogger.Log.w("[parent: " + item.getParentUuid() + ", id: " + item.getId() + "] On error 416 file deletion was " + ok);
								item.setCurrentSize(0.0);
								item.setExpectedSize(-1.0);
								item.setContentLength(-1.0);
							}
						}
						return diff == 0 ? 0 : 513;
					}
					return 6;
				}
				else // http code is ok. 200 to 299
				{
					final String contentType = conn.getContentType();
					if (!item.isEncryptionSegment() && 
							!isMediaMimeType(contentType) && 
							!((item.getType() == 4 || item.getType() == 5) && MimeTypes.isText(contentType)))
					{
						CnCLogger.Log.d("[parent: " + item.getParentUuid() + ", id: " + item.getId() + "] Returning MIME-MISMATCH for fragment of type "+ FileSegment.FileSegmentTypes.SegmentTypeToString(item.getType()) +" with " + contentType) ;
						return 9;
					}
					else // the item is an encryption segment, OR the mime type matches
					{
						item.setMimeType(contentType);

						CnCLogger.Log.v("c[ " + state.assetId + "] [parent: " + item.getParentUuid() + ", id: " + item.getId() + "] Getting size for testing or setting  current length of file: " + CommonUtil.FileHelpers.getFileSize(destinationFile) + " file report: " +  destinationFile.length());
						if (item.isEncryptionSegment())
						{
							// the expected size of an encrypted segment is not checked
							item.setExpectedSize(-1.0);
						} 

						double cl = parseContentLength(conn, false);
						double ex = item.getExpectedSize();

						if (ex > -1.0) 
						{
							if (currentFileSize > 0) 
							{
								if(status==206)
								{
									// the partial response plus the file on disk must make up the reported total
									long partialLength = parseContentLength(conn, true);
									if (!CommonUtil.DoubleCompare.equals((double)partialLength + (double)currentFileSize, cl))
									{
										cl = -1.0;
									}
								}
								else
								{
									CnCLogger.Log.d("Range request not supported, deleting partial file");
									if (destinationFile.exists())
									{	
										if (!destinationFile.delete()) 
										{
											CnCLogger.Log.w("Could not delete file when range request returned " + status);
										}
										else
										{
											item.setCurrentSize(0.0);
											currentFileSize = 0;
										}
									}
									else // does not exist
									{
										item.setCurrentSize(0.0);
										currentFileSize = 0;
									}

								}
							}

							if (cl != ex) 
							{
								// the reported size does not match the expected size - restart the fragment
								if (destinationFile.exists())
								{
									CnCLogger.Log.d("downloadFragment: Resetting download and deleting fragment on reported size mismatch with expected");
									if (!destinationFile.delete()) 
									{
										CnCLogger.Log.w("Could not delete file when reported size fails to match previously expected");
									}
								}

								item.setCurrentSize(0.0);
								CnCLogger.Log.w("[parent: " + item.getParentUuid() + ", id: " + item.getId() + "] On error BLOCKED_ERROR_SIZE reported: " + (long)cl + " , expected: " + (long)ex);
								return 10;
							}
						}
						else
						{
							// no expected size yet - take the one reported by the server
							item.setExpectedSize(cl);
							owner.postSegmentUpdate((IEngVSegmentedFile) asset, item);
						}

						if (CommonUtil.DoubleCompare.lessThan(item.getContentLength(), 0.0) || CommonUtil.DoubleCompare.equals(item.getContentLength(), 0.0))
						{
							item.setContentLength(cl);
							CnCLogger.Log.i("[parent: " + item.getParentUuid() + ", id: " + item.getId() + "] Setting content length: " + "contentLength = " + item.getContentLength());
							owner.postSegmentUpdate((IEngVSegmentedFile) asset, item);
						}

						inputStream = new BufferedInputStream(conn.getInputStream(),
								DownloadSpec.Instance().getBufferSize());
						status = copyStreamToFile(inputStream, item, destinationFile, item.getExpectedSize(), retries, true, abort);

						CnCLogger.Log.i("c[ " + state.assetId + "] [parent: " + item.getParentUuid() + ", id: " + item.getId() + "] " +
								"DownloadFragment: finished url -> " + item.getRemotePath() + ", Expected size -> " +
								item.getExpectedSize() + ", Size -> " + destinationFile.length());

						progress.bytes = destinationFile.length() - currentFileSize;
					}

				}
			}
			finally
			{
				if(inputStream!=null)
				{
					try
					{
			    		inputStream.close();
			    	}
					catch (IOException ignored) 
			    	{
			    		CnCLogger.Log.d("Ignored ioexception on close.");
			    	}

				}
	 			if(conn!=null)
                {
                    conn.disconnect();
                }
			}
			return (status);
		}

        /***
         * Indicates if the sufaceContentType is a known media mime type or one of the other well known types.
         *
         * @param sufaceContentType  mime type String
         * @return true if there is a match, false otherwise.
         */
        private boolean isMediaMimeType(String sufaceContentType){
            if( !TextUtils.isEmpty(sufaceContentType) && (
                    sufaceContentType.toLowerCase(Locale.getDefault()).contains("video/mp2t") ||
                    sufaceContentType.toLowerCase(Locale.getDefault()).contains("video/mp2ts") ||
                    sufaceContentType.toLowerCase(Locale.getDefault()).contains("audio/") ||
                    sufaceContentType.toLowerCase(Locale.getDefault()).contains("video/") ||
                    sufaceContentType.toLowerCase(Locale.getDefault()).contains("text/vtt") ||
                    sufaceContentType.toLowerCase(Locale.getDefault()).contains("application/binary") ||
                    sufaceContentType.toLowerCase(Locale.getDefault()).contains("application/ttml+xml") ||
                    "binary/octet-stream".equalsIgnoreCase(sufaceContentType) ||
                    "application/octet-stream".equalsIgnoreCase(sufaceContentType))){
                return true;
            }
            return false;
        }

        private int downloadFile(IEngVFile file, int redir, AtomicBoolean isPaused) throws Exception {
            CnCLogger.Log.i("c[ " + state.assetId + "] DownloadItem: url -> " + file.getAssetURL()
                    + " uuid -> " + file.getUuid());
            File outputFile = null;
            HttpURLConnection conn = null;
            long savedTotal = 0;
            try {
                conn = null;
                outputFile = new File(file.internalFilePath());
                conn = openConnection(new URL(fixUrl(file.getAssetURL())));
                applyHeaders(conn, headers);
                applyHeaders(conn, file.getCustomHeaders());
                savedTotal = CommonUtil.FileHelpers.getFileSize(outputFile);
                int responseCode;
                String accept;
                if (savedTotal > 0) {
                    if (savedTotal == asset.getExpectedSize()) {
                        CnCLogger.Log.i("c[ " + state.assetId + "] File already full downloaded: " + outputFile.getName());
                        return 0;
                    }
                    asset.setCurrentSize(savedTotal);

                    setHeader(conn, "Range", "bytes=" + outputFile.length() + "-");
                }
                if (CnCLogger.Log.isLevel(CommonUtil.CnCLogLevel.DEBUG)) {
                    logHeaders("Request Properties", conn.getRequestProperties().entrySet());
                }
                try {
                    conn.connect();
                    logHeaders("[file: " + file.getId() + "] Response Properties", conn.getHeaderFields().entrySet());
                    responseCode = conn.getResponseCode();
                } catch (SSLProtocolException e) {
                    responseCode = HttpURLConnection.HTTP_FORBIDDEN;
                }
                CnCLogger.Log.i("Http response for download: " + responseCode);
                file.setStatusCode(responseCode);
                if (responseCode >= 500) {
                    CnCLogger.Log.w("c[ " + state.assetId
                            + "] HTTP Server error: "
                            + Integer.toString(responseCode));
                    return 6;
                }
                if (responseCode < 200 || responseCode >= 300) {
                    CnCLogger.Log.w("c[ " + state.assetId
                            + "] HTTP other error: "
                            + responseCode);
                    if (responseCode == 416) {
                        if (outputFile.exists()) {
                            if (outputFile.delete()) {
                                file.setCurrentSize(0.0);
                                file.setExpectedSize(-1.0d);
                                file.setContentLength(-1.0d);
                            } else {
                                CnCLogger.Log.w("Could not delete file on 416");
                            }
                        } else {
                            file.setCurrentSize(0.0);
                            file.setExpectedSize(-1.0d);
                            file.setContentLength(-1.0d);
                        }
                        return 513;
                    }
                    return 6;
                }

                contentType = conn.getContentType();
                accept = file.getExpectedMimeType();
                if (!TextUtils.isEmpty(accept) && !accept.equalsIgnoreCase(contentType)) {
                    return 9;
                }

                FileExtensionValidator:
                {
                    int lastDot = file.internalFilePath().lastIndexOf(".");
                    int ext = file.internalFilePath().length() - lastDot;
                    if (ext > 5 || ext < 2) {
                        String newName = fileNameFromHeader(conn);
                        if (!TextUtils.isEmpty(newName)) {
                            lastDot = newName.lastIndexOf(".");
                            String extension = lastDot >= 0 ? newName.substring(lastDot) : null;
                            if (!TextUtils.isEmpty(extension)) {

                                file.setFilePath(file.internalFilePath() + extension);

                                File newOutputFile = new File(file.internalFilePath());
                                if(outputFile.length() > 0){
                                    outputFile.renameTo(newOutputFile);
                                }
                                outputFile = newOutputFile;
                            }
                        }
                    }
                }

                boolean resetDownload = false;
                double contentLength = parseContentLength(conn, false);

                if( CommonUtil.DoubleCompare.lessThan(file.getContentLength(),0) ){
                    file.setContentLength(contentLength);
                    if (file.getType() != 9)
                    {
                        state.assets.getDownloadQueue().updateFromDownloader(file,true);
                    }
                } else if(!CommonUtil.DoubleCompare.equals(file.getContentLength(), contentLength)){
                    CnCLogger.Log.d("downloadItem: Resetting download and deleting file on reported size change");
                    resetDownload = true;
                }

                if( !resetDownload && asset.getExpectedSize() > (double) -1 ){
                    //there is a known expected size to guard against mismatch
                    /**
                     * Range headers we have to make sure what we are continuing is correct otherwise we need to restart
                     * 1. Check that for a range request we are getting a range response
                     * 2. The range returned should be it's content length + current size = file.length() that we have already stored
                     * 3. The content length should be file size from the headers
                     * 4. The expected size should be equal to the size from the headers.
                     */
                    if(savedTotal>0){
                        if(responseCode==206){
                            double remainingLength = parseContentLength(conn, true);
                            double lengthCurrentlyStored = savedTotal;
                            if(!CommonUtil.DoubleCompare.equals(remainingLength+lengthCurrentlyStored, contentLength)){
                                CnCLogger.Log.d("downloadItem: Resetting download and deleting file on remaining length not matching expected size in range headers");
                                resetDownload = true;
                            }
                        }
                        else{
                            CnCLogger.Log.d("downloadItem: Resetting download and deleting file on range request not returning range response");
                            resetDownload = true;
                        }
                    }
                    if(!CommonUtil.DoubleCompare.equals(asset.getExpectedSize(), contentLength)){
                        CnCLogger.Log.d("downloadItem: Resetting download and deleting file on stored expected size not matching reported size");
                        resetDownload = true;
                    }
                }
                else if(!resetDownload){
                    asset.setExpectedSize(contentLength);
                }

                InputStream remoteStream = null;
                int status;
                WriteToFile:
                {
                    try {
                        if (resetDownload) {
                            if (outputFile.exists()) {
                                CnCLogger.Log.i("deleted file: " + outputFile.getName());
                                outputFile.delete();
                            }
                            file.setCurrentSize(0.0);
                            status = 10;
                            return status;
                        }

                        remoteStream = new BufferedInputStream(conn.getInputStream(), DownloadSpec.Instance().getBufferSize());
                        status = writeToFile(remoteStream, file, outputFile, asset.getExpectedSize(), redir, isPaused);

                        CnCLogger.Log.i("c[ " + state.assetId + "] DownloadItem: finished url -> " + asset.getAssetURL()
                                + ", Expected size -> " + asset.getExpectedSize()
                                + ", Size -> " + outputFile.length()
                                + ", Status -> " + status);

                        return status;
                    } finally {
                        if (remoteStream != null) {
                            try {
                                remoteStream.close();
                            } catch (IOException ioe) {
                                //ignore we don't care any more
                                CnCLogger.Log.d("Ignored ioexception on close.");
                            }
                        }
                    }
                }
            } finally {
                progress.bytes = outputFile.length() - savedTotal ;
                progress.active = false;
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private int writeToFile(InputStream remoteStream, Object urlTarget, File outputFile, double expectedSize,
                                int redir, AtomicBoolean isPaused) throws Exception {
            // Always passes false for the extra copyStreamToFile flag.
            return copyStreamToFile(remoteStream, urlTarget, outputFile, expectedSize, redir, false, isPaused);
        }

        @SuppressLint("NewApi")
        private int copyStreamToFile(InputStream istream, Object download, File downloadFile, double length, int conntype, boolean partial, AtomicBoolean aborted) throws Exception
        {
            boolean isSegment = partial;
            // Check boolean specifying whether to process a file.
            boolean isDownloadingFile = !partial;

            IEngVirtuosoFileSegment segment = isSegment ? ((IEngVirtuosoFileSegment)download) : null;
            IEngVFile assetFile = isDownloadingFile ? ((IEngVFile)asset) : null;

            FileOutputStream ostream = null;
            try
            {
                ostream = new FileOutputStream(downloadFile, true);
            }
            catch (FileNotFoundException e)
            {
                CnCLogger.Log.w("wait and retry - file not found: " + downloadFile.getName());
                try
                {
                    Thread.sleep(100);
                    if (abortRequested.get() || aborted.get())
                    {
                        return 519;
                    }
                    ostream = new FileOutputStream(downloadFile, true);
                }
                catch (InterruptedException ie)
                {
                    CnCLogger.Log.e("file not found: " + downloadFile.getName() + " " + ie.getMessage());
                    return 8;
                }
            }

            boolean isKey = isSegment ? (segment.isEncryptionSegment() && downloadFile.getPath().endsWith(".key")) : false;
            int keyOffset = -1;
            byte[] tmpKeyBuffer = new byte[0];
            if (isKey)
            {
                keyOffset = 0;
                tmpKeyBuffer = new byte[(int)length];
            }

            byte[] buffer = null;

            long totalBytes = downloadFile.length();
            // a zero length file is OK, but a partial for a key file is not. Start again from scratch if necessary
            if (isKey && totalBytes > 0)
            {
                CnCLogger.Log.w("encryption key file starting with non-zero bytes file");
                totalBytes = 0;
            }

            // Fraction of the expected size between progress updates
            double segPercent = 0.01;
            if (isSegment)
            {
                IEngVSegmentedFile segmentedFile = (IEngVSegmentedFile) asset;
                if (segmentedFile.segmentedFileType() != 8 || segmentedFile.getTotalSegments() >= state.config.mDefaultWorkerThreadLimit)
                {
                    segPercent = 0.25;
                }
            }

            double segStepUpdate = segPercent * length;
            long updateStepThreshold = state.config.mMinimumUpdateIntervalPercent * (long) segStepUpdate;
            int reportThreshold = (int) segStepUpdate;
            if (isSegment) // 128k for segments, unless we have a very small segment
            {
                if (updateStepThreshold < 0x20000)
                {
                    if (length < 0x20000)
                    {
                        updateStepThreshold = (long) length;
                    }
                    else
                    {
                        updateStepThreshold = 0x20000;
                    }
                }
                reportThreshold = 0x20000;
            }

            // for small segments 50%
            int updateCheckThreshold = (length < 0x30000) ? (int) (length * .5) : 0x30000;

            if (conntype == 0 && reportThreshold > 0x20000)
            {
                reportThreshold = 0x20000;
            }

            if (isDownloadingFile)
            {
                asset.setCurrentSize(totalBytes);
            }
            else
            {
                segment.setCurrentSize(totalBytes);
            }

            long maxThroughput = -1;
            int lastStep = 0;
            int lastCheck = 0;
            int reportBytes = 0;

            boolean done = false;

            int bytes = 0;

            try
            {
                while (!done && !aborted.get())
                {
                    if (abortRequested.get())
                    {
                        downloadStop.reset();
                        return abortCode;
                    }

                    // Decide how many bytes to read, default to normal buffer size, will be attempted unless storage reservation fails.
                    int bufferSize = isKey ? 0x1000 : DownloadSpec.Instance().getBufferSize();
                    // If the bytesToRead is greater than the remaining number of bytes to read, then just use this smaller value instead
                    double bytesRemaining = length - totalBytes;
                    double minCount = Math.min(bufferSize, Math.max(0,bytesRemaining));
                    int bytesToRead = (int)minCount != 0 ? (int)minCount : bufferSize;

                    // If this download is on cellular, we must ensure we don't go over allowed cellular usage, so try to reserve the bytes this loop iteration may use
                    if (conntype == 0)
                    {
                        if (bundle.getBoolean("enable_download_cell", true))
                        {
                            if (!owner.reserveCellularUsage(bytesToRead))
                            {
                                // If full bytes not available, then modify bytesToRead to be the min that is available.
                                int bytesAvailable = (int)owner.availableCellular();
                                boolean reservedFew = bytesAvailable > 0 ? !isKey && owner.reserveCellularUsage(bytesAvailable) : false;
                                if (reservedFew)
                                {
                                    bytesToRead = (bytesAvailable < bytesToRead) ? bytesAvailable : bytesToRead;
                                }
                                else
                                {
                                    bytesAvailable = 0;
                                }

                                // now see what we got
                                if (bytesAvailable <= 0)
                                {
                                    CnCLogger.Log.i("c[ " + state.assetId + "] " + String.format(Locale.US, "Aborting blocked cell " + " Allowed Cell: %1$,.2f Current Usage: %2$,.2f", state.allowedCell, state.cellBytes) + " next expected:" + bytesToRead);
                                    return 1;
                                }
                            }
                        }
                        else
                        {
                            return 1;
                        }
                    }
                    else if (conntype == 1 && !bundle.getBoolean("enable_download_wifi", true))
                    {
                        return toStatusCode(7);
                    }

                    boolean reservedStor = owner.storageOkay(bytesToRead);
                    if (!reservedStor)
                    {
                        owner.releaseStorageReservation(bytesToRead);
                        CnCLogger.Log.d("Storage reported not okay - {\"storage_data\":{\"allowed_storage\" : " +
                                String.format(Locale.US, "%1$,.2f", state.allowedStorage) +
                                ", \"allowed_cell\" : " +
                                String.format(Locale.US, "%1$,.2f", state.allowedCell) +
                                ", \"current_storage\" : " +
                                String.format(Locale.US, "%1$,.2f", state.currentStorage) +
                                ", \"current_cell\" : " +
                                String.format(Locale.US, "%1$,.2f", state.cellBytes) +
                                "}, \"storage_increase_calc_data\" : { \"buffer_size\" : " +
                                bufferSize +
                                ", \"expected_size\" : " +
                                String.format(Locale.US, "%1$,.2f", length) +
                                ", \"total_bytes\" : " +
                                totalBytes +
                                ", \"next_expected_storage\" : " +
                                bytesToRead + " } }");
                        // Storage unavailable unless we can manage a smaller one, so attempt to reserve the remainder
                        int bytesAvailable = (int) owner.availableStorage();
                        if (bytesAvailable > 0 && !isKey)
                        {
                            if (bytesAvailable < bytesToRead)
                            {
                                owner.releaseCellularReservation(bytesToRead - bytesAvailable);
                                bytesToRead = bytesAvailable;
                            }
                            owner.storageOkay(bytesToRead);
                        }
                        else
                        {
                            // We failed on storage, so un-reserve what we reserved for cell
                            owner.releaseCellularReservation(bytesToRead);

                            if (isDownloadingFile)
                            {
                                asset.setCurrentSize(totalBytes);
                            }
                            else
                            {
                                segment.setCurrentSize(totalBytes);
                            }
                            return 5;
                        }
                    }

                    if (!isKey)
                    {
                        bufferSize = bytesToRead;
                    }
                    if (bufferSize == 0)
                    {
                        bufferSize = DownloadSpec.Instance().getBufferSize();
                        owner.storageOkay(bufferSize);
                        owner.reserveCellularUsage(bufferSize);
                    }

                    double mbs = state.currentThroughput.mbs();
                    long cti = (long)mbs;
                    long ct = (long) (maxThroughput * 0.66);

                    // throughput falling, free reserved storage for other downloads
                    if (maxThroughput > 0 && ct > cti)
                    {
                        CnCLogger.Log.v("throughput dropped max = " + maxThroughput + " check = " +  ct + " current = " + cti );
                        owner.releaseStorageReservation(bufferSize);
                        return 516;
                    }

                    buffer = new byte[bufferSize];
                    bytes = istream.read(buffer);
                    if (bytes > 0)
                    {
                        lastStep += bytes;
                        reportBytes += bytes;
                        lastCheck += bytes;
                        totalBytes += bytes;

                        // Collect the key bytes and write them encrypted once complete
                        if (isKey)
                        {
                            if (keyOffset >= 0)
                            {
                                int newTotal = keyOffset + bytes;
                                int keyLen = (int) length;
                                byte[] largerBuff = tmpKeyBuffer;
                                if (newTotal > keyLen)
                                {
                                    CnCLogger.Log.w("encryption key bytes > expected size");
                                    largerBuff = new byte[newTotal];
                                    System.arraycopy(tmpKeyBuffer, 0, largerBuff, 0, keyOffset);
                                }
                                System.arraycopy(buffer, 0, largerBuff, keyOffset, bytes);
                                tmpKeyBuffer = largerBuff;
                                if (newTotal >= keyLen)
                                {
                                    keyOffset = -1;
                                    //write encrypted data to the file
                                    ostream.write(KeyDerivation.encryptWithKey(KeyDerivation.loadKeyParams(CommonUtil.getApplicationContext(), state.assetId), tmpKeyBuffer));
                                } else
                                    keyOffset = newTotal;
                            }
                        }
                        else
                            ostream.write(buffer, 0, bytes);
                        int toRelease = (bufferSize - bytes);
                        if (conntype == 0)
                        {
                           owner.addCellularUsage(bytes);
                           owner.releaseCellularReservation(toRelease);
                        }
                        owner.updateStorageUsage(bytes);
                        if (bytes != bufferSize)
                        {
                            owner.releaseStorageReservation(toRelease);
                        }

                        state.sampleThroughput.addBytes(bytes);
                        state.currentThroughput.addBytes(bytes);
                        state.overallThroughput.addBytes(bytes);
                        double currentMbs = state.currentThroughput.mbs();
                        long throughput =  (long)currentMbs;

                        if (throughput < Long.MAX_VALUE && maxThroughput < throughput)
                            maxThroughput = throughput;

                        if (reportBytes >= reportThreshold)
                        {
                            if (conntype == 0)
                            {
                                reportQuota(reportBytes, false);
                            }
                            reportBytes = 0;
                        }

                        if (lastStep >= updateStepThreshold)
                        {
                            if (isDownloadingFile)
                            {
                                if (totalBytes >= (long)length)
                                {
                                    asset.setCurrentSize(totalBytes);
                                }
                                else
                                    updateCurrentSize(totalBytes);
                            }
                            else
                            {
                                segment.setCurrentSize(totalBytes);

                                if (!abortRequested.get())
                                    processSegment((IEngVSegmentedFile)asset, segment);
                            }
                            lastStep = 0;
                        }
                        // or if no update was sent within the configured interval
                        else if (state.config.mMinimumUpdateInterval < Long.MAX_VALUE && System.currentTimeMillis() - lastCheckTime >= state.config.mMinimumUpdateInterval)
                        {
                            if (isDownloadingFile)
                            {
                                updateCurrentSize(totalBytes);
                            }
                            else
                            {
                                segment.setCurrentSize(totalBytes);

                                if (!abortRequested.get())
                                    processSegment((IEngVSegmentedFile)asset, segment);
                            }
                        }

                        if (lastCheck >= updateCheckThreshold)
                        {
                            if (downloadStop.isSet())
                            {
                                int stopAttempts = downloadStop.attempts;
                                int stopErrorCount = downloadStop.errorCount;
                                CnCLogger.Log.i("downloadItem(): Download being stopped: " + stopAttempts + " reason: " + stopErrorCount);
                                if (!isSegment)
                                    downloadStop.reset();
                                return mapKillCode(stopAttempts, stopErrorCount);
                            }
                            lastCheck = 0;
                        }
                        if (isSegment && !finished)
                        {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    else
                    {
                        owner.releaseStorageReservation(bufferSize);
                        owner.releaseCellularReservation(bufferSize);
                        if (bytes < 0)
                        {
                            CnCLogger.Log.i("c[ " + state.assetId + "] reached EOF");
                            // Hit the end of the stream
                            done = true;
                        }
                        else
                        {
                            CnCLogger.Log.e("File corrupt: End of stream not found");
                            return 8;
                        }
                    }
                }
            }
            catch (IOException e)
            {
                // A read or write error with almost no free storage is reported as a storage failure
                try
                {
                    ExternalStorageInfo externalStorageInfo = ExternalStorageInfo.getInstance();
                    externalStorageInfo.update();
                    if (externalStorageInfo.isMounted() && externalStorageInfo.getBytesFree() < 1024 * 8)
                    {
                        return 5;
                    }
                }
                catch (Exception io)
                {
                    // No access to check storage, rethrow the original error
                }
                throw e;
            }
            finally
            {
                if (reportBytes > 0 && conntype == 0)
                {
                    reportQuota(reportBytes, false);
                }
                try
                {
                    CnCLogger.Log.v("c[ " + state.assetId + "] DownloadThread: closing istream");
                    if (istream != null)
                    {
                        istream.close();
                    }
                }
                catch (SocketException se)
                {
                    // nothing to do - socket may already be closed either due to an abort or error
                }
                catch (IOException e)
                {
                    CnCLogger.Log.e("c[ " + state.assetId + "] Caught IOException while closing istream: ", e);
                }
                try
                {
                    CnCLogger.Log.v("c[ " + state.assetId + "] downloadFile(): closing ostream");
                    ostream.close();
                }
                catch (IOException e)
                {
                    CnCLogger.Log.e("c[ " + state.assetId + "] Caught IOException while closing ostream: ", e);
                }
            }

            long finalLength = downloadFile.length();
            // update completeness of the specified resource
            if (isDownloadingFile)
            {
                assetFile.setCurrentSize(finalLength);

                if (!aborted.get() && assetFile.getContentLength() <= 0)
                {
                    assetFile.setExpectedSize(finalLength);
                    assetFile.setContentLength(finalLength);
                }

                if (!aborted.get() && CommonUtil.DoubleCompare.equals(assetFile.getExpectedSize(),assetFile.getCurrentSize()))
                    assetFile.setPending(false);
            }
            else
            {
                segment.setCurrentSize(finalLength);
                if (isKey || !aborted.get() && segment.getContentLength() <= 0)
                {
                    segment.setExpectedSize(finalLength);
                    segment.setContentLength(finalLength);
                }
            }
            return aborted.get() ? 519 : 0;
        }

        synchronized private void reportQuota(final int usage, boolean force)
        {
            state.bufferSize += usage;

            // only report once every 30 seconds unless forced.
            long totalNanoTime = System.nanoTime();
            long nanoTime = totalNanoTime - state.startTime;
            long elapsedSeconds = TimeUnit.NANOSECONDS.toSeconds(nanoTime);
            if (elapsedSeconds > 30 || force)
            {
                state.startTime = System.nanoTime();
                final int quotaUsage = state.bufferSize;
                state.bufferSize = 0;

                // tell the observer how much data was used since the last report.
                final DownloaderInterfaces.DownloaderObserver observer = state.observer;
                if (observer == null)
                {
                    Log.w("Cannot send a quota update, observer removed!");
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Bundle bearerChangeBundle = new Bundle();
                        bearerChangeBundle.putInt("bearer", 2);
                        bearerChangeBundle.putInt("bearer_action", 1);
                        bearerChangeBundle.putInt("bearer_data_usage", quotaUsage);
                        Log.d("Sending cell quota update: " + quotaUsage);
                        observer.quotaUpdate(owner, bearerChangeBundle);
                    }
                }).start();
            }
        }

        private void updateCurrentSize(double currentSize)
        {
            if ((asset.getType() == 1) || (asset.getType() == 9)) {
                asset.setCurrentSize(currentSize);
                owner.postAssetUpdate(asset, this);
            }
        }

        private void markStarted()
        {
            asset.setDownloadStatus(1);
            lastCheckTime = System.currentTimeMillis();
            sendUpdate(37, asset);
        }

        private void setStatusAndNotify(int status)
        {
            // set the status being used.
            asset.setDownloadStatus(status);
            // notify the owner downloader
            notifyStatus();
        }

        private void notifyStatus(){
            lastCheckTime = System.currentTimeMillis();
            sendUpdate(2, asset);
        }

        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
            throw (T) throwable;
        }

        private String fileNameFromHeader(URLConnection conn) {
            String disposition = conn.getHeaderField("Content-Disposition");
            if (TextUtils.isEmpty(disposition)) {
                return null;
            }
            String token = "filename=";
            int index = disposition.indexOf(token);
            if (index > 0) {
                int offset = index + token.length() + 1;
                if (offset < disposition.length()) {
                    String substr = disposition.substring(offset);
                    substr = substr.trim();
                    int end = substr.indexOf('"');
                    if (end >= 0) {
                        substr = substr.substring(0, end);
                    }
                    return substr;
                }
            }
            return null;
        }

        /**
         * Verify the passed in URL is a valid {@link java.net.URI}.  If it is not, create a new URL
         * with parameters that will be a valid URI, log a warning and return the
         * newly constructed URL.
         * @param originalUrl the original URL passed in, maybe not be valid
         * @return the original url, or a new legal url
         */
        private String fixUrl(String originalUrl) {
            try {
                URL url = new URL(originalUrl);
                url.toURI();
            } catch (Exception e) {
                Log.w("Illegal URL attempting to fix: " + originalUrl);
                Uri.Builder builder = new Uri.Builder();
                String fixed = "";
                try {
                    Uri orig = Uri.parse(originalUrl);
                    String scheme = orig.getScheme();
                    String authority = orig.getAuthority();
                    String path = orig.getPath();

                    builder.scheme(scheme).authority(authority).path(path);

                    for (String key : queryParamNames(orig)) {

                        String encodedValue = orig.getQueryParameter(key);
                        String value = Uri.decode(encodedValue);
                        // This will add to the query in a encoded manner, so we get no exceptions
                        builder.appendQueryParameter(key, value);
                    }
                    fixed = builder.toString();
                } catch (Exception e1){
                    return originalUrl;
                }
                try {
                    Log.w("Fixed URL: " + fixed);
                } catch (Exception e1){
                }
                return fixed;
            }
            return originalUrl;
        }

        /**
         * Retrieve the query parameter names from a URI Object
         * @param uri URI object to read the parameter names from
         * @return Set of query parameter names
         */
        private Set<String> queryParamNames(Uri uri) {
            Set<String> keys = new HashSet<String>();
            if (uri == null) {
                return keys;
            }
            String query = uri.getQuery();
            if (query == null) {
                return keys;
            }
            String[] pairs = query.split("&");
            if (pairs == null) {
                return keys;
            }
            for (String s : pairs) {
                String[] attr = s.split("=");
                if (attr != null) {
                    keys.add(attr[0]);
                }
            }
            return keys;
        }

            /**
            * Feeds the file's segments to the download executor, limiting how many
            * are prepared at once.
            */
            private class SegmentLoader {
                private final HashSet<Integer> loadedSegments =
                    new HashSet<Integer>(DownloadSpec.Instance().getMaxPreparedThreads()*2);

                private IEngVSegmentedFile file;
                private CountDownLatch doneLatch;
                private AtomicBoolean abortFlag = new AtomicBoolean(false);
                private int fileIndex;
                // track active threads for our completeness checks.
                private final AtomicInteger activeCount = new AtomicInteger(0);
                private final AtomicInteger startedCount = new AtomicInteger(0);
                private final AtomicInteger preparingCount = new AtomicInteger(0);
                private final ReentrantLock lock = new ReentrantLock();
                private final Condition workAvailable = lock.newCondition();

            public SegmentLoader(IEngVSegmentedFile file, int index, CountDownLatch doneLatch) {
                this.file = file;
                this.file.resetSegmentErrorCount();
                this.fileIndex = index;
                this.file.initDownloadSegmentProvider();
                DownloadThread.this.finished = file.getTotalSegments() < state.config.mMaxWorkerThreads;
                this.doneLatch = doneLatch;
            }

                private boolean isRetryableStatus(int status) {
                    switch (status) {
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                            return true;
                        default:
                            return false;
                    }
                }

                public void runDownloads() {
                    CnCLogger.Log.dev( " STARTING DOWNLOAD for total segs " + this.file.getTotalSegments());
                    IEngVirtuosoFileSegment segment;
                    while ((segment = nextSegment()) != null && !abortFlag.get())
                    {
                        if (loadedSegments.contains(segment.getId())) {
                            CnCLogger.Log.dev(" Fragment already in loaded set :" + segment.getId());
                            continue;
                        }
                        CnCLogger.Log.dev( " Fragment not loaded adding " + segment.getId() + " to loaded set");

                        loadedSegments.add(segment.getId());

                        this.startedCount.incrementAndGet();

                        String name = "Segment-dwld_" + this.file.getId() + "_" + segment.getId() + "_" + this.startedCount.get();
                        CnCLogger.Log.dev( name + " loading Download runnable " + this.startedCount.get());
                        submitSegment(segment, name);
                        CnCLogger.Log.dev( name + " loaded Download runnable " + this.startedCount.get());
                    }

                    if (this.startedCount.get() == 0){
                        doneLatch.countDown();
                    }
                }

                public void submitSegment(IEngVirtuosoFileSegment segment, String name)
                {
                    try {
                        this.lock.lock();
                        while (this.preparingCount.get() >= DownloadSpec.Instance().getMaxPreparedThreads()) {

                            CnCLogger.Log.dev(name + " waiting max created = " + this.preparingCount.get() );

                            this.workAvailable.await(); // blocks till signalled
                        }
                        CnCLogger.Log.dev( name + " creating = " + this.startedCount.get());

                        this.preparingCount.incrementAndGet();
                        SegmentLoader.SegmentDownloadTask worker =
                                new SegmentLoader.SegmentDownloadTask(doneLatch, segment, file, this.startedCount.get(),
                                        new INamedRunnable.AssetDescriptor(segment.getId(), this.file.getId()),
                                        this.abortFlag, abortRequested, attempts, this.workAvailable, this.preparingCount);

                        owner.lock.lock();
                        owner.dependencies.add(new DownloadDependency(segment.getId(), 15));
                        owner.lock.unlock();

                        owner.downloadExecutor.submit(worker);

                    } catch (Exception e) {
                    } finally {
                        this.lock.unlock();
                    }
                }

            public void startDownload() {
                memory.updateTotals(state.context);
                Log.i("Download begin memory: " + memory.toString());
                attempts.set(0);
                cpuInfo.clearPeakData();
                owner.cpuMonitor.addObserver(owner);
                this.runDownloads();
            }

                /** Wraps the segment provider's threadsafe loading mechanics */
                synchronized IEngVirtuosoFileSegment nextSegment() {
                    Context context =  CommonUtil.getApplicationContext();
                    return file.getNextDownloadSegment(context, loadedSegments);
                }

                /** Downloads one segment of this file.
                 *
                 * @param segment The thread "work" unit, i.e. {@link com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment}
                 * @param abort The shared thread abort flag.
                 * @return legacy result code
                 */
                private int downloadSegment(IEngVirtuosoFileSegment segment, AtomicBoolean abort)
                {
                    return downloadFragmentWithRetries(this.file, segment, fileIndex, abort);
                }

        /**
         * Per-segment task
         */
        class SegmentDownloadTask extends NamedRunnable {
            private final CnCReentrantLock segmentLock = new CnCReentrantLock();
            final CountDownLatch doneLatch;
            final IEngVirtuosoFileSegment segment;
            final IEngVSegmentedFile file;
            final int index;
            final AtomicBoolean abortFlag;
            final String name;
            final AtomicInteger statusCode;
            final AtomicBoolean errorFlag;
            final Object monitor;
            final AtomicInteger queueSize;

            protected SegmentDownloadTask(
                    CountDownLatch latch,
                    IEngVirtuosoFileSegment segment,
                    IEngVSegmentedFile file,
                    int index,
                    INamedRunnable.AssetDescriptor desc,
                    AtomicBoolean abort,
                    AtomicBoolean errorFlag,
                    AtomicInteger status,
                    Object activeWorkersMonitor,
                    AtomicInteger queueSize) {
                super("Segment-dwld_" + desc.Parent_Id + "_" + desc.Asset_Id + "_" + index + "_" , 2, desc, null);
                this.doneLatch = latch;
                this.segment = segment;
                this.file = file;
                this.index = index;
                this.abortFlag = abort;
                this.name = Name();
                this.statusCode = status;
                this.errorFlag = errorFlag;
                this.monitor = activeWorkersMonitor;
                this.queueSize = queueSize;
            }

            public SegmentDownloadTask getSelf(){
                    return null;
            }


            @Override
            public Object Runnable() {
                return getSelf();
            }

            @Override
            public void run(){

                final int threadCount = activeCount.incrementAndGet();

                Log.v(name + " starting runnable " + "actives = " + threadCount + " current: " + index);
                Log.dev(name + " download start free runtime mem kb " + memory.getRuntimeFreeKb());

                try {

                    if (!abortFlag.get()) {
                        int format = 0;
                        do {
                            // 516: throughput drop, the segment is tried again
                            if (format == 516) {
                                Log.d("fragment download returned " + "THROUGHPUT_DROP");
                            }

                            format = downloadSegment(segment, abortFlag);
                            Log.v("fragment download returned " + "abort= " + abortFlag.get() + " mstatus: " + statusCode.get() + " fstatus: " + format);

                        } while ((format == 516)
                                && !abortFlag.get() && !abortRequested.get());

                        Log.dev(name + " download end free runtime mem kb " + memory.getRuntimeFreeKb());
                        Log.v("fragment download returned " + "abort= " + abortFlag.get() + " mstatus: " + statusCode.get() + " fstatus: " + format);

                        if (errorFlag.get()) {
                            format = abortCode;
                        }


                        // Whether we inherit or have our own abort flag we abort and notify
                        // if mstatus isa failure.
                        if (!abortFlag.get()) {

                            Log.dev(name + " Updating Download runnable status : " + format );

                            if (format != 0) { // skip success
                                final int errCount = file.getSegmentErrorCount();

                                boolean shouldRetry = false;
                                if (isRetryableStatus(format)) {
                                    shouldRetry = true;
                                }

                                // if we should retry, increment the segment error count and get the value, otherwise
                                // just set retry to equal the error count so that the subsequent check will fail
                                int retrycount = shouldRetry ? file.incrementAndGetSegmentErrorCount() : errCount;

                                // Abort on encryption segments and non-retryable codes, and on retryable codes once the error limit is passed.
                                boolean shouldAbort = segment.isEncryptionSegment() || !shouldRetry || state.retryCount < retrycount;

                                boolean doAbort = shouldAbort && statusCode.compareAndSet(0,format);

                                if (doAbort) {
                                    Log.v("Aborting Updating Download runnable " + name + " status : " + statusCode.get());
                                    if (abortFlag.compareAndSet(false, true)) {
                                        Log.d("Aborting Updating Download runnable status : " + name);
                                    }
                                    file.setStatusCode(segment.getLastStatusCode());
                                }
                            }
                        }
                    } else {
                        Log.v("Skipping download on abort");
                    }

                } catch (Exception e) {

                    Log.e("exception on fragment ", e);


                } finally {

                    owner.lock.lock();
                    owner.dependencies.remove(new DownloadDependency(segment.getId(), 15));
                    owner.lock.unlock();
                    this.queueSize.decrementAndGet();

                    if (CnCLogger.Log.isLevel(CommonUtil.CnCLogLevel.VERBOSE)) {
                        int workers = activeCount.get();
                        Log.v("finally for " + name + " active workers @ " + (workers-1));
                    }

                    Log.dev("worker finished with abort " + abortFlag.get() + " mstatus: (" +  statusCode.get() + ") " +  CommonUtil.FileDownloadCompletion.FriendlyReason(statusCode.get()));

                    // Let another worker take our place
                    // if there is one waiting any workers waiting for access.
                    lock.lock();
                    try
                    {
                        workAvailable.signalAll();

                    } finally {
                        lock.unlock();
                    }

                    int nActive = activeCount.decrementAndGet();
                    if (nActive <= 0)
                    {
                        int nQueue = this.queueSize.get();
                        Log.dev("ACTIVE WORKERS COMPLETE, queue size: " + nQueue);
                        if (nQueue <= 0) {

                            Log.dev("Signalling complete from " + name);
                            doneLatch.countDown();
                        }
                    }
                }
            }

        }// segment download workers

        } // segment loader
    }

    private static class KeyDerivation {

        protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

        protected static byte[] encryptWithKey(final KeyParams keyParams, final byte[] valueToEncrypt) throws Exception {
            byte[] derivedKeyBytes = pbkdf2(keyParams.seed.toCharArray(), keyParams.salt);
            return aesEncrypt(derivedKeyBytes, valueToEncrypt);
        }


        protected static KeyParams loadKeyParams(Context c, final String authority) {
            KeyParams keyParams = new KeyParams();
            RegistryInstance registry = new RegistryInstance(c.getContentResolver(), authority);
            keyParams.seed = readSeed(registry);
            keyParams.salt = readSalt(registry);
            return keyParams;
        }

        @SuppressWarnings("SameParameterValue")
        private static String readSeed(final RegistryInstance registry) {
            final String seed = registry.get("simpleWidgetLineLength");
            if (TextUtils.isEmpty(seed)) {
                throw new RuntimeException("Invalid Seed");
            }
            return seed;
        }


        @SuppressWarnings("SameParameterValue")
        private static byte[] readSalt(final RegistryInstance registry) {
            final String enc = registry.get("simpleWidgetTextLength");
            if (TextUtils.isEmpty(enc)) {
                throw new RuntimeException("Invalid Salt");
            }
            return Base64.decode(enc, Base64.NO_PADDING);
        }

        @SuppressWarnings("SameParameterValue")
        private static byte[] pbkdf2(final char[] chars, final byte[] salt) throws Exception {
            final int iterations = 1000;
            final int keyLength = salt.length * 8;
            final PBEKeySpec keySpec = new PBEKeySpec(chars, salt, iterations, keyLength);
            final SecretKeyFactory keyFactory = getKeyFactory();
            try {
                return keyFactory.generateSecret(keySpec).getEncoded();

            } catch (InvalidKeySpecException e) {
                CnCLogger.Log.e("InvalidKeySpecException: " + e.getMessage());
                throw e;
            }
        }


        // Falls back through the available PBE algorithms until one is supported
        private static SecretKeyFactory getKeyFactory() throws Exception {
            SecretKeyFactory keyFactory = null;
            try {
                keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                CnCLogger.Log.v("PBKDF2WithHmacSHA1");

            } catch (NoSuchAlgorithmException e) {

            }
            if (keyFactory == null) {
                try {
                    keyFactory = SecretKeyFactory.getInstance("PBEWITHHMACSHA1");
                    CnCLogger.Log.v("PBEWITHHMACSHA1");

                } catch (NoSuchAlgorithmException e) {

                }
            }
            if (keyFactory == null) {
                try {
                    keyFactory = SecretKeyFactory.getInstance("PBEWITHHMACSHA");
                    CnCLogger.Log.v("PBEWITHHMACSHA");

                } catch (NoSuchAlgorithmException e) {
                    CnCLogger.Log.e("Exhausted algorithm attempts");
                    throw e;
                }
            }
            return keyFactory;
        }


        private static byte[] aesEncrypt(final byte[] keyBytes, final byte[] valueToBeEncrypted) throws Exception {
            final SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(valueToBeEncrypted);
        }

        private static class KeyParams {
            String seed;

            byte[] salt;
        }
    }

	/**
	 * Resubmits a rejected dependant task's runnable to the given executor while holding the lock.
	 */
	static class ResubmitTask implements Runnable {
		private final Runnable task;
		private final ThreadPoolExecutor executor;
		private final CnCReentrantLock taskLock;

		ResubmitTask(Runnable task, ThreadPoolExecutor executor, CnCReentrantLock taskLock) {
			this.task = task;
			this.executor = executor;
			this.taskLock = taskLock;
		}

		@Override
		public void run() {
			if (task instanceof CnCDependancyExecutor.DependantTask) {
				try {
					taskLock.lock();
					DownloadProgressRunnable runnable = (DownloadProgressRunnable) ((CnCDependancyExecutor.DependantTask) task)
							.Runnable();
					runnable.setHookReady(true);
					executor.submit(runnable);
				} finally {
					taskLock.unlock();
				}
			}
		}
	}
    private boolean stopped = false;
    int downloadCount = 0;


    static class ThroughputMeter implements DownloaderInterfaces.IThroughput {

        private double totalBytes = 0;
        private long elapsedMs = 0;
        private long lastTime = 0;
        private long timeWindowMs = Long.MAX_VALUE;

        ThroughputMeter() {}

        ThroughputMeter(long timeWindowMs) {
            this.timeWindowMs = timeWindowMs;
        }

        public void markStart() {
            lastTime = new Date().getTime();
        }

        public void addBytes(long bytes) {
            synchronized (this) {
                long now = new Date().getTime();
                if (elapsedMs >= timeWindowMs) {
                    totalBytes = 0;
                    elapsedMs = 0;
                } else {
                    elapsedMs += (now - lastTime);
                    totalBytes += bytes;
                }
                lastTime = now;
            }
        }

        @Override
        public double mbs() {
            long elapsedSeconds = (elapsedMs / 1000);
            return (elapsedMs > 0) ? totalBytes / (1024 * 128 * ((double) elapsedSeconds)) : 0;
        }

        public void reset() {
            elapsedMs = 0;
            totalBytes = 0;
        }
    }

    public static final class StopReason {
        public static final int NONE = 0;
        public static final int BLOCKED = 1;
        public static final int PRIORITY_CHANGE = 2;
        public static final int FILE_REMOVED = 3;
        public static final int FILE_EXPIRED = 4;
    }

    /**
     * Holds the state of one download operation and gives the dependencies
     * that its message type has to wait for.
     */
    static final class DownloadItemState {
        final int what;
        final IEngVSegmentedFile file;
        final IEngVAsset asset;
        final IEngVirtuosoFileSegment segment;
        int arg;
        final DownloadThread thread;
        final DownloaderImpl owner;

        DownloadItemState(int what, IEngVAsset asset, int arg, DownloadThread t, DownloaderImpl owner) {
            this(what, asset, null, arg, t, owner);
        }

        DownloadItemState(int what, IEngVSegmentedFile file, IEngVirtuosoFileSegment segment, DownloadThread t, DownloaderImpl owner) {
            this(what, file, segment, -1, t, owner);
        }

        DownloadItemState(int what, IEngVAsset asset, IEngVirtuosoFileSegment segment, int arg, DownloadThread t, DownloaderImpl owner) {
            this.what = what;
            // type 4 assets are segmented files
            this.file = asset.getType() == 4 ? (IEngVSegmentedFile) asset : null;
            this.asset = asset;
            this.segment = segment;
            this.arg = arg;
            this.thread = t;
            this.owner = owner;
        }

        DownloadDependency[] initialMessages() {
            DownloadDependency dep = new DownloadDependency(segment == null ? asset.getId() : segment.getId(), what);
            return messagesFor(dep);
        }

        DownloadDependency[] messagesFor(DownloadDependency dep) {
            switch (dep.messageType) {
                case -1:
                case 0:
                    return new DownloadDependency[0];
                case 7:
                    return new DownloadDependency[0];
                case 8:
                    return new DownloadDependency[0];
                case 9:
                    return new DownloadDependency[]{
                            new DownloadDependency(dep.assetId,  8),
                    };
                case 10:
                    return new DownloadDependency[0];
                case 20:
                    return new DownloadDependency[] {
                            new DownloadDependency(dep.assetId,  8),
                            new DownloadDependency(dep.assetId,  9),
                            new DownloadDependency(dep.assetId,  10),
                    		new DownloadDependency(dep.assetId,  7),
                    		new DownloadDependency(dep.assetId,  15),
                    		new DownloadDependency(dep.assetId,  30)
                    };
                case 30:
                    return new DownloadDependency[] {
                             new DownloadDependency(dep.assetId,  8),
                    		 new DownloadDependency(dep.assetId,  9),
                    		 new DownloadDependency(dep.assetId,  10),
                    		 new DownloadDependency(dep.assetId,  7),
                    		 new DownloadDependency(dep.assetId,  15)
                    };
				default:
                    throw new IllegalArgumentException("Not  A DownloadMessage Type");
            }
        }
    }

    /**
     * Executor hook that tracks the submitted and retrying download tasks and holds back
     * each task until the tasks it depends on have finished.
     */
    private static class DependancyHook implements CnCThreadPoolExecutor.Hook {
        private List<DownloadDependency> dependencies;
        private List<DownloadDependency> retries;
        private CnCReentrantLock lock;
        private CnCReentrantLock.AwaitableCondition  condition;
        private boolean stopping = false;
        private CnCThreadPoolExecutor executor;
        private OrderedBlockingDeque<DownloadProgressRunnable> queue;

        public DependancyHook(CnCReentrantLock lock, List<DownloadDependency> dependencies, List<DownloadDependency> retries,
                              CnCReentrantLock.AwaitableCondition condition, CnCThreadPoolExecutor executor, OrderedBlockingDeque<DownloadProgressRunnable> queue) {
            this.lock = lock;
            this.dependencies = dependencies;
            this.retries = retries;
            this.condition = condition;
            this.executor = executor;
            this.queue = queue;
        }
        
        public void shutdown(){
        	stopping = true;
        }
        
        public void releaseExecutor(){
        	this.executor = null;
        	this.queue = null;
        }

        @Override
        public void onStartRun(Runnable r, Thread t) {
            if (r instanceof INamedRunnable) {
                CnCLogger.Log.dev(logPrefix() + "Starting Run for " + ((INamedRunnable)r).Name() + " thread : " + t.getName());
            }
        }

        @Override
        public boolean onEndRun(Runnable r, Throwable t) {
            if (r instanceof INamedRunnable) {
                CnCLogger.Log.dev(logPrefix() + "Ending Run for " + ((INamedRunnable)r).Name());
            }
            return false;
        }

        @Override
        public boolean allowExecution(Runnable r) {
            // blocks the runnable until the dependencies of its task identifier are complete
            String prefix = logPrefix();
            if (r instanceof CnCDependancyExecutor.DependantTask){
                boolean allow = true;
                try {
                    lock.lock();
                    CnCDependancyExecutor.DependantTask t = (CnCDependancyExecutor.DependantTask)r;
                    DownloadProgressRunnable runnable =  (DownloadProgressRunnable) t.Runnable();
                    CnCLogger.Log.dev(prefix +" - Permit Execution request for " + runnable);
                    CnCLogger.Log.dev(prefix + " - Permit Execution dependencies list :  " + dependencies);
					CnCLogger.Log.dev(prefix + "awaiting dependancyCondition");
                    condition.awaitUntil(runnable.TaskIdentifier());
					CnCLogger.Log.dev(prefix + "dependancyCondition okay");

                } catch (InterruptedException e) {
                	if (!stopping){
	                    CnCLogger.Log.e(prefix + " Permit Execution request interrupted .");
	                    e.printStackTrace();
	                    allow = false;
                	} else {
                		CnCLogger.Log.v(prefix + " Permit execution request interrupted for shutdown");
                	}
                } finally {
                    lock.unlock();
                }
                CnCLogger.Log.dev(prefix + " Permit Execution request okay = " + allow);
                return allow;
            } else {
                return true;
            }
        }

        @Override
        public void onBeforeExecute(Thread t, Runnable r) {
            if (r instanceof CnCDependancyExecutor.DependantTask){
                CnCDependancyExecutor.DependantTask task = (CnCDependancyExecutor.DependantTask)r;
                CnCLogger.Log.dev(logPrefix() + "Starting Execution for "
                        + task.TaskIdentifier() + " named: " + ((INamedRunnable)((CnCDependancyExecutor.DependantTask) r).Runnable()).Name()
                        + " in thread : " + t.getName());
            }
        }

        @Override
        public void onAfterExecute(Runnable r, Throwable t) {
            if (r instanceof CnCDependancyExecutor.DependantTask){
                try {
                    lock.lock();
                    CnCDependancyExecutor.DependantTask task = (CnCDependancyExecutor.DependantTask)r;
                    Runnable runner = task.Runnable();
                    if (runner instanceof  DownloadProgressRunnable){
                        DownloadProgressRunnable dpr = (DownloadProgressRunnable) runner;
                        if (dpr.request.file != null) {
                            CnCLogger.Log.dev(logPrefix() + "Ending Execution  for "
                                    + dpr.TaskIdentifier() +  " named: " + dpr.Name()
                                    + " of type " + DownloaderImpl.messageTypeName(dpr.messageType));
                            int killIndex = dependencies.indexOf(dpr.TaskIdentifier());
                            if (killIndex >= 0) {
                                dependencies.remove(killIndex);
                                CnCLogger.Log.dev(logPrefix() + " Removed " + dpr.TaskIdentifier() +" from dependency list.");
                            }
                            else {
                                CnCLogger.Log.w(logPrefix() + " could NOT remove " + dpr.TaskIdentifier() +" from dependency list index less than 0.");
                            }
                            if (dpr.messageType == 9 && dpr.request.segment != null && dpr.request.thread != null) {
                                CnCLogger.Log.dev(logPrefix() + "onEndRun Unregistering  " + dpr.request.segment.getId() + " from loaded set");
                                // check for segment complete length
                                if (!isSegmentComplete(dpr.request.segment)) {
                                    CnCLogger.Log.e(logPrefix() + "onEndRun of  SEGMENT_COMPLETE " + dpr.request.segment.getId() + " is not  correct size");
                                }
                            }
                            CnCLogger.Log.dev(logPrefix() + " onAfterExecute Removing tracker of  " + dpr.Name());
                            CnCLogger.Log.dev(logPrefix() + "onAfterExecute Tracking Progress Runnables  " + dependencies.size());
                        }
                        CnCLogger.Log.dev(logPrefix() + "onAfterExecute Signalling conditions for continue");
                        condition.signalAwaitableConditon();
                    }
                } finally {
                    lock.unlock();
                }
            }
        }

        private boolean isSegmentComplete(IEngVirtuosoFileSegment segment) {

            double length = segment.getContentLength();
            double size = segment.getCurrentSize();
            if (!CommonUtil.DoubleCompare.equals(size, length)) {
                CnCLogger.Log.w("Current size does not match content length: current size: " + size + ", content length: " + length);
                return false;
            }
            return true;
        }

        private boolean replaceSubmission(final DownloadProgressRunnable newRunnable, final DownloadDependency dependency){
            try {
                lock.lock();
                return queue.replace(newRunnable, new Filter() {

                    @Override
                    public Object apply(Object o) {
                        return replaceIfMatch((Runnable) o);
                    }

                    public Runnable replaceIfMatch(Runnable original) {
                        if (((IDependancyRunnable) original).TaskIdentifier().equals(dependency)){
                            return executor.createReplacementTask((FutureTask) original, newRunnable);
                        } else {
                            return null;
                        }
                    }
                });
            } finally {
                lock.unlock();
            }
        }

        private String logPrefix(){
            return " ThreadId: (" + Thread.currentThread().getId() + ") ";
        }


        @Override
        public boolean shouldSubmit(Runnable r) {
            String prefix = logPrefix();
            try {
                lock.lock();
                if (r instanceof DownloadProgressRunnable){
                    DownloadProgressRunnable runnable = (DownloadProgressRunnable) r;
                    if (runnable.request.file != null) {
                        boolean allowSubmit = true;
                        if (dependencies.contains(runnable.TaskIdentifier())) {
                            // already queued, so either drop or replace
                            allowSubmit = !replaceSubmission(runnable, (DownloadDependency)runnable.TaskIdentifier());
                            CnCLogger.Log.dev(prefix +"NOT Storing submission of " + runnable.Name() +" one already submitted for processing. Tried replace with result " + (!allowSubmit));
                        } else if (retries.contains(runnable.TaskIdentifier())){
                            // one currently awaiting retry
                            if (runnable.isHookReady()){
                                CnCLogger.Log.dev(prefix +" Storing submission of Retry : " + runnable.Name());
                                retries.remove(runnable.TaskIdentifier());
                            } else {
                                // not the retry itself, dropped as one is already waiting
                                CnCLogger.Log.dev(prefix +"NOT Storing submission of " + runnable.Name() +" one already awaiting retry.");
                                allowSubmit = false;
                            }
                                                    
                        } else if (((DownloadDependency)runnable.TaskIdentifier()).isReplaceable() && dependencies.contains(((DownloadDependency)runnable.TaskIdentifier()).toReplaceable())) {
                            // a task already submitted can be upgraded to this one, so try to replace it
                            allowSubmit = !replaceSubmission(runnable, ((DownloadDependency)runnable.TaskIdentifier()).toReplaceable());
                            CnCLogger.Log.dev(prefix +"NOT Storing submission of " + runnable.Name() +" upgrading already submitted task for processing. Tried replace with result " + (!allowSubmit));
                        } else {
                            CnCLogger.Log.dev(prefix +" Storing submission of : " + runnable.Name());
                        }

                        if (allowSubmit){
                            dependencies.add(new DownloadDependency((DownloadDependency)runnable.TaskIdentifier()));
                        }
                        return allowSubmit;
                    }
                }
            } finally {
                lock.unlock();
            }
            // allow submission of other runnables as they do not affect the ordering of our calls.
            return true;
        }

        @Override
        public void onSubmitted(Runnable r, Future<?> future) {
            if (r instanceof INamedRunnable) {
                CnCLogger.Log.dev(logPrefix() + "Submitted " + ((INamedRunnable)r).Name() + " for Execution");
            }
        }
    }

	static class DownloadDependency {
        
		DownloadDependency(DownloadDependency d)
		{
			this(d.assetId, d.messageType);
		}
		DownloadDependency(int id,int messageType) {
			assetId=id;
			this.messageType = messageType;
		}
		public final int assetId;
		public final int messageType;

		@Override
		public boolean equals(Object o) {
			
			if (this == o) {
	            return true;
	        }
			
	        if (o == null) {
	            return false;
	        }
	        
	        if ((o instanceof DownloadDependency)
	        		&& assetId == ((DownloadDependency)o).assetId
	        		&& messageType == ((DownloadDependency)o).messageType) {
	        	return true;
	        }
	        
	        return false;
			
		}
		
		/**
		 * Whether this task has to be checked against other tasks before it may run
		 */
		public boolean isRunnable() {
			boolean result = true;
			switch(messageType) {
				case -1:
				case 0:
				case 7:
				case 8:
				case 10:
					    result = false;
			  	    break;
			  	default:
			  		break;
			}
			return result;
		}
		
		/**
		 * This means this task has a dependancy with the supplied task
		 * @param candidate
		 * @return
		 */
		public boolean conflictsWith(DownloadDependency candidate) {
			switch(messageType) {
		     	case 20:
		     		// asset completion waits for progress, update, tick and sanity check tasks
		     		return candidate.messageType == 8
		     				|| candidate.messageType == 9
		     				|| candidate.messageType == 10
		     				|| candidate.messageType == 7
		     				|| candidate.messageType == 30;
		     	case 30:
		     		// sanity check waits for progress, update and tick tasks
		     		return candidate.messageType == 8
		     				|| candidate.messageType == 9
		     				|| candidate.messageType == 10
		     				|| candidate.messageType == 7;
		     	case -1:
		     	case 0:
		     	case 7:
		     	case 8:
		     	case 10:
		     		return false;
		     	case 9:
		     		// segment progress waits for a segment update of the same asset
		     		return candidate.messageType == 8 && candidate.assetId == this.assetId;
		     	default:
		     		throw new IllegalArgumentException("Not  A DownloadMessage Type");
			 }
		}
		
		/**
		 * Can this update be replaced by a future message.
		 * @return true if replacable
		 */
		public boolean isReplaceable() {
			return messageType == 9;
		}
		
		/**
		 * Turn this object into a replacable identifier
		 * @return
		 */
		public DownloadDependency toReplaceable() {
			
			switch (messageType) {
			case 9:
				return new DownloadDependency(assetId, 8);
			default:
				throw new IllegalArgumentException("Not a valid replacable identifier: " + messageType);				
			}
		}
		
		@Override
		public String toString() {
			return "_id : " + assetId + ", Priority : " + messageType;
		}
		
		@Override
		public int hashCode() {           
            final int prime = 31;
            int result = 17;
            result = prime * result + assetId;
            result = prime * result + messageType;
            result =  result * prime + super.hashCode();
            return result;
        }
		
	}
	

	
	
    /**
     * The Class DownloadProgressRunnable updates the state of the session with any messages received from the
     * downloader threads. Consumes values from the message object it is constructed with.
     */
    static class DownloadProgressRunnable extends CnCDependancyExecutor.DependantRunnable implements RunnableHook.Hookable {
    	
    	/** The message type. */
		final int messageType;
    	
    	/** The request data carried by the message */
    	final DownloadItemState request;
    	
    	/** The state of the download */
    	private final DownloadState downloadState;
    	
    	private RunnableHook runHook;

		@Override
		public Object Runnable() {
			return asTask();
		}

    	
    	/** The name of this object */
    	private final String name;

		@SuppressWarnings("rawtypes")
		Result result;
		
		

		@SuppressWarnings("unchecked")
		public <T> Result<T> getResult() {
			return result;
		}

		/**
		 * Used for scheduling sequence, since the dependancy check order needs to be confirmed before onHook is called
		 */
		private boolean hookReady = false;
		
		/**
		 * Descriptor of the asset this task works on
		 */
		private final INamedRunnable.AssetDescriptor assetDescriptor;
		/**
		 * Create a download work object.
		 * @param msg bundles the data held in the download state.
		 * @param assetDescriptor the asset this work belongs to
		 * @param completionHandler notified when the task completes
		 */
		public DownloadProgressRunnable(Message msg,INamedRunnable.AssetDescriptor assetDescriptor, CnCDependancyExecutor.ITaskExecutionCompleteHandler completionHandler){
			super(msg.what, completionHandler, new DownloadDependency(assetDescriptor.Asset_Id,msg.what),((DownloadItemState)msg.obj).initialMessages());

			this.assetDescriptor = assetDescriptor;
			String workName =  	"update_" + assetDescriptor.Asset_Id
				+ "_" + assetDescriptor.Parent_Id 
				+ "_" + msg.what 
				+ "_" + messageTypeName(msg.what)
				;
			this.name = workName;
			CnCLogger.Log.dev( "Created  : DownloadMessage: " + Name() + "with _id " + String.valueOf(TaskIdentifier()));
			 
			this.messageType = msg.what;
			this.request = (DownloadItemState)msg.obj;
			downloadState = request.owner.state;
		}

		/**
		 * Marks whether the dependency check for this task has been passed
		 * @param status
		 */
		public void setHookReady(boolean status) {
			this.hookReady = status;
		}
		
		
		/**
		 * Confirm dependency is complete so that the monitor can signal to the threadpool it is OK to run or stop
		 * @return
		 */
		public boolean isHookReady() {
			return this.hookReady;
		}
		

		
		
			
		@Override
		public String toString() {
			return "{"		
					+ " super={ " + super.toString() + " },"					
					+ "\r\n"
					+ "DownloadProgressRunnable={"
					+ ", name='" + name + '\'' 
					+ ", assetDescriptor=" + assetDescriptor
					+ "}"
					+ "}"; 
		}

		/**
		 * Set the hook notified when this task starts and ends
		 * @param r
		 */
		@Override
		public void setRunnableHook(RunnableHook r) {
			runHook = r;
		}

		
		@Override
		public String Name() {
			return name;
		}


		@Override
		public INamedRunnable.AssetDescriptor AssetDescriptor() {
			return assetDescriptor;
		}


		public DownloadProgressRunnable asTask() {
			return this;
		}


		@Override
		public boolean requiresHook() {
			return true;
		}


		@Override
		public void run() {
			
			Throwable error =null;
			
			try {
				
				
				if (runHook != null) {
					runHook.onStartRun(this, Thread.currentThread());
				}
				
				CnCLogger.Log.dev("DownloadMessage: " + Name());
				
				// only the sanity check and asset completion run while flushing
				if (downloadState.flushing && messageType != 30 
						&& messageType != 20
						) {
					CnCLogger.Log.dev("DownloadMessage: " + Name() + " not running because of flush :" + downloadState.flushing 
							+ " and Message: " + messageTypeName(messageType));
					
					result = new Result<>((DownloadDependency) TaskIdentifier(),-1);
					return;
				}
				
				
				CnCLogger.Log.dev("DownloadMessage: " + Name() + " Starting " + messageTypeName(messageType));

				switch (messageType) {
				case 10:

					long elapsedTime = System.currentTimeMillis() - request.thread.lastCheckTime;

					if (elapsedTime >= downloadState.config.mMinimumUpdateInterval) result = new Result<>((DownloadDependency) TaskIdentifier(),handleTimedUpdate());
					else result = new Result<>((DownloadDependency) TaskIdentifier(),false);
					
					break;
				case 7:
					
					result = new Result<>((DownloadDependency) TaskIdentifier(),handleEngineTick());
		
					break;
				case 9:
					result = new Result<>((DownloadDependency) TaskIdentifier(),handleSegmentProgress());
					break;
				case 8:
					result = new Result<>((DownloadDependency) TaskIdentifier(),handleSegmentUpdate());
					break;
					
				case 30:
					result = new Result<>((DownloadDependency) TaskIdentifier(),runSanityCheck());
					break;
				case 20:
					result = new Result<>((DownloadDependency) TaskIdentifier(),completeAsset());
					break;
					
				default:
					result = new Result<>((DownloadDependency) TaskIdentifier(),-1);
					CnCLogger.Log.e("UNHANDLED DOWNLOAD MESSAGE " + request);
					break;

				}
				
				

				CnCLogger.Log.dev("DownloadMessage: " + Name() + " completed " + messageTypeName(messageType));
			}
			catch (Throwable e) {
				error = e;
			} finally {
				if (runHook != null) {
					if (runHook.onEndRun(this, error)) {
						error = null;
					}
				}
				//clear hook incase this runnable can be reused
				runHook = null;
				if (error != null) {
					if (result != null) {
					 result.error = error;
					}
				}
			}
			
		}

		private boolean handleSegmentProgress() {
			
			boolean onSegmentsComplete = false;

			int totalSegments = request.file.getTotalSegments();
			int totalSegmentsComplete = Math.min(request.file.getTotalSegmentsComplete(), totalSegments);

			request.segment.saveOnCompleteMessage(CommonUtil.getApplicationContext());

			int threadLimit = downloadState.config.getThreadLimit();
			if (threadLimit > 0 && totalSegmentsComplete % threadLimit == 0) {

				Bundle bundle = new Bundle();
				IEngVSegmentedFile segFile = request.file;
				if (segFile != null) {
					bundle.putInt("virtuoso_file_id",segFile.getId());
					bundle.putInt("virtuoso_file_status",segFile.getDownloadStatus());
					bundle.putDouble("virtuoso_file_expected",segFile.getExpectedSize());
					bundle.putDouble("virtuoso_file_current",segFile.getCurrentSize());
					bundle.putInt("virtuoso_file_count",segFile.getTotalSegmentsComplete());
				}

				onSegmentsComplete = true;
				sendFileProgress(request.file, true);
				downloadState.observer.segmentsComplete(request.owner, bundle);

			}

			// report progress updates (if enabled)
			int percentUpdate = (totalSegments / 100) * downloadState.config.mMinimumUpdateIntervalPercent;
			if (downloadState.config.mMinimumUpdateIntervalPercent < 100 && (percentUpdate > 0 && totalSegmentsComplete % percentUpdate == 0)) {

				int segPercent = (int) (100 * request.file.getFractionComplete());

				if (segPercent - request.thread.bufferLevel >= downloadState.config.mMinimumUpdateIntervalPercent) {

					request.thread.bufferLevel = segPercent;

					handleTimedUpdate();
					onSegmentsComplete = true;

				}

			}
			//all other callbacks handled if onSegmentsComplete == true
			if (!onSegmentsComplete) {
				sendFileProgress(request.file, true);
			}
			return true;
		}

		private boolean handleSegmentUpdate() {
			
			request.file.downloaderUpdateSegment(CommonUtil.getApplicationContext(),request.segment);
			sendFileProgress(request.file, true);
				
			return true;
		}

		/**
		 * This method is in effect a logging job it persists state and reports segment status. Nothing fundamental occurs here.
		 * @return always true
		 */
		private boolean handleTimedUpdate() {
		
			request.thread.lastCheckTime = System.currentTimeMillis();

			request.file.downloaderUpdateSegment(CommonUtil.getApplicationContext(),request.segment);		
			sendFileProgress(request.file, request.thread.paused);
			
			return true;
		}
		
		/**
		 * Forwards the periodic tick to the download thread.
		 */
		private boolean handleEngineTick() {
			request.thread.notifyStatus();
			return true;
		}

		/**
		 * Do additional sanity checks for new content that has downloaded.
		 * @return the completion reason
		 */
		private int runSanityCheck(){
			
			CnCLogger.Log.d("++ doNewAssetSanityCheck");
			int completionReason = request.arg;
			if (completionReason == 0 && request.owner.getFeatureFlags() == 0) {
                SanityChecker sc = new SanityChecker(request.asset,downloadState);
                boolean canContinue = true;

                if (!sc.checkCount(downloadState.retryCount)) {
                    CnCLogger.Log.w("Error manifest incomplete");
                    canContinue=false;
                }
                else if (!sc.validateContentLengths(downloadState.retryCount)) {
                    canContinue=false;
                    CnCLogger.Log.w("Error invalid content length");
                }

                if (canContinue) {
                    CnCLogger.Log.d(" doNewAssetSanityCheck passed");
                    if (request.asset.getType() == 4) {
                        double finalSize = sc.finalSize();
                        ((IEngVSegmentedFile)request.asset).setValidatedFinalSize(finalSize);
                    }
                }
                else {
                    CnCLogger.Log.d(" doNewAssetSanityCheck failed handling invalid content");
                    completionReason = sc.handleInvalidContent(request.thread.progress.count);
                }



                if (completionReason == 0) {
                    if (request.asset.getType() == 4) {
                        IEngVSegmentedFile file = (IEngVSegmentedFile)request.asset;
                        //Remove any segment errors
                        if (file.getSegmentErrorCount() > 0) {
                            CnCLogger.Log.d(" doNewAssetSanityCheck has errored segments - removing them...");
                            int removed = sc.removeIncompleteFragments(request.thread.progress.count);
                            CnCLogger.Log.w("Removed incomplete Segments : " + removed);
                        }
    
                        // fetch licenses if needed
                        CnCLogger.Log.d("fetching licenses if needed");
                        boolean isProtected = file.isContentProtected();
                        boolean isSupportedType = file.contentProtectionTypeIsSupported();
                        boolean hasLicenses = file.hasLicenses(downloadState.context);
    
                        if(isProtected && isSupportedType && !hasLicenses) {
                            if (!file.fetchLicenses(downloadState.context))
                                CnCLogger.Log.w("fetch failed for protected content. supported Protection: " + file.contentProtectionTypeIsSupported());
                            else
                                CnCLogger.Log.d("Licenses Fetched");
                        } else {
                            CnCLogger.Log.d("Not fetching licenses protected: " + isProtected + ", supportedProtection:" + isSupportedType + ", hasLicenses:" + hasLicenses);
                        }
                    }
                }
            }

			CnCLogger.Log.d("-- doNewAssetSanityCheck passed");
			return completionReason;
		}

		/**
		 * Update state for the completed asset and request the next download.
		 * @return true
		 */
		private boolean  completeAsset() {

            CnCLogger.Log.dev("c[ " + downloadState.assetId + "] ++ doNewAssetComplete");
            synchronized (request.thread.killLock) {
            	try {
                    try {
                        if (request.asset.getType() == 4 || request.asset.getType() == 1 || request.asset.getType() == 9) {
                            CnCLogger.Log.dev("c[ " + downloadState.assetId + "]  doNewAssetComplete handle completion");
                            request.thread.handleFileCompletion(request.arg, request.asset);
                        } else
                            CnCLogger.Log.e("c[ " + downloadState.assetId + "] doAssetComplete invalid contentType[" + request.asset.getType() + "] completion reason -> " + request.arg);

                        CnCLogger.Log.dev("c[ " + downloadState.assetId + "]  doNewAssetComplete handle kill");
                        request.thread.handleKillCodes(request.arg, request.owner);
                    } catch (Exception e) {
                        CnCLogger.Log.e("c[ " + downloadState.assetId + "] Uncaught exception in Download Completion: ", e);
                    }
                }
                finally
                {
                    request.owner.downloadThread.compareAndSet(request.thread, null);
                    if (request.file != null) {
                        request.file.finalizeDownloadSegmentProvider();
                    }
                    CnCLogger.Log.dev("c[ " + downloadState.assetId + "]  doNewAssetComplete requesting next");
					request.thread.finishRequest();
                }
            }

            CnCLogger.Log.dev("c[ " + downloadState.assetId + "] -- doNewAssetComplete");

			return true;
		}
		
		private void sendFileProgress(IEngVSegmentedFile segFile,boolean persistedUpdate) {
            Bundle bundle = new Bundle();
            //pop item into the bundle
            bundle.putParcelable("virtuoso_file",segFile);
            downloadState.observer.hlsProgressUpdate(request.owner, bundle, persistedUpdate);
        }




		public static class Result<T> {



			DownloadDependency identifier;

			T value;

			Throwable error;
			
			Result(DownloadDependency identifier,T result) {
				this.identifier = identifier;
				value = result;
			}

			public DownloadDependency identifier() {
				return identifier;
			}

			public T result() {
				return value;
			}

			public Throwable throwable() {
				return error;
			}

		}

	}

	private static class SecondaryDownloadControl implements IDownloaderControl {

		private final DownloaderInterfaces.SecondaryDownloaderObserver secondaryObserver;
		private final DownloaderInterfaces.IDownloader downloader;
		private VirtuosoEngineStatus status;
		private final CountDownLatch latch;

		public SecondaryDownloadControl(CountDownLatch latch, DownloaderInterfaces.SecondaryDownloaderObserver secondaryObserver, DownloaderInterfaces.IDownloader downloader) {
			this.secondaryObserver = secondaryObserver;
			this.downloader = downloader;
			status = new VirtuosoEngineStatus();
			this.latch = latch;
			status.setStatus(0);
		}

		@Override
		public void requestPermissionChecks() {

		}

		@Override
		public void removeHandlerPermissionCheck() {

		}

		@Override
		public VirtuosoEngineStatus getStatus() {
			return status;
		}

		@Override
		public void setStatus(int aNewStatus, Bundle aExtras) {
			status.setStatus(aNewStatus);
			status.setExtras(aExtras);
			//create a duplicate to guard against later set calls changing content of previous updates
			VirtuosoEngineStatus statusUpdate = new VirtuosoEngineStatus();
			statusUpdate.setExtras(aExtras);
			statusUpdate.setStatus(aNewStatus);

			Bundle result = new Bundle();
			result.putInt("download_update_type",0);
			result.putParcelable("download_update_data",statusUpdate);
			secondaryObserver.downloadUpdate(downloader,0,result);
			if (latch != null) {
				latch.countDown();
			}
		}

		@Override
		public void setIdleNoStopNotification() {
			setStatus(1,null);
		}

		@Override
		public void reportErrorStatus(Bundle aExtras) {
			setStatus(5,aExtras);
		}

		@Override
		public void InternalResume() {

		}

		@Override
		public void requestNextMessage() {

		}
	}

	private static class DownloadObserver implements DownloaderInterfaces.DownloaderObserver {

		private final DownloaderInterfaces.SecondaryDownloaderObserver secondaryObserver;
		private final RetryState progressState;
		private final DownloadStop stopFlag;
		public DownloadObserver(DownloaderInterfaces.SecondaryDownloaderObserver secondaryObserver) {

			this.secondaryObserver = secondaryObserver;
			this.progressState = new RetryState();
			this.stopFlag = new DownloadStop();
		}



		public RetryState getProgressState() {

			return progressState;
		}

		public DownloadStop getStopFlag() {
			return stopFlag;
		}

		@Override
		public void downloadUpdate(DownloaderInterfaces.IDownloader downloader, int downloadUpdateType, Parcelable downloadUpdateData) {
			CnCLogger.Log.d("secondary download update " + downloadUpdateType );
			//we can reuse the type constants from the main engine reporting
			secondaryObserver.downloadUpdate(downloader,downloadUpdateType,downloadUpdateData);
		}

		@Override
		public void quotaUpdate(DownloaderInterfaces.IDownloader downloader, Bundle quota_info) {
			throw new IllegalStateException("Secondary download observer should not receive quota updates");
		}

		@Override
		public void segmentsComplete(DownloaderInterfaces.IDownloader downloader, Bundle segmentsComplete) {
			throw new IllegalStateException("Secondary download observer should not receive segment complete updates");
		}

		@Override
		public void hlsProgressUpdate(DownloaderInterfaces.IDownloader downloader, Bundle hlsProgressUpdate, boolean saveStateUpdate) {
			throw new IllegalStateException("Secondary download observer should not receive segment progress updates");
		}

		@Override
		public void saveFileState(DownloaderInterfaces.IDownloader aDownloader, Bundle aUpdatedRecord, boolean aImportant) {

			//not needed for secondary downloads
		}
	}
	/**
	 * Readable names for the download permission codes.
	 */
	public static final class DownloadPermission 
	{
		private DownloadPermission() {}
		
		/** 
		 * Given a value return a friendly name of the permission code.
		 * 
		 * @param value the permission code
		 * @return a string denoting the permission code
		 */
		static String permissionName(int value) {
			switch (value) {
				case 0:
					return "DOWNLOAD_ALLOWED";
				case 1:
					return "DOWNLOAD_BLOCKED_CELL";
				case 2:
					return "DOWNLOAD_BLOCKED_BATTERY";
				case 3:
					return "DOWNLOAD_BLOCKED_HEADROOM";
				case 4:
					return "DOWNLOAD_BLOCKED_STORAGE";
				case 5:
					return "DOWNLOAD_BLOCKED_PAUSED";
				case 6:
					return "DOWNLOAD_BLOCKED_AUTHENTICATION";
				case 7:
					return "DOWNLOAD_BLOCKED_WIFI";
                case 8:
                    return "DOWNLOAD_BLOCKED_MAX_ASSETS_REACHED";
				case 9:
					return "DOWNLOAD_BLOCKED_ASSET_EXPIRED";
					default :
						return "INVALID_BLOCK";
				}
		}
	}
	
	/**
	 * Class providing static configuration information for the engine
	 * such as priority and payload sizes*/
	private static class DownloadConfig
	{
		// performance configuration details
		private int 			mThrottleDownloadFactor 			= 1;
		private int 			mThreadPriority 					= 10;
		private int 			mThreadSleep 						= 1;
		private int 			mDownloadBufferSize 				= 100 * 1024;
		private int 			mWriteBlockSize						= 65536;
		private long    		mMinimumUpdateInterval 				= 3000;
		private int				mMinimumUpdateIntervalPercent 		= 1;
		
		private int 			mDefaultWorkerThreadLimit 			= 10;
		private int				mMaxWorkerThreads 					= 5;
		private int				mMinWorkerThreads					= 2;
		private int				mThreadLimit		 				= 0;
		
		/**
		 * Constructs the config package with the throttle factor specified. Automatically
		 * the other configuration details are set.
		 * @param throttle the throttle factor to use
		 */
		DownloadConfig(int throttle) {
			setThrottleFactor(throttle);
		}
		
		@Override
		public String toString() {
			final StringBuilder buildValue = new StringBuilder("");
			buildValue.append("mThrottleDownloadFactor: " + mThrottleDownloadFactor + " ");			
			buildValue.append("mThreadPriority: " + mThreadPriority + " ");
			buildValue.append("mThreadSleep: " + mThreadSleep + " ");
			buildValue.append("mDownloadBufferSize: " + mDownloadBufferSize + " ");			
			buildValue.append("mMinimumUpdateInterval: " + mMinimumUpdateInterval + " ");
			buildValue.append("mMinimumUpdateIntervalPercent: " + mMinimumUpdateIntervalPercent + " ");
			buildValue.append("mMaxWorkerThreads: " + mMaxWorkerThreads +" ");
			buildValue.append("mMinWorkerThreads: " + mMinWorkerThreads);
			return buildValue.toString();
		}
		
		/**
		 * Sets the throttle factor and derives the sleep time, worker thread counts
		 * and buffer sizes from it. Larger factors give smaller buffers.
		 * @param factor the factor to set, clamped to 1-100.
		 */
		synchronized void setThrottleFactor (int factor)
		{
			if(factor <= 0)
				factor =1;
			mThrottleDownloadFactor = factor > 100 ? 100 : factor;
			int newPriority = Math.max(1, mThrottleDownloadFactor / 10);
			int threadSleep = newPriority * mThrottleDownloadFactor;
			
			int futurePriority = 5;
			float adjustment = (0 - mThrottleDownloadFactor) * 0.05f;
			futurePriority = futurePriority - (int)(adjustment);
			int alternativeFuturePriority = Math.max(1, 2 - ((int)(-mThrottleDownloadFactor*0.02f)));
			mMaxWorkerThreads = Math.max(1,futurePriority);
			mMinWorkerThreads = alternativeFuturePriority;
			int newBufferSize = 102400;
			int newWriteBlockSize = 65536;			
			mThreadPriority = 1;
			mDownloadBufferSize = Math.min(102400 / mThrottleDownloadFactor + 1*1024, newBufferSize);
			mWriteBlockSize = Math.min(102400 / mThrottleDownloadFactor + 1*1024, newWriteBlockSize);
			mThreadSleep = threadSleep;
			CnCLogger.Log.v(DownloadConfig.class.getName(), "Setting Throttle Factor: "+this.toString());
		}
		
		/**
		 * Set the configuration variables for controlling how often progress is checked
		 * @param interval absolute time in milliseconds to check progress
		 * @param updatePercent percent of a the amount of remaining bytes to check progress
		 */
		void setMinimumUpdate(long interval, int updatePercent)
		{
			mMinimumUpdateInterval = interval;
			mMinimumUpdateIntervalPercent = updatePercent;
		}
		
		/**
		 * set the thread limit
		 * @param limit the thread limit
		 */
		void setThreadLimit(int limit) {
			mThreadLimit = limit;
		}

		/**
		 * Allows the polling interval to be set
		 * @param interval number of milliseconds to poll for progress
		 */
		void setMinimumUpdateInterval(long interval)
		{
			setMinimumUpdate(interval, mMinimumUpdateIntervalPercent);
		}
		
		/**
		 * Allows the polling percent to be set
		 * @param interval the percentage of remaining bytes to poll for progress
		 */
		void setMinimumUpdateIntervalPercent(int interval)
		{
			setMinimumUpdate(mMinimumUpdateInterval, interval);
		}
		
		int getThreadPriority() {return mThreadPriority;}
		
		int getThreadLimit() {return mThreadLimit;}
	
	}

	static class DownloadEventHandler extends Handler {

		private boolean isCancelled = false;

		public DownloadEventHandler(Looper looper) {
			super(looper);
		}

		public void cancel() {
			isCancelled = true;
		}

		public boolean isCancelled() {
			return isCancelled;
		}

		@Override
		public void handleMessage(final Message msg) {
			if(isCancelled) {
				return;
			}
			switch (msg.what) {
			case 1: // run the manager loop
				final DownloaderImpl me = (DownloaderImpl) msg.obj;
				if (me == null) {
					CnCLogger.Log.e("Found NULL DownloaderImpl handling message in iMessageHandler");
					return;
				}
				try {
					me.processNextMessage();
				} catch (final Exception e) {
					CnCLogger.Log.e("Exception in state messages at top level", e);
				}
				break;
			case 2: // check download permissions
				final DownloaderImpl me2 = (DownloaderImpl) msg.obj;
				if (me2 == null) {
					CnCLogger.Log.e("Found NULL DownlaoderImpl handling message in iHandler");
					return;
				}
				try {
					if (me2.retryState.active && !me2.downloadStop.isSet()) {
						int perm = me2.checkPermissions();
						CnCLogger.Log.d("Permission is: [" + perm + "] - "+ DownloadPermission.permissionName(perm));
						boolean mStopped = false;
						if (perm != 0) {
							CnCLogger.Log.i("Downloads not permitted: " + perm);
							me2.downloadStop.attempts = perm;
							me2.downloadStop.errorCount = 1;
							me2.downloadStop.stop(true);
							mStopped = true;
						}

						if (me2.retryState.active && !mStopped) {
							me2.requestPermissionChecks();
						}
					}
				} catch (final Exception e) {
					CnCLogger.Log.e("Exception in check permissions at top level", e);
				}
				break;
			case 3: // recover a downloader from an unknown state
				final DownloadBinding binding = (DownloadBinding) msg.obj;
				if (binding == null) {
					CnCLogger.Log.e("Found NULL payload handling message in iHandler");
					return;
				}
				if (binding.downloader == null) {
					CnCLogger.Log.e("Found NULL DownloaderImpl handling message in iHandler");
					return;
				}
				try {
					binding.downloader.recoverHangingDownloader(binding.thread);
				} catch (final Exception e) {
					CnCLogger.Log.e(
							"Exception while trying to recover downloader from unknown state");
				}
				break;
			default:
				CnCLogger.Log.e("c[] Wrong message " + msg.what);
			}
		}
	}
}
