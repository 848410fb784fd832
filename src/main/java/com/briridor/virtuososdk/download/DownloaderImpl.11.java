package com.briridor.virtuososdk.download;

import static com.briridor.virtuososdk.utility.logger.CnCLogger.Log;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCDependancyExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadFactory;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadPoolExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.INamedRunnable;
import com.briridor.virtuososdk.internal.interfaces.concurrent.NamedRunnable;
import com.briridor.virtuososdk.internal.interfaces.concurrent.OrderedBlockingDeque;
import com.briridor.virtuososdk.monitor.BatteryMonitor;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.monitor.MemoryMonitor;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class DownloaderImpl implements DownloaderInterfaces.IDownloader, IDownloaderControl, CpuMonitor.ICpUObserver, RejectedExecutionHandler {

    ExecutorService rejectedExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("rej", 5));
    VirtuosoEngineStatus engineStatus = null;
    private Bundle extras = new Bundle();
    private final AtomicReference<DownloadThread> activeThread = new AtomicReference<>(null);
    private boolean stopped = false;
    int downloadCount = 0;
    long lastUpdateTime = 0L;
    List<DependantDownload> dependencies = new ArrayList<>();
    private DownloaderInterfaces.DownloadProvider downloadProvider;
    private BackplaneSettings backplaneSettings;
    private BatteryMonitor batteryMonitor;
    private CpuMonitor cpuMonitor;
    CpuMonitor.CpuInfo cpuInfo;
    ExecutorService downloadExecutor;
    OrderedBlockingDeque<DownloadProgressRunnable> progressQueue;
    CnCThreadPoolExecutor progressExecutor;
    CnCReentrantLock lock;
    ExecutorHook executorHook;
    private Condition lockCondition;

    public static class DownloadStop {
        private volatile boolean stopped = false;
        int attempts = 0;
        int errorCount = 0;
        public synchronized void stop(boolean stop) {stopped = stop; }
        public synchronized boolean isSet() {
            return stopped;
        }
        /**
         * The stop flag and both counters are cleared so the same object can be used for the next
         * run.
         */
        synchronized void reset(){
            stopped = false;
            attempts = 0;
            errorCount = 0;
        }
    }

    private static class DownloadBinding {
        public DownloaderImpl downloader;
        public DownloadThread thread;
    }


    private static class DownloadThread extends Thread {
        final private Bundle bundle;
        private IEngVAsset asset;
        private DownloaderImpl owner;
        final private DownloadStop downloadStop;
        final private IDownloaderControl control;
        final private DownloadState state;
        final private RetryState progress;

        private Bundle headers;
        private CountDownLatch latch;
        private Integer abortCode = null;
        private List<Integer> killCodes = new ArrayList<Integer>();
        private MemoryMonitor memory;
        private CpuMonitor.CpuInfo cpuInfo;
        private AtomicInteger attempts = new AtomicInteger();
        private AtomicBoolean abortRequested = new AtomicBoolean(false);
        private long lastCheckTime = 0;
        volatile boolean aborted = false;

        private boolean finished = false;
        private boolean completionRun = false;

        private static class DefaultHostnameVerifier implements HostnameVerifier {

            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // The platform default verifier is looked up on each call and the check is
                // delegated to it.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        }

        /**
         * Usage is added to the running total and reported at most once per 30 seconds unless
         * forced. For example, 20 s after the last report nothing is sent, while 31 s after it the
         * whole total is sent and cleared.
         */
        synchronized private void reportQuota(final int usage, boolean force)
        {
            state.bufferSize += usage;

            // only report once every 30 seconds unless forced.
            long totalNanoTime = System.nanoTime();
            long nanoTime = totalNanoTime - state.startTime;
            long elapsedSeconds = TimeUnit.NANOSECONDS.toSeconds(nanoTime);
            if (elapsedSeconds > 30 || force)
            {
                // The window and the total are reset before the observer check, so usage gathered
                // while no observer is set is not carried into the next report.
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

                // The observer is called on a new thread so this synchronized method does not hold
                // its lock during the callback.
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
            // Only assets of type 1 or 9 receive size updates; other types are left unchanged.
            if ((asset.getType() == 1) || (asset.getType() == 9)) {
                asset.setCurrentSize(currentSize);
                owner.postAssetUpdate(asset, this);
            }
        }

        private void markStarted()
        {
            asset.setDownloadStatus(1);
            lastCheckTime = System.currentTimeMillis();
            sendUpdate(37, (Parcelable) asset);
        }

        private void setStatusAndNotify(int status)
        {
            // set the status being used.
            asset.setDownloadStatus(status);
            // notify the owner downloader
            notifyStatus();
        }

        /**
         * Each status update also refreshes lastCheckTime, as markStarted does.
         */
        private void notifyStatus(){
            lastCheckTime = System.currentTimeMillis();
            sendUpdate(2, (Parcelable) asset);
        }

        /**
         * This lets a checked exception be thrown without declaring it. The type parameter is
         * erased, so the cast never fails and the original exception propagates unchanged.
         */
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
            // The token must not be at the start of the header, and the extra 1 skips the opening
            // quote. For example, attachment; filename="a.mp4" gives index 12, offset 22 and the
            // name a.mp4. The value is expected to be quoted, because the name is cut at the next
            // double quote.
            if (index > 0) {
                int offset = index + token.length() + 1;
                if (offset < disposition.length()) {
                    String substr = disposition.substring(offset);
                    substr = substr.trim();
                    substr = substr.substring(0, substr.indexOf('"'));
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
            // A string that parses as a URL and converts to a URI is returned unchanged; otherwise
            // it is rebuilt from its scheme, authority, path and query.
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

                    // Names come from a set and getQueryParameter returns the first value, so a
                    // repeated key keeps only its first value. The fragment is not copied into the
                    // rebuilt URL.
                    for (String key : queryParamNames(orig)) {

                        String encodedValue = orig.getQueryParameter(key);
                        // Values are decoded first because appendQueryParameter encodes them
                        // again, and this avoids double encoding.
                        String value = Uri.decode(encodedValue);
                        // This will add to the query in a encoded manner, so we get no exceptions
                        builder.appendQueryParameter(key, value);
                    }
                    fixed = builder.toString();
                } catch (Exception e1){
                    // If rebuilding fails, the original string is returned as it was.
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
            // For example, "a=1&b&a=2" gives the set {a, b}; names are kept as written, without
            // decoding.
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
                // finished becomes true when the file has fewer segments than the configured
                // worker threads.
                DownloadThread.this.finished = file.getTotalSegments() < state.config.maxWorkerThreads;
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
                    // nextSegment runs before the abort check, so after an abort one more segment
                    // may be fetched and then not submitted.
                    while ((segment = nextSegment()) != null && !abortFlag.get())
                    {
                        // The same set is passed to the provider, and this check keeps a segment
                        // id from being submitted twice.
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

                    // If no segment was submitted, no worker will ever count down doneLatch, so it
                    // is released here.
                    if (this.startedCount.get() == 0){
                        doneLatch.countDown();
                    }
                }

                public void submitSegment(IEngVirtuosoFileSegment segment, String name)
                {
                    try {
                        this.lock.lock();
                        // This caps the segments handed over but not yet finished at
                        // getMaxPreparedThreads. Each task decrements the count and signals the
                        // condition in its finally block.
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
                        // The dependency is recorded before the task is submitted, so it is
                        // already in the list when that task's finally block removes it.
                        owner.dependencies.add(new DependantDownload(segment.getId(), 15));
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
                // attempts also serves as the segment status counter, so it must be zero before
                // any task starts for the first-failure compareAndSet in the tasks to succeed.
                attempts.set(0);
                cpuInfo.clearPeakData();
                // The owner is registered as a CPU observer before any segment is submitted.
                owner.cpuMonitor.addObserver(owner);
                this.runDownloads();
            }

                /** Wraps the segment provider's threadsafe loading mechanics */
                synchronized IEngVirtuosoFileSegment nextSegment() {
                    // The method is synchronized on the loader so that provider calls using the
                    // shared loadedSegments set do not overlap.
                    Context context =  CommonUtil.getApplicationContext();
                    IEngVirtuosoFileSegment segment = file.getNextDownloadSegment(context, loadedSegments);
                    return segment;
                }

                /** Downloads one segment of this file.
                 *
                 * @param segment The thread "work" unit, i.e. {@link com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment}
                 * @param abort The shared thread abort flag.
                 * @return legacy result code
                 */
                private int downloadSegment(IEngVirtuosoFileSegment segment, AtomicBoolean abort)
                {
                    return downloadFragment3(this.file, segment, fileIndex, abort);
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
                // The status counter received here is the thread's shared attempts counter, which
                // startDownload resets to zero; compareAndSet(0, format) below therefore lets only
                // the first aborting segment record its code.
                this.statusCode = status;
                // The errorFlag received here is the thread's abortRequested flag, passed in from
                // submitSegment; when it is set, the result is replaced by the thread's abortCode.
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

                // activeCount counts tasks that are running, not tasks that were submitted; it is
                // decremented at the end of the finally block.
                final int threadCount = activeCount.incrementAndGet();

                Log.v(name + " starting runnable " + "actives = " + threadCount + " current: " + index);
                Log.dev(name + " download start free runtime mem kb " + memory.getRuntimeFreeKb());

                try {

                    if (!abortFlag.get()) {
                        int format = 0;
                        // A 516 result, a throughput drop, repeats the download of this segment
                        // until another code comes back or either abort flag is set.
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
                                boolean shouldAbort = segment.isEncryptionSegment() || !shouldRetry || state.maxSegmentErrors < retrycount;

                                // Only one segment wins this compareAndSet, so the file status
                                // code comes from that first failure and later failures do not
                                // overwrite it.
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
                    // Removal matches by equals, so it must use the same id and 15 as the entry
                    // added in submitSegment. DependencyPredicate treats a download as not ready
                    // while a matching entry is still in the list.
                    owner.dependencies.remove(new DependantDownload(segment.getId(), 15));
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
                        // This wakes submitSegment, which waits on this condition while the
                        // preparing count is at its limit; without the signal the loader would
                        // block once the limit is reached.
                        workAvailable.signalAll();

                    } finally {
                        lock.unlock();
                    }

                    // The queue counter is decremented earlier in this block, so the last worker
                    // to finish can see both counters at zero and release doneLatch.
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
    }// Download thread

    // hands a dependant task's runnable to the coordinating executor.
    static class DependencyRunner implements Runnable {

        private final Runnable task;
        private final ThreadPoolExecutor coordinatingExecutor;
        private final CnCReentrantLock lock;

        DependencyRunner(Runnable runnable, ThreadPoolExecutor coordinatingExecutor, CnCReentrantLock lock){
            this.task = runnable;
            this.coordinatingExecutor = coordinatingExecutor;
            this.lock = lock;
        }

        @Override
        public void run() {
            // Tasks that are not a DependantTask are ignored. The wrapped runnable must be a
            // DownloadProgressRunnable, or the cast throws ClassCastException.
            if (task instanceof CnCDependancyExecutor.DependantTask){
                try {
                    lock.lock();
                    DownloadProgressRunnable runner = (DownloadProgressRunnable)(((CnCDependancyExecutor.DependantTask) task).Runnable());
                    runner.setHookReady(true);
                    this.coordinatingExecutor.submit(runner);
                }finally {
                    lock.unlock();
                }
            }
        }
    }

    static class DependencyPredicate implements CnCReentrantLock.Predicate{

        /**
         * This holds the list passed in, not a copy. The segment tasks change that list under
         * owner.lock, so iterating it without that lock can fail with
         * ConcurrentModificationException.
         */
        private List<DependantDownload> dependencies;

        @Override
        public boolean complete(Object item){
            return checkDependencies((DependantDownload)item);
        }

        public DependencyPredicate(List<DependantDownload> dependencies){
            this.dependencies = dependencies;
        }
        
        /**
         * A download with no dependencies is always ready; otherwise it is ready only when no
         * entry in the list is one it depends on.
         */
        public boolean checkDependencies(DependantDownload download){
            boolean nogo = false;
            if (download.hasDependencies()) {
                Iterator<DependantDownload> it = dependencies.iterator();
                while (!nogo && it.hasNext()) {
                    DependantDownload dId = it.next();
                    if (download.dependsOn(dId)) {
                        CnCLogger.Log.dev("Dependancy : " + dId + " not yet complete for " + download);
                        nogo = true;
                    }
                }

                if (!nogo){
                    CnCLogger.Log.dev("Dependancies for " + download + "completed ");
                }
            }
            return !nogo;
        }
    } // DependencyPredicate

    private static class RetryState {
        long bytes = 0;
        int count = 0;
        boolean active = false;
    }


    static class ThroughputMeter implements DownloaderInterfaces.IThroughput {

        private double totalBytes = 0;
        private long elapsedMs = 0;
        private long lastTime = 0;
        private long timeWindowMs = Long.MAX_VALUE;

        ThroughputMeter() {}

        ThroughputMeter(long timeWindowMs) {
            this.timeWindowMs = timeWindowMs;
        }

        /**
         * markStart must be called before the first addBytes; otherwise the first interval is
         * measured from time zero.
         */
        public void markStart() {
            lastTime = new Date().getTime();
        }

        public void addBytes(long bytes) {
            synchronized (this) {
                long now = new Date().getTime();
                // Once the window is reached, the totals are cleared and the bytes and time of
                // this call are dropped, so counting starts afresh from this call.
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
            // 1024 * 128 = 131072 bytes per megabit, so the result is in megabits per second.
            // Elapsed time is truncated to whole seconds; for example, 1,310,720 bytes over 10,500
            // ms gives 1.0.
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
}
