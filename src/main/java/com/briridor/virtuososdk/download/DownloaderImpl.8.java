package com.briridor.virtuososdk.download;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import com.briridor.exoplayer.com.google.android.exoplayer.util.MimeTypes;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.FileSegment;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCDependancyExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.internal.interfaces.concurrent.OrderedBlockingDeque;
import com.briridor.virtuososdk.monitor.BatteryMonitor;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSession;

public final class DownloaderImpl implements DownloaderInterfaces.IDownloader, IDownloaderControl, CpuMonitor.ICpUObserver, RejectedExecutionHandler
{
	/**
	 * Holds bytes transferred and fragments completed within a single download operation
	 */
	private static class RetryState
	{
		/**
		 * The number of bytes transferred by the last fragment download
		 */
		long bytes = 0;
		/**
		 * The count of completed fragments within the active download operation
		 */
		int count = 0;
		boolean active = false;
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
		public void run()
		{
			// Tasks that are not DependantTask are dropped without running.
			if(task instanceof CnCDependancyExecutor.DependantTask)
			{
				try
				{
					lock.lock();
					// The wrapped runnable must be a DownloadProgressRunnable, otherwise the cast
					// throws and the lock is still released by the finally block.
					DownloadProgressRunnable r = (DownloadProgressRunnable)((CnCDependancyExecutor.DependantTask)task).Runnable();
					// Marked ready and submitted while holding the dependency lock, so the submit
					// happens inside the same critical section as the dependency checks that use
					// this lock.
					r.setHookReady(true);
					executor.submit(r);
				}
				finally
				{
					lock.unlock();
				}
			}
		}
	}
	
	
	/**
	 * Predicate used with the dependency lock: a runnable download is complete only
	 * when it conflicts with none of the given dependencies.
	 */
	static class DependencyPredicate implements CnCReentrantLock.Predicate
	{
		private List<DependantDownload> dependencies;

		@Override
		public boolean complete(Object o)
		{
			DependantDownload d = (DependantDownload)o;
			return checkDependencies(d);
		}
		
		public DependencyPredicate(List<DependantDownload> dependencies)
		{
			this.dependencies = dependencies;
		}
		
		public boolean checkDependencies(DependantDownload d)
		{
			// A download that is not runnable counts as complete; a runnable one is blocked by the
			// first dependency it conflicts with.
			if(d.isRunnable())
			{
				boolean conflict = false;
				for(DependantDownload dep : dependencies)
				{
					 conflict = d.conflictsWith(dep);
					 if(conflict)
					 {
						 CnCLogger.Log.dev("Dependancy : " + dep + " not yet complete for " + d);
						 return false;
					 }
				}
				CnCLogger.Log.dev("Dependancies for " + d + "completed ");
			}
			return true;
		}
		
	};
	/**
	 * The engine status instance
	 */
	VirtuosoEngineStatus engineStatus = null;
	/**
	 * The download background thread
	 */
	private final AtomicReference<DownloadThread> downloadThread = new AtomicReference<DownloadThread>(null);
	int retryCount = 0;
	/**
	 * The {@link BackplaneSettings} in use
	 */
	private BackplaneSettings backplaneSettings;
	long lastUpdateTime = 0;
	
	/**
	 * The queue of download progress runnables
	 */
	OrderedBlockingDeque<DownloadProgressRunnable> progressQueue;
	/**
	 * Lock used for dependency tracking
	 */
	CnCReentrantLock lock ;
	/**
	 * Dependency lock condition
	 */
	private Condition condition;
	/**
	 * The battery monitor
	 */
	private BatteryMonitor batteryMonitor;
	
	/**
	 * Thread that downloads the segments and fragments of an asset.
	 */
	private static class DownloadThread extends Thread
	{
		/**
		 * The asset being downloaded
		 */
		private IEngVAsset asset;
		/**
		 * The current bundle of download state info
		 */
		private final DownloadState state;
		private DownloaderImpl owner;
		
		/**
		 * Status used in place of the fragment result once an abort is requested
		 */
		private Integer abortCode = null;
		private boolean finished = false;
        private final RetryState progress;
        private AtomicInteger attempts = new AtomicInteger();
        private Bundle headers;
        private final Bundle bundle;
        private AtomicBoolean abortRequested = new AtomicBoolean(false);

		/**
		 * Hostname verifier that applies the platform's default host name checks
		 */
		private static class AcceptAllHostnameVerifier implements HostnameVerifier
		{
			/**
			 * Captured once when the class is loaded; every check is delegated to this default
			 * verifier.
			 */
			private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

			@Override
			public boolean verify(String s, SSLSession sslSession)
			{
				return PLATFORM_VERIFIER.verify(s, sslSession);
			}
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
			
