package com.briridor.virtuososdk.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCDependancyExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadFactory;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadPoolExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.INamedRunnable;
import com.briridor.virtuososdk.internal.interfaces.concurrent.OrderedBlockingDeque;
import com.briridor.virtuososdk.internal.interfaces.concurrent.RunnableHook;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

public final class DownloaderImpl implements DownloaderInterfaces.IDownloader, IDownloaderControl,
        CpuMonitor.ICpUObserver, RejectedExecutionHandler {

    ExecutorService rejectExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("rej", 5));

    /**
     * Status of the engine
     */
    VirtuosoEngineStatus engineStatus = null;

	private DownloadState state;
    
    /** The downloadProvider. */
    private DownloaderInterfaces.DownloadProvider downloadProvider;
    
    private RegistryInstance registry;

    private Settings settings;

    private CpuMonitor cpuMonitor;
    OrderedBlockingDeque<DownloadProgressRunnable> progressQueue;
    private static class DownloadBinding {
    	public DownloaderImpl downloader;
    	public DownloadThread thread;
    }
    CnCThreadPoolExecutor threadPool;
    
    /**
     * The reentrant lock that controls access to queue
     */
    CnCReentrantLock lock;

    /**
     * This is a friendlier thread reference for the singleton download thread running now.
     */
    private final AtomicReference<DownloadThread> downloadThread = new AtomicReference<>(null);
    
    
    /*package*/ DependancyHook hook;
    
	private boolean paused = false;

	private static class RetryState {
		boolean active = false;
		long bytes = 0;
		int count = 0;
	}
	
    int retryCount = 0;

	RetryState retryState = new RetryState();

    /**
     * The flag methods are synchronized on the instance. reset() also zeroes the attempt and error
     * counters.
     */
    public static class DownloadStop {
        private volatile boolean stopped = false;
        int attempts = 0;
        int errorCount = 0;

        public synchronized void stop(boolean stop){stopped = stop;}
        public synchronized boolean isSet(){return stopped;}
        synchronized void reset(){stopped = false; attempts=0; errorCount=0;}
    }

    /**
	 * The Class DependencyRunner submits a dependant download task to the executor
	 * once its dependencies are resolved.
	 */
	static class DependencyRunner implements Runnable {

		/** The task. */
		private final Runnable task;
		
		/** The executor. */
		private final ThreadPoolExecutor executor;
		
		/** The lock. */
		private final CnCReentrantLock lock;
		
		/**
		 * Instantiates a new dependency runner.
		 *
		 * @param work the work
		 * @param executor the executor
		 * @param lock the lock
		 */
		DependencyRunner(Runnable work, ThreadPoolExecutor executor, CnCReentrantLock lock) {
			task=work;
			this.executor = executor;
			this.lock=lock;
		}
		
		@Override
		public void run() {
			
			// Only dependant tasks are unwrapped and submitted. Any other Runnable is dropped
			// without running.
			if (task instanceof CnCDependancyExecutor.DependantTask) {
				
				try {
					// The lock is held while the hook flag is set and the task is submitted, so
					// the predicate check and submission happen as one step under the queue lock.
					lock.lock();
					
					DownloadProgressRunnable work = (DownloadProgressRunnable)((CnCDependancyExecutor.DependantTask)task).Runnable();
					// The flag must be set before submit. It records that the dependency check
					// passed before the task's hook is called.
					work.setHookReady(true);
					executor.submit(work);
					
				} finally {
					lock.unlock();
					
				}
			}
		}
		
	}
	
	
	
	static class DependencyPredicate implements CnCReentrantLock.Predicate {
		
		private List<DownloadDependency> dependencies;
		
		@Override
		public boolean complete(Object o) {
			return checkDependencies((DownloadDependency)o);
		}
		
		/**
		 * Initialise the predicate checker for a set of tasks
		 * @param dependencies
		 */
		public DependencyPredicate(List<DownloadDependency> dependencies) {
			this.dependencies = dependencies;		
		}
		
		/**
		 * Check the list of dependencies to see if they are complete.
		 * The list can be either events waiting to be completed, or events in the execution queue with it assets
		 *
		 * @param candidate the candidate runnable to check
		 * @return true if dependancies are resolved
		 */
		public boolean checkDependencies(DownloadDependency candidate) {	
			
			// Types that isRunnable() reports false for pass at once without scanning the list.
			// All other types are blocked by the first listed dependency they conflict with. An
			// unlisted type reaches conflictsWith and throws there.
			if (candidate.isRunnable()) {
				
				for(DownloadDependency dep : dependencies) {
					
					if (candidate.conflictsWith(dep)) {
						CnCLogger.Log.dev("Dependancy : " + dep + " not yet complete for " + candidate); 
						return false;
					}
				}
				
				CnCLogger.Log.dev("Dependancies for " + candidate + "completed ");
			}
			
			return true;
		}
	}
	
    /**
     * Shared by every progress task of one downloader. Tasks read it through
     * request.downloader.state.
     */
    protected static final class DownloadState {
		
		/** The context. */
		Context context;

		/** Identifier shown in log output. */
		String assetId;
		
		/** The assets. */
		Assets assets;
		
		/** The observer for reporting to the client. */
		DownloaderInterfaces.DownloaderObserver observer;
		
		DownloadConfig config;
		
		long totalBytes;
		
		/** <code>true</code> if the download is flushing existing operations */
		boolean flushing = false;

		int retryCount = 0;
		
		double allowedStorage = 0;
		double allowedCell = 0;
		
		double currentStorage = 0;
		
		double averageSpeed  = 0;
		double cellBytes=0;
		double cellRate=0;

		
		int bufferSize = 0;

        long startTime = 0;

        /** Throughput meters */
        ThroughputMeter currentThroughput = new ThroughputMeter();
        ThroughputMeter overallThroughput= new ThroughputMeter();
        ThroughputMeter sampleThroughput = new ThroughputMeter(15000L);//15 seconds for sampling
    }

	/**
	 * Identifies a task by asset id and message type. It is used both as the queue key and for the
	 * ordering rules between tasks.
	 */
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
			// Only type 9 compares asset ids. Types 20 and 30 wait on matching tasks of any asset.
			// Any type not listed throws, so every message type in use needs a case here.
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
			// Only segment progress messages can be superseded by a later message.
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
			// The dependency identity is (asset id, msg.what). msg.obj must be a
			// DownloadItemState, or the cast fails before any field is set.
			super(msg.what, completionHandler, new DownloadDependency(assetDescriptor.Asset_Id,msg.what),((DownloadItemState)msg.obj).initialMessages());

			this.assetDescriptor = assetDescriptor;
			// Example: asset 12, parent 3, type 9 gives "update_12_3_9_" followed by the type
			// name.
			String workName =  	"update_" + assetDescriptor.Asset_Id
				+ "_" + assetDescriptor.Parent_Id 
				+ "_" + msg.what 
				+ "_" + messageTypeName(msg.what)
				;
			this.name = workName;
			CnCLogger.Log.dev( "Created  : DownloadMessage: " + Name() + "with _id " + String.valueOf(TaskIdentifier()));
			 
			this.messageType = msg.what;
			this.request = (DownloadItemState)msg.obj;
			downloadState = request.downloader.state;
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


		/**
		 * The run hook is told of the start and end of every run, including runs skipped because
		 * of a flush, since the skip returns inside the try.
		 */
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

					// Timed updates are throttled: they only do work if minUpdateInterval
					// milliseconds have passed since the thread's last timed update. Otherwise the
					// result is false.
					long elapsedTime = System.currentTimeMillis() - request.thread.lastTimedUpdate;

					if (elapsedTime >= downloadState.config.minUpdateInterval) result = new Result<>((DownloadDependency) TaskIdentifier(),handleTimedUpdate());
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
				// A hook that returns true from onEndRun consumes the error. The error is kept
				// only when a result was already assigned.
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

			int totalSegments = request.segmentedFile.getTotalSegments();
			// Capped at the total so the modulo checks and reported counts never see more
			// completed segments than exist.
			int totalSegmentsComplete = Math.min(request.segmentedFile.getTotalSegmentsComplete(), totalSegments);

			request.segment.saveOnCompleteMessage(CommonUtil.getApplicationContext());

			int threadLimit = downloadState.config.getThreadLimit();
			// The threadLimit > 0 test guards the modulo against division by zero. With a limit of
			// 4 this fires at 4, 8, 12 completed segments, and also at 0, since 0 % 4 == 0.
			if (threadLimit > 0 && totalSegmentsComplete % threadLimit == 0) {

				Bundle bundle = new Bundle();
				IEngVSegmentedFile segFile = request.segmentedFile;
				if (segFile != null) {
					bundle.putInt("virtuoso_file_id",segFile.getId());
					bundle.putInt("virtuoso_file_status",segFile.getDownloadStatus());
					bundle.putDouble("virtuoso_file_expected",segFile.getExpectedSize());
					bundle.putDouble("virtuoso_file_current",segFile.getCurrentSize());
					bundle.putInt("virtuoso_file_count",segFile.getTotalSegmentsComplete());
				}

				onSegmentsComplete = true;
				sendFileProgress(request.segmentedFile, true);
				downloadState.observer.segmentsComplete(request.downloader, bundle);

			}

			// report progress updates (if enabled)
			int percentUpdate = (totalSegments / 100) * downloadState.config.minUpdateIntervalPercent;
			if (downloadState.config.minUpdateIntervalPercent < 100 && (percentUpdate > 0 && totalSegmentsComplete % percentUpdate == 0)) {

				int segPercent = (int) (100 * request.segmentedFile.getFractionComplete());

				// A report is sent only when the percentage has advanced by at least the interval
				// since the last report. With the last report at 20 and an interval of 10, 29 is
				// skipped and 30 is reported.
				if (segPercent - request.thread.lastReportedPercent >= downloadState.config.minUpdateIntervalPercent) {

					request.thread.lastReportedPercent = segPercent;

					handleTimedUpdate();
					onSegmentsComplete = true;

				}

			}
			//all other callbacks handled if onSegmentsComplete == true
			if (!onSegmentsComplete) {
				sendFileProgress(request.segmentedFile, true);
			}
			return true;
		}

		private boolean handleSegmentUpdate() {
			
			// Saves the segment, then reports progress with the persisted flag set.
			request.segmentedFile.downloaderUpdateSegment(CommonUtil.getApplicationContext(),request.segment);
			sendFileProgress(request.segmentedFile, true);
				
			return true;
		}

		/**
		 * This method is in effect a logging job it persists state and reports segment status. Nothing fundamental occurs here.
		 * @return always true
		 */
		private boolean handleTimedUpdate() {
		
			// Stamped before the work, so the throttle in run() measures from the start of this
			// update.
			request.thread.lastTimedUpdate = System.currentTimeMillis();

			request.segmentedFile.downloaderUpdateSegment(CommonUtil.getApplicationContext(),request.segment);		
			sendFileProgress(request.segmentedFile, request.thread.saveSilently);
			
			return true;
		}
		
		/**
		 * Forwards the periodic tick to the download thread.
		 */
		private boolean handleEngineTick() {
			request.thread.tick();
			return true;
		}

		/**
		 * Do additional sanity checks for new content that has downloaded.
		 * @return the completion reason
		 */
		private int runSanityCheck(){
			
			CnCLogger.Log.d("++ doNewAssetSanityCheck");
			int completionReason = request.completionReason;
			// The checks run only for a zero completion reason with the thread's feature flags
			// false. In every other case the incoming reason is returned unchanged.
			if (completionReason == 0 && !request.thread.getFeatureFlags()) {
                SanityChecker sc = new SanityChecker(request.asset,downloadState);
                boolean canContinue = true;

                // Content lengths are validated only after the count check passes, so at most one
                // failure is logged.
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
                    // The reason may change here. Segment cleanup and license fetching below run
                    // only while it is still 0.
                    completionReason = sc.handleInvalidContent(request.thread.threadRetryCount);
                }



                if (completionReason == 0) {
                    if (request.asset.getType() == 4) {
                        IEngVSegmentedFile file = (IEngVSegmentedFile)request.asset;
                        //Remove any segment errors
                        if (file.getSegmentErrorCount() > 0) {
                            CnCLogger.Log.d(" doNewAssetSanityCheck has errored segments - removing them...");
                            int removed = sc.removeIncompleteFragments(request.thread.threadRetryCount);
                            CnCLogger.Log.w("Removed incomplete Segments : " + removed);
                        }
    
                        // fetch licenses if needed
                        CnCLogger.Log.d("fetching licenses if needed");
                        boolean isProtected = file.isContentProtected();
                        boolean isSupportedType = file.contentProtectionTypeIsSupported();
                        boolean hasLicenses = file.hasLicenses(downloadState.context);
    
                        if(isProtected && isSupportedType && !hasLicenses) {
                            // A failed license fetch is only logged and does not change the
                            // completion reason.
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
            // Completion for one thread is serialised on its completionLock.
            synchronized (request.thread.completionLock) {
            	try {
                    try {
                        if (request.asset.getType() == 4 || request.asset.getType() == 1 || request.asset.getType() == 9) {
                            CnCLogger.Log.dev("c[ " + downloadState.assetId + "]  doNewAssetComplete handle completion");
                            request.thread.handleCompletion(request.completionReason, request.asset);
                        } else
                            CnCLogger.Log.e("c[ " + downloadState.assetId + "] doAssetComplete invalid contentType[" + request.asset.getType() + "] completion reason -> " + request.completionReason);

                        CnCLogger.Log.dev("c[ " + downloadState.assetId + "]  doNewAssetComplete handle kill");
                        // handleKill runs even when the asset type is not one of the handled
                        // types. Exceptions from either call are logged and go no further.
                        request.thread.handleKill(request.completionReason, request.thread.threadRetryCount);
                    } catch (Exception e) {
                        CnCLogger.Log.e("c[ " + downloadState.assetId + "] Uncaught exception in Download Completion: ", e);
                    }
                }
                finally
                {
                    // In finally, so the thread reference is cleared, the segment provider
                    // finalised and the next download requested even when completion throws.
                    request.downloader.downloadThread.compareAndSet(request.downloader.downloadThread.get(),null);
                    if (request.segmentedFile != null) {
                        request.segmentedFile.finalizeDownloadSegmentProvider();
                    }
                    CnCLogger.Log.dev("c[ " + downloadState.assetId + "]  doNewAssetComplete requesting next");
					request.thread.requestNext();
                }
            }

            CnCLogger.Log.dev("c[ " + downloadState.assetId + "] -- doNewAssetComplete");

			return true;
		}
		
		private void sendFileProgress(IEngVSegmentedFile segFile,boolean persistedUpdate) {
            Bundle bundle = new Bundle();
            //pop item into the bundle
            bundle.putParcelable("virtuoso_file",segFile);
            downloadState.observer.hlsProgressUpdate(request.downloader, bundle, persistedUpdate);
        }




		/**
		 * Pairs a task's identifier with its value. The error is filled in only after run()
		 * finishes.
		 */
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

	/**
	 * Control used for secondary downloads. It keeps its own status, starting at 0, and passes
	 * each change to the secondary observer.
	 */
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
			// The latch, when present, is counted down on every status change, not only the first.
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

	/**
	 * Forwards only general download updates to the secondary observer. Quota, segment-complete
	 * and segment-progress callbacks throw IllegalStateException, so those must never be routed
	 * here.
	 */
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
}
