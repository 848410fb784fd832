package com.briridor.virtuososdk.download;

import android.os.Bundle;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCDependancyExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadFactory;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadPoolExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.Filter;
import com.briridor.virtuososdk.internal.interfaces.concurrent.IDependancyRunnable;
import com.briridor.virtuososdk.internal.interfaces.concurrent.INamedRunnable;
import com.briridor.virtuososdk.internal.interfaces.concurrent.OrderedBlockingDeque;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;

public final class DownloaderImpl implements DownloaderInterfaces.IDownloader, IDownloaderControl,
        CpuMonitor.ICpUObserver, RejectedExecutionHandler
{
	ExecutorService rejectExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("rej", Thread.NORM_PRIORITY));
    VirtuosoEngineStatus engineStatus = null;
    private Bundle extras = new Bundle();
    private final AtomicReference<DownloadThread> downloadThread = new AtomicReference<>(null);
    private final AtomicReference<DownloadThread> currentThread = new AtomicReference<>(null);
    private boolean paused = false;
    int retryCount = 0;
    RetryState retryState = new RetryState();
    private DownloaderInterfaces.DownloadProvider downloadProvider;
    OrderedBlockingDeque<DownloadProgressRunnable> progressQueue;
    CnCThreadPoolExecutor threadPool;
    private Condition condition;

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
            // No segment is given, so the dependency key becomes the asset id.
            this(what, asset, null, arg, t, owner);
        }

        DownloadItemState(int what, IEngVSegmentedFile file, IEngVirtuosoFileSegment segment, DownloadThread t, DownloaderImpl owner) {
            // For segment requests arg is always -1, and the segmented file is passed on as the
            // asset.
            this(what, file, segment, -1, t, owner);
        }

        DownloadItemState(int what, IEngVAsset asset, IEngVirtuosoFileSegment segment, int arg, DownloadThread t, DownloaderImpl owner) {
            this.what = what;
            // type 4 assets are segmented files
            this.file = asset.getType() == 4 ? (IEngVSegmentedFile) asset : null;
            // file is null for any asset type other than 4, and the hook then leaves such requests
            // untracked.
            this.asset = asset;
            this.segment = segment;
            this.arg = arg;
            this.thread = t;
            this.owner = owner;
        }

        DownloadDependency[] initialMessages() {
            // Keyed on the segment id when a segment is given, otherwise on the asset id, so each
            // segment is tracked under its own id.
            DownloadDependency dep = new DownloadDependency(segment == null ? asset.getId() : segment.getId(), what);
            return messagesFor(dep);
        }

        /**
         * Lists the same-id dependencies a message type must wait for. Types -1, 0, 7, 8 and 10
         * wait on nothing, 9 waits on 8, 30 waits on 8, 9, 10, 7 and 15, and 20 waits on those
         * plus 30.
         */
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
				// Any other type throws, including 15 even though it appears as a dependency
				// above. A new message type needs its own case here.
				default:
                    throw new IllegalArgumentException("Not  A DownloadMessage Type");
            }
        }
    }

    /**
     * Resubmits the runnable of a dependant task as a retry, while holding the lock.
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
            // Only dependant tasks are resubmitted; any other runnable passed here is ignored.
            if (task instanceof CnCDependancyExecutor.DependantTask){
                try {
                    lock.lock();
                    CnCDependancyExecutor.DependantTask t = (CnCDependancyExecutor.DependantTask)task;
                    DownloadProgressRunnable r =  (DownloadProgressRunnable) t.Runnable();
                    // The hook-ready flag lets shouldSubmit accept this runnable while its
                    // identifier waits in retries. Setting the flag and submitting both happen
                    // under the shared lock.
                    r.setHookReady(true);
                    executor.submit(r);
                } finally {
                    lock.unlock();
                }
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
        	// Makes an interrupt during allowExecution let the waiting task run instead of
        	// refusing it.
        	stopping = true;
        }
        
        public void release2(){
        	// After this the hook holds no executor or queue, and replaceSubmission uses both, so
        	// no submission may reach it afterwards.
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
                    // Blocks until the condition reports this identifier complete. onAfterExecute
                    // signals after each removal, so waiters check again.
                    condition.awaitUntil(runnable.TaskIdentifier());
					CnCLogger.Log.dev(prefix + "dependancyCondition okay");

                } catch (InterruptedException e) {
                	// An interrupt outside shutdown denies execution. During shutdown the waiting
                	// task is still allowed to run.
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
                // Runnables without a dependency identifier never wait.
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
                            // indexOf and remove drop only one entry equal to the identifier,
                            // matching the single entry added per accepted submission in
                            // shouldSubmit.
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
                        // Signalled for every finished DownloadProgressRunnable, including
                        // untracked ones, so waiters re-evaluate after any run.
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
            // Sizes are compared as doubles through DoubleCompare. For example, content length
            // 1000 with current size 998 returns false.
            if (!CommonUtil.DoubleCompare.equals(size, length)) {
                CnCLogger.Log.w("Current size does not match content length: current size: " + size + ", content length: " + length);
                return false;
            }
            return true;
        }

        private boolean replaceSubmission(final DownloadProgressRunnable newRunnable, final DownloadDependency dependency){
            try {
                lock.lock();
                // Queued entries whose identifier equals the dependency are swapped for a
                // replacement task wrapping newRunnable. The filter returns null for all other
                // entries, leaving them in place. The result tells whether a swap happened, and
                // every queued entry is cast to IDependancyRunnable and FutureTask.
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
                    // Runnables whose request has no segmented file, like runnables of other
                    // types, are submitted untracked: they neither wait nor hold others back.
                    if (runnable.request.file != null) {
                        // The checks run in this order: same identifier already tracked, retry
                        // pending, upgrade source tracked. The first match decides, so a pending
                        // retry wins over an upgrade.
                        boolean allowSubmit = true;
                        // If this identifier is already tracked, its queued task is swapped for
                        // this runnable, and a successful swap means the runnable itself is not
                        // submitted. If nothing in the queue matched, it is submitted and a second
                        // equal entry is tracked; onAfterExecute removes one entry per completion.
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
                                                    
                        } else if (((DownloadDependency)runnable.TaskIdentifier()).hasUpgradeSource() && dependencies.contains(((DownloadDependency)runnable.TaskIdentifier()).upgradeSource())) {
                            // a task already submitted can be upgraded to this one, so try to replace it
                            allowSubmit = !replaceSubmission(runnable, ((DownloadDependency)runnable.TaskIdentifier()).upgradeSource());
                            CnCLogger.Log.dev(prefix +"NOT Storing submission of " + runnable.Name() +" upgrading already submitted task for processing. Tried replace with result " + (!allowSubmit));
                        } else {
                            CnCLogger.Log.dev(prefix +" Storing submission of : " + runnable.Name());
                        }

                        // The identifier is tracked before submission, so tasks that depend on it
                        // block in allowExecution until onAfterExecute removes it.
                        if (allowSubmit){
                            // A new DownloadDependency built from the identifier is stored rather
                            // than the identifier object itself.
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


    /**
     * Tells whether a dependency no longer waits on any of the tracked dependencies.
     */
    static class DependencyPredicate implements CnCReentrantLock.Predicate {

        private List<DownloadDependency> dependencies;
        public DependencyPredicate(List<DownloadDependency> dependencies) {
            this.dependencies = dependencies;
        }

        @Override
        public boolean complete(Object item) {
            return checkDependencies((DownloadDependency)item);
        }

        public boolean checkDependencies(DownloadDependency t) {
            // A dependency with no dependencies of its own is always complete. Otherwise it is
            // complete only when no tracked entry is one it dependsOn, and an empty list makes
            // every dependency complete.
            if (t.hasDependencies()) {
                for (DownloadDependency dep : dependencies) {
                    if (t.dependsOn(dep)) {
                        CnCLogger.Log.dev("Dependancy : " + dep + " not yet complete for " + t);
                        return false;
                    }
                }
                CnCLogger.Log.dev("Dependancies for " + t + "completed ");
            }
            return true;
        }
    }
    
    private static class DownloadBinding {
    	public DownloaderImpl downloader;
    	public DownloadThread thread;
    }
    
    private static class RetryState {
    	boolean active = false;
    	long bytes = 0L;
    	int count = 0;
    }

}
