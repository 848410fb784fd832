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

    List<DependantDownload> dependencies = new ArrayList<DependantDownload>();
    List<DependantDownload> waitingDependants = new ArrayList<DependantDownload>();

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

    /**
     * Adding the message and requesting a wakeup happen under messageLock, so a queued message
     * always has a wakeup posted after it.
     */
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
        /**
         * This is the meter returned by windowedThroughput(). Its argument is 1000 * 15 = 15000.
         */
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
    ExecutorHook hook;
    ExecutorService rejectExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("rej", 5));
    ExecutorService serviceExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("svc", 5));
    private CnCReentrantLock lock2;
    private Condition condition;
    /**
     * Construct a new downloader.
     */
    public DownloaderImpl(Context cont, String aClientAuth, DownloaderInterfaces.DownloaderObserver dobs, DownloaderInterfaces.DownloadProvider aqp, BatteryMonitor aBm, CpuMonitor aCpuMon, Assets aAssetManager) {

        // If the thread cannot be started, the failure is only logged and construction continues.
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

        // Core and maximum sizes are equal, so this pool keeps a fixed number of download threads.
        downloadExecutor = new CnCThreadPoolExecutor(
                coreThreads,
                coreThreads,
                new CnCThreadFactory("downld"));

        progressQueue = new OrderedBlockingDeque<DownloadProgressRunnable>();
        // Progress updates run on a separate pool fed by progressQueue. Its hook shares the lock,
        // the dependency lists and the condition created below, and rejected tasks come back to
        // this class.
        threadPool = new CnCDependancyExecutor(
                spec.getMinimumUpdateThreads(),
                spec.getMinimumUpdateThreads(),
                new CnCThreadFactory("upd", Thread.NORM_PRIORITY + 1),
                this.progressQueue);

        lock = new CnCReentrantLock();
        awaitCondition = lock.newCondition(new DependencyPredicate(dependencies));
        hook = new ExecutorHook(lock, dependencies, waitingDependants, awaitCondition, threadPool, progressQueue);
        threadPool.setHook(hook);
        threadPool.setRejectedExecutionHandler(this);

        //load the security extension
        try {
            internalExtension = new VSInternalExtension(registry.get("root_keystore_dir_path"), state.assetId);
        } catch (KeyStoreException kex) {
            CnCLogger.Log.e("problem loading security", kex);
        }


        state.config = new DownloadConfig(VirtuosoContentBox.getThrottleDownload(state.context, state.assetId));

        lock2 = new CnCReentrantLock();
        condition = lock2.newCondition();
    }

    /**
     * Main message thread entry point to continue to process messages. Safe to call even when no messages are waiting to be processed.
     */
    @Override
    public void requestNextMessage() {
        // Drops any pending what=1 request for this downloader before posting a new one, so
        // repeated calls collapse into one pending wakeup. This Handler code is separate from the
        // codes stored in messageQueue, where 1 means a local removal.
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
        // In this one combination of engine and authentication status, the broadcast reports 1
        // instead of 6. The value stored in engineStatus is unchanged.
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
        // Stale runnables are purged on the caller's thread before the removal message is queued,
        // not when the message is handled.
        purgeStaleRunnables(isRemoteDelete);
        if (!isRemoteDelete) {
            enqueueMessage(createMessageWhat(1));
        } else {
            enqueueMessage(createMessageWhat(7));
        }
    }

    @Override
    public void FlushBegin() {
        // flushing changes at once on the caller's thread. The queued message is handled later on
        // the message thread.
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
        // If the segment belongs to the asset on the primary thread, only that in-memory object is
        // updated. Otherwise the asset is reloaded and written back through the download queue.
        // The completed count is capped at the total, so with 10 segments and 10 already complete
        // it stays 10.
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

    /**
     * Blocks the caller until the secondary download releases the latch given to
     * SecondaryDownloadControl. Returns false when the bundle or its "download_file_data"
     * parcelable is missing, or when the wait is interrupted. Segmented files are rejected with
     * IllegalArgumentException before any lock is taken.
     */
    @Override
    public boolean NewSecondaryItem(Bundle bundle, DownloaderInterfaces.SecondaryDownloaderObserver observer) {
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("download_file_data");
            if (parcelable != null) {
                IEngVAsset asset = (IEngVAsset) parcelable;
                if (asset instanceof IEngVSegmentedFile) {
                    throw new IllegalArgumentException("Secondary downloads cannot be used for segmented files");
                }
                try {
                    lock2.lock();
                    SecondaryObserverAdapter observerAdapter = new SecondaryObserverAdapter(observer);
                    CountDownLatch latch = new CountDownLatch(1);
                    SecondaryDownloadControl control = new SecondaryDownloadControl(latch, observer, this);
                    //only one secondary download may run at a time
                    while (currentThread.get() != null) {
                        // await releases lock2 while waiting, so the finishing caller can clear
                        // currentThread and signal.
                        condition.await();
                    }
                    CnCLogger.Log.i("c[ " + state.assetId + "] Creating secondary download thread for " + asset.getUuid());
                    currentThread.compareAndSet(null, new DownloadThread(asset, this, state, control, observerAdapter,
                            observerAdapter.primaryCallback(), observerAdapter.secondaryCallback()));
                    currentThread.get().setPriority(state.config.threadPriority());
                    currentThread.get().start();
                    // lock2 is released before waiting on the latch, so other callers can enter
                    // and queue behind the running secondary thread instead of blocking on the
                    // lock.
                    lock2.unlock();
                    latch.await();
                } catch (InterruptedException e) {
                    CnCLogger.Log.i("Secondary download queued item failed to start. Interrupted.");
                    return false;
                } finally {
                    try {
                        // Runs on every exit, including after an interrupt, so the next waiting
                        // caller can create its thread.
                        currentThread.set(null);
                        condition.signalAll();
                    } catch (Exception e) {
                        CnCLogger.Log.d("Exception caught and handled in SecondaryDownloadThread cleanup");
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

    /**
     * Looks only at the head of messageQueue and removes it only when its handler returns true. A
     * message whose handler returns false stays at the head and is handled again on the next
     * wakeup. With an empty queue, what stays 0, handleNone runs and nothing is removed.
     */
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
                // m is never null here, because what is non-zero only when a message was taken
                // from the queue.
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
            messageQueue.remove(0);
        }
    }

    /**
     * Always returns true, so the removal message is consumed whatever happens. A kill is sent
     * only when the engine status is 0 and the current item's content state is non-zero. In that
     * case neither the removal broadcast nor the next wakeup is sent here.
     */
    private boolean removeCurrentDownload(boolean remote) {
        CnCLogger.Log.i("com.briridor.virtuososdk.DefaultMessageHandler doRemove+ " + remote);
        boolean signalRemoval = true;
        boolean continueToRun = true;
        if (engineStatus.status() == 0) {
            //here check if downloading item so that can send stop
            try {
                CnCLogger.Log.i("com.briridor.virtuososdk.DefaultMessageHandler c[ " + state.assetId + "] checking current download");
                // Throws when there is no primary download thread or it has no asset. The catch
                // below logs it and falls through with signalRemoval still true.
                final int dlId = downloadThread.get().asset.getId();
                final int state = this.state.assets.getDownloadQueue().contentstate(dlId);
                CnCLogger.Log.i("com.briridor.virtuososdk.DefaultMessageHandler checking current download id: " + dlId + " state: " + state);
                if (state != 0) {
                    removeHandlerPermissionCheck();
                    // A local removal uses 17 when the content state is 3 and 16 otherwise. A
                    // remote removal always uses 515.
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
            // With status 2 the current item is reported as failed (failure_reason 2) through
            // changeStatus, and message processing is not restarted from here.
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

    /**
     * Each flag group re-reads only its own values from the provider, so a flags value of 0
     * changes nothing before the resume or kill logic below.
     */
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
            // Bundle getters return 0 for a missing key, so an absent entry sets that minimum
            // update to 0.
            state.config.setMinimumUpdate(config.getLong("virtuososdk.progressupdate.onMillisecond"), config.getInt("virtuososdk.progressupdate.onPercent"));
        }
        if ((flags & 0x1000) > 0) {
            int newThrottle = VirtuosoContentBox.getThrottleDownload(state.context, state.assetId);
            state.config.setThrottleFactor(newThrottle );
        }

        // With a status other than 0, a message with code 2 is queued instead of checking for a
        // kill. Either way the method requests the next message and returns true.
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
                    // Kill reason 15 is used when only the 0x20 flag asked for the enablement
                    // recheck. Reason 18 is used when the license setting found no valid download
                    // session.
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
     * The list is shared by reference with ExecutorHook, so entries it adds or removes affect the
     * next check.
     */
    static class DependencyPredicate implements CnCReentrantLock.Predicate {

        private List<DependantDownload> dependencies;

        @Override
        public boolean complete(Object object) {
            return checkDependencies((DependantDownload) object);
        }

        public DependencyPredicate(List<DependantDownload> dependencies) {
            this.dependencies = dependencies;
        }

        /**
         * A runnable that is not yet runnable always passes. A runnable one passes only when it
         * conflicts with no entry in the list.
         */
        public boolean checkDependencies(DependantDownload runnable) {
            if (runnable.isRunnable()) {
                for (DependantDownload dependency : dependencies) {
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

}
