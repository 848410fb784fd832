package com.briridor.virtuososdk.download;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import com.briridor.virtuososdk.backplane.DownloadStartPermissionRequest;
import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCDependancyExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadFactory;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadPoolExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.OrderedBlockingDeque;
import com.briridor.virtuososdk.monitor.BatteryMonitor;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.monitor.ExternalStorageInfo;
import com.briridor.virtuososdk.monitor.MemoryMonitor;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;
import java.io.IOException;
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
import java.util.concurrent.locks.Condition;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Downloader that runs the download of each asset on its own download thread.
 */
public final class DownloaderImpl implements DownloaderInterfaces.IDownloader, IDownloaderControl, CpuMonitor.ICpUObserver, RejectedExecutionHandler
{
	/**
	 * The maximum number of errors we try to download an item before we give up.
	 */
	public static Integer MAX_DOWNLOAD_ERRORS       = 3;

    private static class DownloadBinding {
        public DownloadThread thread;
        public DownloaderImpl downloader;
    }

	CnCThreadPoolExecutor threadPool;

	ExecutorService downloadExecutor;

	/**
	 * Single thread executor used for rejected tasks.
	 */
	ExecutorService rejectExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("rej",Thread.NORM_PRIORITY));

	DependancyHook hook;

	CnCReentrantLock lock;

	VirtuosoEngineStatus engineStatus = null;

	private Bundle batteryConfig = new Bundle();

	private Bundle extras = new Bundle();

	private BatteryMonitor batteryMonitor;

	private CpuMonitor cpuMonitor;
	
	OrderedBlockingDeque<DownloadProgressRunnable> progressQueue;

	/**
	 * Holds the thread executing the current download.
	 */
	private final AtomicReference<DownloadThread> currentThread = new AtomicReference<DownloadThread>(null);

	private Condition condition;
	
	private boolean paused = false;

	private DownloaderInterfaces.DownloadProvider downloadProvider;

	private Settings settings;
	
	int retryCount = 0;
	
	long lastUpdateTime = 0;
	
	List<DownloadDependency> dependencies = new ArrayList<DownloadDependency>();

	RetryState retryState = new RetryState();
    private static class RetryState {
        /**
         * bytes is what the current attempt has read. count is the number of failed attempts in
         * this run.
         */
        long bytes = 0;
        int  count = 0;
        boolean active = false;
    }

	/**
	 * Package level access only
	 */
	CnCReentrantLock.AwaitableCondition awaitCondition;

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
			// Only dependant tasks are resubmitted; any other rejected runnable is dropped. The
			// wrapped runnable must be a DownloadProgressRunnable, or the cast throws.
			if (task instanceof CnCDependancyExecutor.DependantTask) {
				try {
					taskLock.lock();
					DownloadProgressRunnable runnable = (DownloadProgressRunnable) ((CnCDependancyExecutor.DependantTask) task)
							.Runnable();
					// The task is marked as rejected before it is resubmitted, and the lock is
					// held throughout, so the flag is set before the task can run again.
					runnable.setRejected(true);
					executor.submit(runnable);
				} finally {
					taskLock.unlock();
				}
			}
		}
	}

	/**
	 * Completes only when none of the given dependencies still blocks the checked one.
	 */
	static class DependencyPredicate implements CnCReentrantLock.Predicate {
		private List<DownloadDependency> pending;

		@Override
		public boolean complete(Object o) {
			return dependenciesComplete((DownloadDependency) o);
		}

		public DependencyPredicate(List<DownloadDependency> pending) {
			this.pending = pending;
		}

		public boolean dependenciesComplete(DownloadDependency dependency) {
			// A dependency with no dependencies is always complete. Otherwise it is incomplete
			// while any pending entry is one it depends on. An empty pending list gives true.
			if (dependency.hasDependencies()) {
				for (DownloadDependency other : pending) {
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
	 * private class representing the actual thread doing the download, separate from the downloader container or
     * worker.
	 */
	private static class DownloadThread extends Thread
	{
		private AtomicInteger attempts = new AtomicInteger();
		private Object monitor = new Object();
        private AtomicBoolean abortRequested = new AtomicBoolean(false);
        private boolean completionRun = false;
        private Integer abortCode = null;
        private List<Integer> killCodes = new ArrayList<Integer>();

        private long lastCheckTime = 0;
        private final Object killLock = new Object();
		volatile boolean aborted = false;
		private final DownloaderImpl.RetryState progress;
		private final DownloadState state;
		private final IDownloaderControl control;
		private Settings settings;
		private EventInstance eventLog;
		private IEngVAsset asset;
		private final DownloaderInterfaces.DownloaderObserver observer;
		private MemoryMonitor memory;
        private DownloaderImpl owner;
        private final BackplaneSettings backplaneSettings;
		private final DownloadStop downloadStop;
		private CountDownLatch latch;
		
		private static class StrictHostnameVerifier implements HostnameVerifier {

			@Override
            public boolean verify(String hostname, SSLSession session) {
				// The default verifier is looked up on each call, so a later change to the
				// HttpsURLConnection default takes effect here.
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}

		}

        /**
         * Handles the kill codes collected for this download, unless the state is flushing or the code is 517.
         * @param code the kill code that triggered the handling
         * @param downloader The owning downloader.
         */
        private void handleKillCodes(int code, DownloaderImpl downloader)
        {
			CnCLogger.Log.d("c[ " + state.assetId+ "] ++ " + "handleKillCodes");
			// Returning here leaves the collected kill codes in the list, because the clear at the
			// end is never reached.
			if (state.flushing) {
				return;
			}
			
			// Code 517 also returns before the clear, so any codes collected so far stay queued
			// for a later call.
			if (code == 517) {
				return;
			}
			
			CnCLogger.Log.i("c[ " + state.assetId+ "] " + "handleKillCodes:  size -> " + killCodes.size());
            //drop the leading code if it matches the trigger, unless it is the single completion code
            if (!killCodes.isEmpty() && killCodes.get(0) == code &&
                !(killCodes.size() == 1 && code == 0 && killCodes.get(0) == 0)) {
                // The code that triggered the handling was already acted on by the caller, so it
                // is dropped to avoid handling it twice. For example, codes [2, 16] with trigger 2
                // handle only 16. A lone [0] with trigger 0 is kept so the resume check below
                // still runs.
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

                                Bundle b1 = new Bundle();
                                b1.putParcelable("virtuoso_file", asset);

                                observer.saveFileState(downloader, b1, true);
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
            // The list is cleared only after every code was handled without an exception, so each
            // code is acted on once.
            killCodes.clear();
        }

        void killDownload(int code, DownloaderImpl downloader) {
           synchronized(killLock) {
			   CnCLogger.Log.i("c[ " + state.assetId+ "] " + "kill Download:  uuid -> " + asset.getUuid() + " Reason -> " +code);

               // Codes are validated before anything is recorded, so an invalid code throws and
               // leaves the abort state unchanged.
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
                   // Completion has already run, so nothing will read the queue later. The code is
                   // handled right away on the calling thread, while killLock is held.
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
			// This maps a stop code to a file status. The completionStatus argument is ignored.
			// For example, 16 and 515 both give 5, 518 gives 4, and any code not listed gives 1.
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
			// A value of -1 means no limit. Any setting above -1, or a forced permission request,
			// makes a permission check necessary.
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
				// An asset already at status 11 is not downloaded. It is completed with stop code
				// 13.
				if (asset.getDownloadStatus() != 11) {
					boolean permissionGranted = true;
					int permissionCode = asset.getDownloadPermissionCode();
                    IAssetPermission assetPermission = null;
					// clear cached status code
					if (control.getStatus().status() != 0)
						control.setStatus(0, null);

					// A permission request is made only when the backplane is enabled, some limit
					// applies, and no permission code is stored yet (code -1 or lower).
					if (!backplaneSettings.getBackplaneFeatureDisabled()
							&& (hasPermissionLimits() || asset.getAssetDownloadLimit() > -1)
							&& permissionCode <= -1) {

						DownloadStartPermissionRequest permissionRequest = new DownloadStartPermissionRequest(state.context, state.assetId, asset.getAssetId(), asset.getUuid(), asset.getAssetDownloadLimit());
						permissionRequest.executeToJson(state.context, new Bundle());
						permissionGranted = permissionRequest.downloadPermitted();
						permissionCode = permissionRequest.getPermissionResponseCode();
                        assetPermission = permissionRequest.getAssetPermission();
					}

					// The code is stored so the next run skips the request, unless it is set back
					// to -1 as happens for -63 below.
					asset.setDownloadPermissionCode(permissionCode);
					// The previous status is captured before it is overwritten with 2. The
					// network-error override below needs the old value.
					int currentStatus = asset.getDownloadStatus();
					asset.setDownloadStatus(2);
                    asset.setPermissionResponse(assetPermission);

                    //send updated asset, in case there are app specific fields to update as a result of the permission
					//request
					sendUpdate(1, (Parcelable) asset);

					if (permissionGranted) {
						lastCheckTime = System.currentTimeMillis();
						// The error counter is reset once per run, so the three-error limit counts
						// errors within this run only.
						progress.count = 0; // reset number of download attempts
                        aborted = false;
                        state.config.setThrottleFactor(VirtuosoContentBox.getThrottleDownload(CommonUtil.getApplicationContext(), state.assetId));
                        int killCode = tryDownload();

						//reset local network totals
						reportQuota(0, true);

                        // A requested abort wins over whatever tryDownload returned.
                        if (abortRequested.get()) {
                            killCode = abortCode;
						}

						// A network error is reported as replaceable when no stop is set, the owner reports 0,
						// the previous status was 3 or 4 and the error limit was not reached.
						if(killCode == 7 && !downloadStop.isSet() && owner.checkPermissions() == 0 && 
								(currentStatus == 3 || currentStatus == 4) && 
								(progress.count < MAX_DOWNLOAD_ERRORS)) {
			                	CnCLogger.Log.d("Downloader overriding completion state due to repetitive network errors on asset: " + asset.getAssetId());
			                	// toCompletionStatus maps 518 to file status 4, so the failure is
			                	// not recorded as a network error (status 3).
			                	killCode = 518;
			            }
		                
						// The stop is cleared before the result is posted, so it cannot affect the
						// next download.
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
								// For -63 the stored code is reset to -1, which makes the next run
								// ask for permission again.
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
        	// This is reached after any caught Exception, so threads waiting on the latch are
        	// released even when the download failed. An Error skips it.
        	latch.countDown();
        	CnCLogger.Log.d("VirtuosoDownloadThread run finished");
        }

        // Converts a stop code to an engine status code
        private int toStatusCode(int killCode) {
            // With default 1, stop code 0 maps to 18. Only defaults 2, 3 and 4 give other results
            // for code 0.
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

                // The count is exactly 2 only before the third attempt, so only that attempt is
                // delayed. With MAX_DOWNLOAD_ERRORS at 3, it is also the last attempt.
                if (progress.count == 2) {
                    pauseBeforeRetry();
                }

                // bytes holds the amount read by the current attempt only. The loop condition uses
                // it to decide whether a failure is worth retrying.
                progress.bytes = 0;
                // Try to download the item, a network error unless it succeeds
                fileStatus = 7;
                needsRetry = true;
                try {
					fileStatus = downloadItem2();

					needsRetry = false;
                } catch (IOException ioe) {
                    CnCLogger.Log.w("tryDownloadItem(): IOException: " + ioe.getMessage());
                    //try to display stack trace on exception so can see error codes
                    ioe.printStackTrace();

                    String destinationRoot = CommonUtil.Directory.getRoot(state.context, settings.getDestinationPath(), settings.destinationPathIsAbsolute());

					// A missing file, or a message that names the destination root, is treated as
					// a file error (status 8) instead of a network error. No space check is made
					// for it.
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
                            // With under 8 KB free the attempt returns 5 immediately. This does
                            // not count as an error and no event is sent. Failing to read storage
                            // info also returns 5.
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

				// On the third counted error, status 12 is returned. The error event carries the
				// last fileStatus (7 or 8), not 12.
				if(progress.count >= MAX_DOWNLOAD_ERRORS)
				{
					CnCLogger.Log.e("c[ " + state.assetId + "] " + "No internet connection: connection not usable");
					sendErrorEvent((long) fileStatus);
					return 12;
				}
			} while (needsRetry && progress.bytes > 0);  //keep retrying while the failed attempt read data

            return fileStatus;
		}

		//send start download event
        private void sendStartEvent()
        {
        	// Assets of type 9 send no start, complete or error events.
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
			// A code not listed here still sends the event, carrying only the size.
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
	            // An interrupt ends the delay early and is swallowed. Catching the
	            // InterruptedException leaves the thread's interrupt status cleared.
	            Thread.sleep(2500L);
	            CnCLogger.Log.i("pauseDownload: Resuming download: " + System.currentTimeMillis());
	        } catch (InterruptedException ex) {
	        }
        }
	}    
}