			// Only segmented type 8 with fewer segments than maxWorkerThreads is fetched on this
			// thread; every other file goes to a SegmentLoader, which receives the latch.
			if(items.segmentedFileType()!=8 || count >= state.config.maxWorkerThreads)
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
						// Reset per segment so the 516 log line never fires on a segment's first
						// attempt.
						status = 0;
						// 516 signals a throughput drop; the fragment is retried
						do
						{
							if(status == 516)
							{
								CnCLogger.Log.d("fragment download returned THROUGHPUT_DROP");
							}
							status = downloadFragment3(items, item, retries, abort);
							CnCLogger.Log.d("fragment download returned " + " mstatus: " + attempts.get() + " fstatus: " + status);
							// Once an abort is requested, abortCode replaces the fragment result,
							// which also stops the 516 retry loop unless abortCode is 516.
							if(abortRequested.get())
							{
								status = abortCode;
							}
						}
						while(status == 516);
						// attempts holds the last fragment status, which the final log line
						// reports.
						attempts.set(status);
						if(status==0)
						{
							items.setStatusCode(item.getLastStatusCode());
						}
						else
						{
							// The first non-zero status stops the loop, so later segments are
							// never requested.
							abort.compareAndSet(false, true);
							break;
						}
					}
					// The completed-fragment count is reset only when the loop ends without an
					// exception.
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
					// Counted down in finally so a thread waiting on the latch is released even
					// when a fragment throws.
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
			// Segment state is handed to the owning downloader together with this thread.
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
			// A Content-Range total wins over Content-Length, e.g. "bytes 100-199/1000" gives
			// 1000; a total of "*" parses to 0 and falls back to Content-Length.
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
		private int downloadFragment2(final IEngVirtuosoFileSegment item, int retries, AtomicBoolean abort) throws Exception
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
			// A file already at the expected size returns 0 without connecting; a partial
			// encrypted file is discarded, any other partial file is resumed.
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
					// The range starts at the current file length, e.g. a 1500-byte file requests
					// "bytes=1500-" so the download continues from the next byte.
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
			
			// Checked after the headers are built but before connect, so an abort returns 519
			// without any network request.
			if(abort.get())
			{
				// download aborted.
				return 519;
			}
			
			InputStream inputStream = null;
			// A failed TLS handshake leaves 403 in place, which the non-2xx branch turns into 6;
			// any other connect failure propagates to the caller after the finally block
			// disconnects.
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
									// Content-Range is ignored here because a HEAD response
									// reports the full length in Content-Length; any exception
									// leaves cl at 0.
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

							
							
							// A partial file is accepted as complete only when its size equals the
							// server's length and the expected size was still unknown (below 0);
							// every other case, including a missing destination file, ends in 513.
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
							// Reached on every 416 path except the accepted one; the partial file
							// is deleted and the sizes reset to unknown so the next attempt starts
							// from byte 0.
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
					// Encryption segments skip the MIME check, and segment types 4 and 5 also
					// accept text MIME types; any other mismatch returns 9 before any body is
					// read.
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
								// For a 206 resume, Content-Length is the partial length and cl is
								// the Content-Range total, e.g. 1500 bytes on disk plus 2596
								// received must equal 4096; a mismatch sets cl to -1 so the size
								// check below fails.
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

							// Sizes come from whole-number longs, so exact comparison is used; on
							// mismatch the fragment file is deleted but the expected size is kept
							// for the next attempt to compare against.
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

						// Content length is filled in only when unset (0 or below), so a value
						// already stored survives resumed downloads.
						if (CommonUtil.DoubleCompare.lessThan(item.getContentLength(), 0.0) || CommonUtil.DoubleCompare.equals(item.getContentLength(), 0.0))
						{
							item.setContentLength(cl);
							CnCLogger.Log.i("[parent: " + item.getParentUuid() + ", id: " + item.getId() + "] Setting content length: " + "contentLength = " + item.getContentLength());
							owner.postSegmentUpdate((IEngVSegmentedFile) asset, item);
						}

						inputStream = new BufferedInputStream(conn.getInputStream(),
								DownloadSpec.Instance().getBufferSize());
						status = downloadFile2(inputStream, item, destinationFile, item.getExpectedSize(), retries, true, abort);

						CnCLogger.Log.i("c[ " + state.assetId + "] [parent: " + item.getParentUuid() + ", id: " + item.getId() + "] " +
								"DownloadFragment: finished url -> " + item.getRemotePath() + ", Expected size -> " +
								item.getExpectedSize() + ", Size -> " + destinationFile.length());

						// Bytes added by this call only, e.g. a 4096-byte file resumed from 1500
						// gives 2596; set only on the successful-response path.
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
	}

}
