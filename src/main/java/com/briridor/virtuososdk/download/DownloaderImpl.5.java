package com.briridor.virtuososdk.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import com.briridor.virtuoso.net.security.VSInternalExtension;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCDependancyExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadFactory;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadPoolExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.OrderedBlockingDeque;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.monitor.LocalWifiMonitor;
import com.briridor.virtuososdk.monitor.MemoryMonitor;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public final class DownloaderImpl implements DownloaderInterfaces.IDownloader, IDownloaderControl, CpuMonitor.ICpUObserver, RejectedExecutionHandler {

    /**
     * Rejected tasks are handed to this single thread, so they run one at a time in arrival order.
     */
    ExecutorService rejectExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("rej", 5));
    VirtuosoEngineStatus engineStatus = null;
    private Bundle batteryConfig = new Bundle();
    private Bundle extras = new Bundle();
    private final AtomicReference<DownloadThread> downloadThread = new AtomicReference<>(null);
    private final AtomicReference<DownloadThread> currentThread = new AtomicReference<>(null);
    private CpuMonitor cpuMonitor;
    CpuMonitor.CpuInfo cpuInfo;
    CnCReentrantLock.AwaitableCondition awaitCondition;
    DependancyHook hook;

    private boolean paused = false;
    int retryCount = 0;
    long lastUpdateTime = 0;

    private VSInternalExtension internalExtension = null;


    private static class DownloadBinding {
        public DownloaderImpl downloader;
        public DownloadThread thread;
    }


    private final Object messageLock = new Object();
    List<DownloadDependency> dependencies = new ArrayList<>();
    ExecutorService downloadExecutor;
    OrderedBlockingDeque<DownloadProgressRunnable> progressQueue;

    static class DependencyRunner implements Runnable {

        private final Runnable task;
        private final ThreadPoolExecutor executor;
        private final CnCReentrantLock lock;


        DependencyRunner(Runnable t, ThreadPoolExecutor threadPool, CnCReentrantLock lock) {
            super();
            this.task = t;
            this.executor = threadPool;
            this.lock = lock;
        }

        @Override
        public void run() {
            // Only dependant tasks are handled; any other Runnable passed in is dropped without
            // running. The wrapped task must be a DownloadProgressRunnable or the cast throws.
            if (task instanceof CnCDependancyExecutor.DependantTask) {
                try {
                    // The hook is marked ready and the task submitted while holding the lock, so
                    // waiters on that lock see both steps together.
                    lock.lock();
                    DownloadProgressRunnable r = (DownloadProgressRunnable) ((CnCDependancyExecutor.DependantTask) task).Runnable();
                    r.setHookReady(true);
                    executor.submit(r);
                } finally {
                    lock.unlock();
                }
            }
        }
    }


    CnCThreadPoolExecutor threadPool;
    CnCReentrantLock lock;


    private Bundle headers = null;
    DownloadStop downloadStop = new DownloadStop();
    RetryState retryState = new RetryState();

    private DownloadState downloadState;
    private DownloaderInterfaces.DownloadProvider downloadProvider;
    private RegistryInstance registry;
    private BackplaneSettings backplaneSettings;


    private CnCReentrantLock lock2;

    private static class RetryState {
        boolean active = false;
        long bytes = 0;
        int count = 0;
    }

    /**
     * The stop flag is volatile as well as guarded by synchronized methods. reset clears the flag
     * together with the attempt and error counters.
     */
    public static class DownloadStop {
        private volatile boolean stopped = false;
        int attempts = 0;
        int errorCount = 0;

        public synchronized void stop(final boolean value) {
            stopped = value;
        }

        public synchronized boolean isSet() {
            return stopped;
        }

        synchronized void reset() {
            stopped = false;
            attempts = 0;
            errorCount = 0;
        }
    }

    static class DependencyPredicate implements CnCReentrantLock.Predicate {

        private List<DownloadDependency> dependencies;

        @Override
        public boolean complete(Object stateObj) {
            return checkDependencies((DownloadDependency) stateObj);
        }

        public DependencyPredicate(final List<DownloadDependency> d) {
            this.dependencies = d;
        }

        /**
         * A dependency that is not runnable counts as complete. A runnable one is complete only if
         * it conflicts with no entry in the list, so an empty list always yields true.
         */
        public boolean checkDependencies(DownloadDependency d) {
            if (d.isRunnable()) {
                for (DownloadDependency toWaitOn : dependencies) {
                    if (d.conflictsWith(toWaitOn)) {
                        CnCLogger.Log.dev("Dependancy : " + toWaitOn + " not yet complete for " + d);
                        return false;
                    }
                }
                CnCLogger.Log.dev("Dependancies for " + d + "completed ");

            }

            return true;
        }
    }

    private static class KeyDerivation {

        protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

        /**
         * The key is re-derived on every call, which costs 1000 PBKDF2 iterations each time.
         */
        protected static byte[] encryptWithKey(final KeyParams keyParams, final byte[] valueToEncrypt) throws Exception {
            byte[] derivedKeyBytes = pbkdf2(keyParams.seed.toCharArray(), keyParams.salt);
            byte[] encryptedBytes = aesEncrypt(derivedKeyBytes, valueToEncrypt);
            return encryptedBytes;
        }


        protected static KeyParams loadKeyParams(Context c, final String authority) {
            KeyParams keyParams = new KeyParams();
            RegistryInstance registry = new RegistryInstance(c.getContentResolver(), authority);
            // Seed and salt are read from the registry, and either one being null or empty throws
            // a RuntimeException before any key is derived.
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
            // The stored salt is decoded as Base64 without padding characters.
            return Base64.decode(enc, Base64.NO_PADDING);
        }

        @SuppressWarnings("SameParameterValue")
        private static byte[] pbkdf2(final char[] chars, final byte[] salt) throws Exception {
            final int iterations = 1000;
            // The key length in bits is the salt length times 8, so the derived key has as many
            // bytes as the salt. A 16-byte salt gives a 128-bit AES key and a 32-byte salt a
            // 256-bit one. A salt length that AES does not accept makes cipher init fail.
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
                    // This is the last candidate, so its NoSuchAlgorithmException is logged and
                    // rethrown to the caller.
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
            // The transformation "AES" names no mode or padding, so both come from the provider
            // default and the output depends on that provider.
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(valueToBeEncrypted);
        }

        private static class KeyParams {
            String seed;

            byte[] salt;
        }
    }

    protected final static class DownloadState {

        Context context;
        String assetId;

        boolean flushing = false;
        Assets assets;
        DownloaderInterfaces.DownloaderObserver observer;
        DownloadConfig config;
        long totalBytes;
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
         * Unlike the other two meters, this one is constructed with 15000L.
         */
        ThroughputMeter sampleThroughput = new ThroughputMeter(15000L);
    }

    private static class DownloadThread extends Thread {

        private static class AcceptAllHostnameVerifier
                implements HostnameVerifier {

            /**
             * This delegates to the platform default verifier, so a host passes only when that
             * verifier accepts it.
             */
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
        /**
         * Two countDowns are needed before await returns; finishRequest supplies one of them.
         */
        private CountDownLatch latch = new CountDownLatch(2);
        private VSInternalExtension extension;

        DownloadThread(final IEngVAsset frec, DownloaderImpl owner, final DownloadState state) {
            // The thread name carries the asset id, which tells the threads apart per asset.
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
            // The first thread to need it builds the VSInternalExtension and caches it on the
            // owner, and later threads reuse it. On KeyStoreException nothing is cached and
            // extension stays null, so the next thread tries again.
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

        /**
         * Unlike the primary constructor, control, observer, retry state and stop flag come from
         * the caller, so a secondary thread can report to a different controller.
         */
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

        /**
         * When not paused, this asks for the next message and drops the owner reference. The latch
         * is counted down either way. It starts at 2, so a waiter also needs a second countDown.
         */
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

        /**
         * Clears owner, asset, memory and settings. handleFileCompletion dereferences memory, so
         * it must not run after release.
         */
        public void release() {
            this.owner = null;
            this.asset = null;
            this.memory = null;
            this.settings = null;
        }

        /**
         * The update type goes both into the callback argument and into the bundle under
         * "download_update_type".
         */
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
            // A flushing download or status 517 returns before completionRun is set, so neither
            // reports any status back to the controller.
            if (state.flushing || 517 == status)
                return;

            completionRun = true;
            // Types 1 and 9 are handled as single files. Every other type is cast to
            // IEngVSegmentedFile, so exactly one of engFile and engSegmentedFile is non-null.
            boolean isFile = (1 == file.getType() || 9 == file.getType());
            IEngVFile engFile = (isFile) ? (IEngVFile) file : null;
            IEngVSegmentedFile engSegmentedFile = (isFile) ? null : (IEngVSegmentedFile) file;
            // Only statuses 0, 13 and 17 break out of the switch to the completion steps below.
            // Every other handled status reports through control and returns, and an unlisted
            // status returns with nothing reported.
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
                    setStatus2(1);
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
                    setStatus2(1);
                    Bundle b = new Bundle();
                    b.putInt("failure_reason", status);
                    b.putParcelable("virtuoso_file", file);
                    control.setStatus(4, b);
                    // The aborted flag is consumed once here. An internal resume follows only when
                    // owner.checkPermissions() returns 0; otherwise the error status above stands.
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


                    // The outer check needs a connected network, so the 30000 ms test below
                    // decides the branch whenever the owner's last known network was not
                    // disconnected. For example, a change 45 s ago triggers a wifi reset, while
                    // one 10 s ago tries an internal resume.
                    NetworkInfo nwi = ((ConnectivityManager) state.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    if (nwi != null && nwi.isConnected()) {
                        // The owner last saw no connection but one is now present, so a resume is
                        // attempted, gated on checkPermissions() returning 0.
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
                    // Status 518 is reported to listeners as 7, but the stored download status is
                    // still derived from 518.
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
                    setStatus2(1);
                    Bundle b = new Bundle();
                    b.putParcelable("virtuoso_file", file);
                    observer.saveFileState(owner, b, true);
                    // Status 519 is reported as 15. The file state is saved before failure_reason
                    // is added to the bundle.
                    b.putInt("failure_reason", (status == 519) ? 15 : status);
                    control.setStatus(1, b);
                    return;
                }
                case 16:
                case 515: {
                    Bundle b = new Bundle();
                    b.putParcelable("virtuoso_file", file);
                    // Status 515 is reported as 16 and also flagged as removed remotely. The
                    // observer is told before the status is set.
                    b.putInt("failure_reason", (status == 515) ? 16 : status);
                    if (status == 515)
                        b.putBoolean("INTERNAL_FILE_REMOVED_REMOTE", true);
                    observer.downloadUpdate(owner, 16, b);
                    control.setStatus(1, b);
                    return;
                }
                case 18: {
                    setStatus2(1);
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
                    setStatus2(1);
                    Bundle b = new Bundle();
                    b.putInt("failure_reason", status);
                    b.putParcelable("virtuoso_file", file);
                    control.setStatus(4, b);
                    control.InternalResume();
                    return;
                }
                case 520: {
                    setStatus2(1);
                    // Status 520 is stored and reported as if it were 23.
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
                // length is 7 and the dot is at 3, giving a diff of 4. With no dot, ls is -1 and
                // diff becomes length + 1. A diff outside 2..5 means there is no extension of 1 to
                // 4 characters, and only then does the server content type fill an empty expected
                // mime type.
                int ls = engFile.internalFilePath().lastIndexOf(".");
                int diff = engFile.internalFilePath().length() - ls;
                if ((diff > 5 || diff < 2) && TextUtils.isEmpty(engFile.getExpectedMimeType()) && !TextUtils.isEmpty(contentType)) {
                    engFile.setMimeType(contentType);
                }
            }
            file.setPending(false);
            // Status 0 maps to 10, and 13 and 17 map to 11.
            file.setDownloadStatus((status == 0) ? 10 : 11);
            if (!isFile) {
                // A segmented file reaching this point is recorded with every segment completed.
                engSegmentedFile.setCompletedCount(engSegmentedFile.getTotalSegments());
            }
            // The complete event is sent only for status 0, while the update is sent for all three
            // statuses.
            if (status == 0)
                sendCompleteEvent(status);
            sendUpdate(3, file);

            control.setIdleNoStopNotification();

        }

    }
}
