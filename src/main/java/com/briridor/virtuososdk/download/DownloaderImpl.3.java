package com.briridor.virtuososdk.download;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.UnhandledDownloadException;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCDependancyExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadFactory;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadPoolExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.OrderedBlockingDeque;
import com.briridor.virtuososdk.manager.PermissionManager;
import com.briridor.virtuososdk.monitor.BatteryMonitor;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This is the implementation of the download engine. This class manages starting and stopping of
 * downloads based upon status changes and incoming requests. This class only allows one download thread at a time.
 */
public final class DownloaderImpl implements DownloaderInterfaces.IDownloader, IDownloaderControl,
        CpuMonitor.ICpUObserver, RejectedExecutionHandler {

    private static class RetryState {
        int count = 0;
        long bytes = 0L;
        boolean active = false;
    }

    private static class DownloadBinding {
        public DownloadThread thread;
        public DownloaderImpl downloader;
    };

    private HandlerThread messageThread = new HandlerThread("DownloaderMessages");
    private Handler messageHandler;

    ExecutorService rejectExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("rej", 5));
    ExecutorService serviceExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("svc", 5));
    ExecutorService downloadExecutor;
    OrderedBlockingDeque<DownloadProgressRunnable> progressQueue;
    CnCReentrantLock lock;
    DependancyHook hook;
    CnCThreadPoolExecutor threadPool;

    VirtuosoEngineStatus engineStatus = null;

    private DownloadState state;

    private DownloaderInterfaces.DownloadProvider downloadProvider;
    private BatteryMonitor batteryMonitor;
    private CpuMonitor cpuMonitor;
    private RegistryInstance registry;
    private Settings settings;
    private BackplaneSettings backplaneSettings;

    // battery threshold configuration
    private Bundle batteryConfig = new Bundle();
    // for testing -- UI test or simulating battery level/charging
    private Bundle extras = new Bundle();

    /**
     * Thread-safe reference to the active download thread.
     */
    private final AtomicReference<DownloadThread> downloadThread = new AtomicReference<DownloadThread>(null);

    private boolean paused = false;

    int retryCount = 0;
    long lastUpdateTime = 0;

    List<DownloadDependency> dependencies = new ArrayList<DownloadDependency>();
    RetryState retryState = new RetryState();

    private boolean startDownload()
    {
        CnCLogger.Log.i("requestDownload+");
        // A flush in progress always blocks a start. The caller gets false and must ask again
        // after the flush.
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

        // Only one download thread may exist. If one is still recorded, this call never starts a
        // new one and always returns false. It either stops the live thread or clears the dead one
        // so a later request can proceed.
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
            // An authentication status of 4 keeps the engine blocked without re-verifying the
            // license. Otherwise a license error code other than 0 still blocks.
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


        // These three keys are optional overrides. An absent key leaves the previous value in
        // state.config, so settings from an earlier item carry over.
        if(bundle.containsKey("segment_download_progress_rate"))
        {
            int tmp = bundle.getInt("segment_download_progress_rate");
            state.config.setThreadLimit(tmp);
        }
        if(bundle.containsKey("virtuososdk.progressupdate.onMillisecond"))
        {
            long tmp = bundle.getLong("virtuososdk.progressupdate.onMillisecond");
            state.config.setMinimumUpdateInterval(tmp);
        }
        if(bundle.containsKey("virtuososdk.progressupdate.onPercent"))
        {
            int tmp = bundle.getInt("virtuososdk.progressupdate.onPercent");
            state.config.setMinimumUpdateIntervalPercent(tmp);
        }

        //See if there is really anything that needs to be downloaded
        Parcelable parcelable = bundle.getParcelable("download_file_data");
        // Without file data nothing starts. Queues left with only max-erred items plus MDA, MAD or
        // MAC move to BLOCKED (4). Queues with only max-erred items move to ERROR (5). Otherwise
        // the status is left unchanged.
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
        // Fails only if another caller filled the slot since the null check above. That is treated
        // as unrecoverable rather than starting a second thread.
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

        // Priority is applied before start so the thread runs at the configured priority from the
        // outset.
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

    /**
     * Nothing is sent when the status is unchanged, unless force is true. A null aExtras becomes
     * an empty Bundle. That Bundle is shared by the stored status and the copy sent to the
     * observer.
     */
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

            // The observer receives a separate status object, not engineStatus itself.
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

    /**
     * An absent or empty value counts as no flags. A non-numeric value throws
     * NumberFormatException from Integer.parseInt.
     */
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

    /**
     * Changes the stored status directly, so observers are not notified. Any status other than 6
     * is left as is.
     */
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
        // Change detection compares against the values held before this call. A key seen for the
        // first time always counts as a change. The callbacks run after the merge, so they read
        // the new values.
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
                // The WifiManager may be null, in which case the Wi-Fi toggle is skipped.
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
        // The new threshold is stored before the battery level handling runs again, so that check
        // uses it.
        batteryConfig.putInt("battery_threshold",settings.getBatteryThresholdAsInt());
        onBatteryLevelChanged(-1);
    }

    @Override
    public void InitiliazationComplete() {

        batteryConfig.putInt("battery_threshold",settings.getBatteryThresholdAsInt());
        setClientConfiguration(settings.getGlobalRequestHeaders(), settings.getHTTPConnectionTimeout(), settings.getHTTPSocketTimeout());
        String strState = registry.get("downloader_init_state");
        int state;
        // A missing or unparsable stored state falls back to IDLE. This is the only place paused
        // is set from the stored state (2).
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

        // Asks for the next message once the status is restored.
        requestNextMessage();
    }

    @Override
    public void cleanup(final DownloaderInterfaces.IDownloaderCleanupObserver observer) {
        CnCLogger.Log.d("Called cleanup on downloader");
        // Shutdown order matters: new permission checks, CPU callbacks and handler events are
        // stopped before the active download is killed and the executors are shut down.
        removeHandlerPermissionCheck();
        cpuMonitor.removeObserver(this);
        ((DownloadEventHandler)messageHandler).cancel();
        hook.shutdown();

        final DownloadThread active = downloadThread.get();
        try
        {
            // Any exception while stopping the active thread is discarded so the rest of cleanup
            // still runs.
            if (active != null) {
                active.setPaused(true);
                active.killDownload(519, this);
            }
        } catch (Exception ex) {

        }

        rejectExecutor.shutdownNow();
        serviceExecutor.shutdownNow();
        downloadExecutor.shutdownNow();

        // Waiting happens on a separate thread so cleanup returns at once. Example: 60 seconds for
        // the download executor, 10 for the thread latch and 60 for the pool. cleanupComplete may
        // therefore arrive up to about 130 seconds later.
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

                // The hook is detached before the pool shuts down and only released after the pool
                // has terminated or timed out.
                threadPool.setHook(null);
                threadPool.shutdown();
                try {
                    threadPool.awaitTermination(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    CnCLogger.Log.w("Exception while awaiting thread pool termination");
                }
                threadPool = null;

                hook.release2();
                hook = null;
                state.observer = null;
                cpuMonitor = null;

                messageHandler.removeMessages(1);
                messageHandler.removeMessages(2);
                messageThread.quit();

                if (active != null) {
                    active.release3();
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
       // Removes only "what == 2" messages carrying this instance, which matches what
       // requestPermissionChecks posts. All pending copies are removed.
       messageHandler.removeMessages(2, this);
   }

   @Override
   public void requestPermissionChecks() {
       // Each call posts another delayed check 3 seconds out. Repeated calls can queue several.
       Message message = new Message();
       message.what = 2;
       message.obj = this;
       messageHandler.sendMessageDelayed(message, 3000L);
   }

   /**
    * The binding lets the delayed message (what == 3) compare the downloader and the thread it was
    * scheduled for, 10 seconds later.
    */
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
       // A missing or negative threshold always refuses. Zero always allows. A charging device at
       // level 10 or more is allowed. Otherwise the level must reach the threshold, capped at 100.
       // Example: threshold 30, level 25, not charging gives false. Threshold 150 needs level 100.
       int limit = batteryConfig.getInt("battery_threshold",-1);
       if (limit < 0) {
           CnCLogger.Log.d("Negative value for battery limit");
           return false;
       }
       // Test extras, when present, override the battery monitor readings.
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

   static class DependencyPredicate implements CnCReentrantLock.Predicate
   {
       private List<DownloadDependency> dependencies;

       @Override
       public boolean complete(Object object) {
           return checkDependencies((DownloadDependency) object);
       }

       public DependencyPredicate(List<DownloadDependency> dependencies)
       {
           this.dependencies = dependencies;
       }

       /**
        * Check to see if the passed in dependency conflicts with any dependency in our internal collection.  If it does, we
        * cannot run so we should not allow the passed in dependency to enter the thread pool
        * @param dependency  Dependency to check against our internal collection
        * @return  True if passed in dependency can be run, false otherwise.  Also returns true if the passed in dependency is
        * not runnable.
        */
       public boolean checkDependencies(DownloadDependency dependency)
       {
           // A non-runnable dependency is always accepted. A runnable one is rejected at the first
           // conflict in the list.
           if(dependency.isRunnable())
           {
               for(DownloadDependency conflictChecker: dependencies)
               {
                   if(dependency.conflictsWith(conflictChecker))
                   {
                       CnCLogger.Log.dev("Dependancy : " + conflictChecker + " not yet complete for " + dependency);
                       // we can simply return the moment we see one conflict.
                       return false;
                   }
               }
               CnCLogger.Log.dev("Dependancies for " + dependency + "completed "  );
           }
           return true;
       }
   }

   static class DependencyRunner implements Runnable
   {
       private final Runnable task;
       private final ThreadPoolExecutor executor;
       private final CnCReentrantLock lock;

       DependencyRunner(Runnable task, ThreadPoolExecutor executor, CnCReentrantLock lock)
       {
           this.task = task;
           this.executor = executor;
           this.lock = lock;
       }

       @Override
       public void run() {
           // Only DependantTask instances are forwarded. Any other task does nothing here. The
           // wrapped runnable must be a DownloadProgressRunnable, or the cast throws.
           if(task instanceof CnCDependancyExecutor.DependantTask)
           {
               try {
                   // The hook is marked ready and the task is submitted under the lock, so both
                   // steps happen together with respect to other holders of the lock.
                   lock.lock();
                   DownloadProgressRunnable runnable = (DownloadProgressRunnable)((CnCDependancyExecutor.DependantTask) task).Runnable();
                   runnable.setHookReady(true);
                   executor.submit(runnable);
               }
               finally {
                   lock.unlock();
               }
           }
       }
   }


}
