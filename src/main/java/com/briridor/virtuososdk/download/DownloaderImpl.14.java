package com.briridor.virtuososdk.download;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadFactory;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadPoolExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.OrderedBlockingDeque;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.utility.logger.CnCLogger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;

public final class DownloaderImpl implements DownloaderInterfaces.IDownloader, IDownloaderControl, CpuMonitor.ICpUObserver, RejectedExecutionHandler
{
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
			// Only 0 means downloads are allowed; the handler treats any other code as a block.
			// Codes outside 0-9, including negative ones, map to INVALID_BLOCK.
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

	CnCThreadPoolExecutor threadPool;

	ExecutorService rejectExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("rej", 5));
	
	long lastUpdateTime = 0;

	DownloadStop downloadStop = new DownloadStop();

	RetryState retryState = new RetryState();
	
	/** Queue of pending progress updates */
	OrderedBlockingDeque<DownloadProgressRunnable> progressQueue;	

	ExecutorHook executorHook;
	
	/**
	 * Pairs a download thread with the downloader that runs it.
	 */
	private static class DownloadBinding
	{
		/**
		 * the download thread
		 */
		public DownloadThread thread;
		
		/**
		 * The downloader owning the thread.
		 */
		public DownloaderImpl downloader;
	}
	
	/**
	 * Retry details; while active, permission checks are repeated.
	 */
	private static class RetryState
	{
		/** flag to indicate if retry state is active */
		boolean active = false;
		int count = 0;
		long bytes = 0;
	}
	
	/**
	 * state information for the downloader
	 *
	 */
	protected static final class DownloadState
	{
		/** Marker to indicate if download is flushing performance information */
		boolean flushing = false;
		
		/** The asset that is being downloaded */
		Assets assets; 		
		/** Observer informed of downloader state changes */
		DownloaderInterfaces.DownloaderObserver observer;		
		/** context passed around the downloader */
		Context context;		
		/** config details for the downloads*/
		DownloadConfig config;		
		long totalBytes;
		
		/** the id of the asset to be downloaded  */
		String assetId;		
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
		/** Throughput sampled over a 15 second period */
		ThroughputMeter sampleThroughput = new ThroughputMeter(15000L);

	}
	
	/**
	 * Class providing static configuration information for the engine
	 * such as priority and payload sizes*/
	private static class DownloadConfig
	{
		// performance configuration details
		private int 			mThrottleDownloadFactor 			= 1;
		/**
		 * The constructor always calls setThrottleFactor, which replaces these defaults along with
		 * the worker counts and buffer sizes. Only the update interval, its percent, the default
		 * worker limit and the thread limit keep their initial values.
		 */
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
			// Worked example: factor 10 gives a sleep of 10 and factor 100 gives a sleep of 10 *
			// 100 = 1000, so the sleep grows roughly with the square of the factor.
			int newPriority = Math.max(1, mThrottleDownloadFactor / 10);
			int threadSleep = newPriority * mThrottleDownloadFactor;
			
			int futurePriority = 5;
			// The cast truncates toward zero, so a negative adjustment raises the worker limit.
			// Factor 1 gives 5 max and 2 min, while factor 100 gives 5 + 5 = 10 max and 2 + 2 = 4
			// min.
			float adjustment = (float)(0 - mThrottleDownloadFactor) * 0.05f;
			futurePriority = futurePriority - (int)(adjustment);
			int alternativeFuturePriority = Math.max(1, 2 - ((int)(-mThrottleDownloadFactor*0.02f)));
			mMaxWorkerThreads = Math.max(1,futurePriority);
			mMinWorkerThreads = alternativeFuturePriority;
			int newBufferSize = 102400;
			int newWriteBlockSize = 65536;			
			// Always 1, whatever the factor.
			mThreadPriority = 1;
			// For factor 1, 102400 + 1024 is capped at 102400. Factor 10 gives 10240 + 1024 =
			// 11264, and factor 100 gives 1024 + 1024 = 2048. The write block uses the same
			// formula with a 65536 cap.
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

	/**
	 * Dispatches on msg.what. For 1 and 2, msg.obj must be a DownloaderImpl, and for 3 it must be
	 * a DownloadBinding. The casts sit outside the try blocks, so a payload of the wrong type
	 * throws out of handleMessage.
	 */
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
			// Once cancelled, every message is dropped, including those already queued.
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
				// Exceptions are logged rather than rethrown so one failure does not escape the
				// looper thread.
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
					// The check runs only while retry is active and no stop has been requested,
					// and each pass reschedules the next one.
					if (me2.retryState.active && !me2.downloadStop.isSet()) {
						int perm = me2.checkPermissions();
						CnCLogger.Log.d("Permission is: [" + perm + "] - "+ DownloadPermission.permissionName(perm));
						boolean mStopped = false;
						if (perm != 0) {
							CnCLogger.Log.i("Downloads not permitted: " + perm);
							// The blocking permission code is recorded in downloadStop.attempts
							// before stopping.
							me2.downloadStop.attempts = perm;
							me2.downloadStop.errorCount = 1;
							me2.downloadStop.stop(true);
							mStopped = true;
						}

						// A new check is requested only if retry is still active after
						// checkPermissions and nothing was stopped. A block therefore ends the
						// repeating checks.
						if (me2.retryState.active && !mStopped) {
							me2.requestPermissionChecks();
						}
					}
				} catch (final Exception e) {
					CnCLogger.Log.e("Exception in check permissions at top level", e);
				}
				break;
			case 3: // recover a downloader from an unknown state
				// The binding carries both the thread to recover and the downloader that owns it.
				// A null binding or a null downloader is logged and ignored.
				final DownloadBinding thread = (DownloadBinding) msg.obj;
				if (thread == null) {
					CnCLogger.Log.e("Found NULL payload handling message in iHandler");
					return;
				}
				if (thread.downloader == null) {
					CnCLogger.Log.e("Found NULL DownloaderImpl handling message in iHandler");
					return;
				}
				try {
					thread.downloader.recoverHangingDownloader(thread.thread);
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
