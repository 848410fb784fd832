package com.briridor.virtuososdk.download;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.backplane.AssetsViewedRequest;
import com.briridor.virtuososdk.backplane.DownloadEndPermissionRequest;
import com.briridor.virtuososdk.backplane.DownloadsRemovedRequest;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCDependancyExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadFactory;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadPoolExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.ICNCRunnable;
import com.briridor.virtuososdk.internal.interfaces.concurrent.OrderedBlockingDeque;
import com.briridor.virtuososdk.internal.interfaces.concurrent.RunnableProvider;
import com.briridor.virtuososdk.monitor.BatteryMonitor;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.VirtuosoClock;
import com.briridor.virtuososdk.utility.logger.CnCLogger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class DownloaderImpl implements DownloaderInterfaces.IDownloader, IDownloaderControl, CpuMonitor.ICpUObserver, RejectedExecutionHandler {

    CnCThreadPoolExecutor threadPool;

    ExecutorService rejectExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("rej", Thread.NORM_PRIORITY));
    ExecutorService serviceExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("svc", Thread.NORM_PRIORITY));
    VirtuosoEngineStatus engineStatus = null;

    private Bundle batteryConfig = new Bundle();
    private Bundle extras = new Bundle();

    private final AtomicReference<DownloadThread> downloadThread = new AtomicReference<>(null);

    private boolean paused = false;
    int retryCount = 0;
    private BackplaneSettings backplaneSettings;

    long lastUpdateTime = 0;

    private RegistryInstance registry;

    List<DownloadDependency> dependencies = new ArrayList<>();
    private CnCReentrantLock lock;

    OrderedBlockingDeque<DownloadProgressRunnable> progressQueue;

    ThreadPoolHook poolHook;

    private static class DownloadBinding {
        public DownloaderImpl downloader;
        public DownloadThread thread;
    }

    /**
     * A simple state representation of the downloading item
     */
    private DownloadState state;

    /**
     * Configuration info about the current download request.
     */
    private Bundle headers = null;

    /**
     * The base provider interface for data requests from our backing store
     */
    private DownloaderInterfaces.DownloadProvider downloadProvider;

    private BatteryMonitor batteryMonitor;

    private NetworkInfo networkInfo;

    private long lastConnectivityChange = 0;

    CpuMonitor.CpuInfo cpuInfo;

    private boolean running = true;

    /**
     * Maintains a reference to the current retry state
     */
    private static class RetryState {
        boolean active = false;
        long bytes = 0;
        int count = 0;
    }

    /**
     * The mutable state of the downloader
     */
    protected static final class DownloadState {
        Context context;
        String assetId;
        Assets assets;
        DownloaderInterfaces.DownloaderObserver observer;
        DownloadConfig config;
        boolean flushing = false;
        int retryCount = 0;
        double allowedStorage = 0.0;
        double allowedCell = 0.0;
        double currentStorage = 0.0;
        double averageSpeed = 0.0;
        double cellBytes = 0.0;
        double cellRate = 0.0;
        int bufferSize = 0;
        long startTime = 0;
        long totalBytes;
        ThroughputMeter currentThroughput = new ThroughputMeter();
        ThroughputMeter overallThroughput = new ThroughputMeter();
        ThroughputMeter sampleThroughput = new ThroughputMeter(15000);
    }

    /**
     * Returns 0 when downloading may proceed. Otherwise it returns the first failing check, in
     * this order: 6 license or session, 5 status 2 or paused, 1 cellular, 7 wifi disabled or no
     * network, 4 storage, 8 download count, 2 battery.
     */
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
            // A change in type or connected state is pushed through onConnectivityChange, which
            // may resume or kill the current download. It replaces networkInfo before the checks
            // below read it.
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

            // A null network counts as wifi here, so disabled wifi downloads return 7 before the
            // no-network check can.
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
            // A missing battery_threshold (default -1) blocks with 2. A threshold of 0 skips the
            // battery check entirely.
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
                // While charging, the battery check is skipped unless the level is below 10. For
                // example, with threshold 50, level 30 on charge is allowed, level 30 off charge
                // is blocked, and level 5 on charge is blocked.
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
        // Cellular and storage counters share this object's monitor with the synchronized methods,
        // so reservations from different threads do not interleave.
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
        // Remaining cellular allowance after used and reserved bytes. For example, 100 - 98 - 1 =
        // 1.
        return state.allowedCell - state.cellBytes - state.cellRate;
    }

    private void addCellularUsage(int aAmount) {
        synchronized (this) {
            // Moves the amount from reserved to used. The release is clamped, so the reservation
            // never goes below zero.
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
        // Moves the amount from reserved to used, so the available total is unchanged.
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
                // The provider is called while the monitor is held, so other reservation calls
                // wait for it.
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
            // state.averageSpeed holds storage reserved but not yet written. The request fits only
            // if used + change + reserved stays within the quota. For example, allowed 1000,
            // current 900, reserved 50 and change 1 gives 951 <= 1000, which passes.
            boolean allowedOkay = allowed >= (current + state.averageSpeed);
            // The change is added to the reservation whether or not it fits, so every call must be
            // paired with a release or a usage update.
            state.averageSpeed += aChange;
            return allowedOkay;
        }
    }

    synchronized double availableStorage() {
        // Remaining storage after used and reserved amounts.
        return state.allowedStorage - state.currentStorage - state.averageSpeed;
    }

    /**
     * Checks whether we should be allowed another download
     *
     * @return true if we should be allowed another download
     */
    public boolean downloadsOkay() {
        long allowed = backplaneSettings.getMaxPermittedDownloads();
        // A limit of zero or less means unlimited downloads. Otherwise the count of downloaded
        // assets must stay below the limit.
        if (allowed > 0) {
            long current;
            Cursor cursor = null;
            try {
                cursor = state.assets.getDownloaded().getCursor();
                current = cursor.getCount();

            } finally {
                // The cursor is closed even if getCount throws.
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
            // Blocks the caller until all three requests finish in sequence on the single svc
            // thread. Any failure, including interruption, is only printed.
            f.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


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
            // Only DependantTask wrappers are forwarded, and anything else is dropped. The wrapped
            // task must be a DownloadProgressRunnable, or the cast throws. It is marked hook-ready
            // before submission while the lock is held.
            if (task instanceof CnCDependancyExecutor.DependantTask) {
                try {
                    lock.lock();
                    DownloadProgressRunnable actualTask = (DownloadProgressRunnable) ((CnCDependancyExecutor.DependantTask) task).Runnable();
                    actualTask.setHookReady(true);
                    executor.submit(actualTask);
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    static class DependencyPredicate implements CnCReentrantLock.Predicate {
        private List<DownloadDependency> dependencies;

        public DependencyPredicate(List<DownloadDependency> dependencies) {
            this.dependencies = dependencies;
        }

        @Override
        public boolean complete(Object o) {
            return checkDependencies((DownloadDependency) o);
        }

        public boolean checkDependencies(DownloadDependency task) {
            // A task that is not runnable is reported as complete. A runnable task is complete
            // only if it conflicts with none of the listed dependencies, and the loop stops at the
            // first conflict.
            boolean ok = true;
            // are we can run
            if (task.isRunnable()) {
                for (DownloadDependency dependency : dependencies) {
                    if (task.conflictsWith(dependency)) {
                        CnCLogger.Log.dev("Dependancy : " + dependency + " not yet complete for " + task);
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    CnCLogger.Log.dev("Dependancies for " + task + "completed ");
                }
            }
            return ok;
        }
    }

    /**
     * Called when power is connected
     */
    @Override
    public void onPowerConnected() {
        // checkPermissions runs only when the status is non-zero. A running download (status 0) is
        // always aborted when power is connected.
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
                                // networkInfo still holds the previous network here, because it is
                                // replaced only at the end of this method.
                                if (nInfo.getType() != networkInfo.getType()) {
                                    CnCLogger.Log.i("c[ " + state.assetId + "] onConnectivityChange(): Network type change causing download restart");
                                    // A type switch, such as wifi to mobile, kills the running
                                    // download with code 519 so it restarts on the new network.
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
        // The headers are kept for later downloads and also pushed to the current thread. A
        // failure there is only logged.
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
        // The threshold is not used. Only the load is forwarded.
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
        // Clears the running flag when CPU monitoring reports that it is not supported.
        running = false;
    }
}
