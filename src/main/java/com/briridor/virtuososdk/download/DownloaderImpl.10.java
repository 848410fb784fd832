package com.briridor.virtuososdk.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCDependancyExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.internal.interfaces.concurrent.OrderedBlockingDeque;
import com.briridor.virtuososdk.monitor.BatteryMonitor;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.monitor.ExternalStorageInfo;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class DownloaderImpl implements DownloaderInterfaces.IDownloader, IDownloaderControl, CpuMonitor.ICpUObserver, RejectedExecutionHandler
{
    private static class RetryState
    {
        boolean active = false;
        int count = 0;
        long bytes = 0;
    }

    /**
     * Pointer to our 'downloading' sub-process.
     */
    private final AtomicReference<DownloadThread> downloadThread = new AtomicReference<>(null);
    VirtuosoEngineStatus engineStatus = null;
    int retryCount = 0;
    OrderedBlockingDeque<DownloadProgressRunnable> progressQueue;
    CnCReentrantLock lock;
    private Condition condition;

    // CPU monitoring
    private CpuMonitor cpuMonitor;
    List<DependantDownload> dependencies = new ArrayList<>();

    private BatteryMonitor batteryMonitor;
    private BackplaneSettings backplaneSettings;

    /**
     * Acts only on a CnCDependancyExecutor.DependantTask, and its inner runnable must be a
     * DownloadProgressRunnable. Marking it ready and submitting it both happen under the shared
     * lock. Any other runnable does nothing.
     */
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
            if(task instanceof CnCDependancyExecutor.DependantTask) {
                try {
                    lock.lock();
                    DownloadProgressRunnable rb = (DownloadProgressRunnable) ((CnCDependancyExecutor.DependantTask) task).Runnable();
                    rb.setHookReady(true);
                    executor.submit(rb);
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    static class DependencyPredicate implements CnCReentrantLock.Predicate
    {
        private List<DependantDownload> dependencies;

        @Override
        public boolean complete(Object obj) {
            // obj must be a DependantDownload or the cast throws.
            return checkDependencies((DependantDownload) obj);
        }

        public DependencyPredicate(List<DependantDownload> dependencies)
        {
            this.dependencies = dependencies;
        }

        /**
         * True when dd is not runnable or conflicts with no entry; the first conflict ends the
         * scan. The list is held by reference, so later changes to it affect later checks.
         */
        public boolean checkDependencies(DependantDownload dd)
        {
            boolean isComplete = true;
            // Find the dependant download and check its dependencies are complete
            if (dd.isRunnable())
            {
                for (DependantDownload d : dependencies)
                {
                    if (dd.conflictsWith(d))
                    {
                        isComplete = false;
                        CnCLogger.Log.dev("Dependancy : " + d + " not yet complete for " + dd);
                        break;
                    }
                }
                if (isComplete)
                {
                    CnCLogger.Log.dev("Dependancies for " + dd + "completed ");
                }
            }
            return isComplete;
        }
    }

    /**
     * The current download state.
     */
    protected final static class DownloadState
    {
        boolean flushing = false;
        Context context;
        String assetId;
        Assets assets;
        DownloaderInterfaces.DownloaderObserver observer;
        DownloadConfig config;
        int retryCount = 0;

        /**
         * Allowed storage for the download.
         */
        double allowedStorage = 0;
        /**
         * Allowed cell data for the download.
         */
        double allowedCell = 0;
        /**
         * Current amount of storage used by download.
         */
        double currentStorage = 0;
        double averageSpeed = 0;
        /**
         * Current amount of cell bytes used by download.
         */
        double cellBytes = 0;

        double cellRate = 0;
        int bufferSize = 0;
        long startTime = 0;
        long totalBytes;
        ThroughputMeter currentThroughput = new ThroughputMeter();
        ThroughputMeter overallThroughput = new ThroughputMeter();
        ThroughputMeter sampleThroughput = new ThroughputMeter(15000);
    }

    /**
     * Thread for downloading an asset or segment.
     */
    private static class DownloadThread extends Thread
    {
        /**
         * the overall state of an item's download
         */
        private final DownloadState state;
        private final DownloadStop downloadStop;

        private DownloaderImpl owner;

        private IEngVAsset asset;
        private AtomicInteger attempts = new AtomicInteger();
        private final Bundle bundle;
        private AtomicBoolean abortRequested = new AtomicBoolean(false);
        private Integer abortCode = null;
        private long lastCheckTime = 0;
        private boolean finished = false;

        // Delegates to the platform's default hostname check
        private static class AcceptAllHostnameVerifier implements HostnameVerifier
        {
            @Override
            public boolean verify(String s, SSLSession sslSession)
            {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        }

        /**
         * Appends the stream to downloadFile and reserves cellular and storage budget before every
         * read. Returns 0 at end of stream, or 519 if the aborted flag is set by then. When
         * partial is true, download must be an IEngVirtuosoFileSegment and asset an
         * IEngVSegmentedFile; when false, asset must be an IEngVFile.
         */
        @SuppressLint("NewApi")
        private int downloadFile2(InputStream istream, Object download, File downloadFile, double length, int conntype, boolean partial, AtomicBoolean aborted) throws Exception
        {
            boolean isSegment = partial;
            // Check boolean specifying whether to process a file.
            boolean isDownloadingFile = !partial;

            IEngVirtuosoFileSegment segment = isSegment ? ((IEngVirtuosoFileSegment)download) : null;
            IEngVFile assetFile = isDownloadingFile ? ((IEngVFile)asset) : null;

            FileOutputStream ostream = null;
            try
            {
                // Append mode keeps bytes from an earlier attempt, and totalBytes starts from the
                // file's current length so the download resumes.
                ostream = new FileOutputStream(downloadFile, true);
            }
            catch (FileNotFoundException e)
            {
                CnCLogger.Log.w("wait and retry - file not found: " + downloadFile.getName());
                try
                {
                    // Only one retry after 100 ms. A second FileNotFoundException reaches the
                    // caller. An abort during the wait returns 519 without opening the file.
                    Thread.sleep(100);
                    if (abortRequested.get() || aborted.get())
                    {
                        return 519;
                    }
                    ostream = new FileOutputStream(downloadFile, true);
                }
                catch (InterruptedException ie)
                {
                    CnCLogger.Log.e("file not found: " + downloadFile.getName() + " " + ie.getMessage());
                    return 8;
                }
            }

            // Only an encryption segment whose path ends in .key is handled as a key. Its bytes
            // are held in a buffer sized to the expected length.
            boolean isKey = isSegment ? (segment.isEncryptionSegment() && downloadFile.getPath().endsWith(".key")) : false;
            int keyOffset = -1;
            byte[] tmpKeyBuffer = new byte[0];
            if (isKey)
            {
                keyOffset = 0;
                tmpKeyBuffer = new byte[(int)length];
            }

            byte[] buffer = null;

            long totalBytes = downloadFile.length();
            // a zero length file is OK, but a partial for a key file is not. Start again from scratch if necessary
            if (isKey && totalBytes > 0)
            {
                CnCLogger.Log.w("encryption key file starting with non-zero bytes file");
                totalBytes = 0;
            }

            // Fraction of the expected size between progress updates
            double segPercent = 0.01;
            if (isSegment)
            {
                IEngVSegmentedFile segmentedFile = (IEngVSegmentedFile) asset;
                // Segments use 25% steps unless the type is 8 with fewer segments than
                // defaultWorkerLimit. For 1,000,000 bytes that is 250,000 instead of 10,000.
                if (segmentedFile.segmentedFileType() != 8 || segmentedFile.getTotalSegments() >= state.config.defaultWorkerLimit)
                {
                    segPercent = 0.25;
                }
            }

            double segStepUpdate = segPercent * length;
            // The step is truncated to long before scaling. For a 1,000,000-byte file at 1%, the
            // step is 10,000, and a minUpdateIntervalPercent of 5 gives a threshold of 50,000.
            // Segments raise it to at least 131,072 bytes (0x20000), or to the whole length when
            // the segment is smaller.
            long updateStepThreshold = state.config.minUpdateIntervalPercent * (long) segStepUpdate;
            int reportThreshold = (int) segStepUpdate;
            if (isSegment) // 128k for segments, unless we have a very small segment
            {
                if (updateStepThreshold < 0x20000)
                {
                    if (length < 0x20000)
                    {
                        updateStepThreshold = (long) length;
                    }
                    else
                    {
                        updateStepThreshold = 0x20000;
                    }
                }
                reportThreshold = 0x20000;
            }

            // for small segments 50%
            int updateCheckThreshold = (length < 0x30000) ? (int) (length * .5) : 0x30000;

            // On cellular, quota is reported at least every 128 KiB even for whole files.
            if (conntype == 0 && reportThreshold > 0x20000)
            {
                reportThreshold = 0x20000;
            }

            // Publish the resumed size before the first read so progress starts from bytes already
            // on disk.
            if (isDownloadingFile)
            {
                asset.setCurrentSize(totalBytes);
            }
            else
            {
                segment.setCurrentSize(totalBytes);
            }

            // -1 keeps the throughput-drop check off until the first read sets a peak.
            long maxThroughput = -1;
            int lastStep = 0;
            int lastCheck = 0;
            int reportBytes = 0;

            boolean done = false;

            int bytes = 0;

            try
            {
                while (!done && !aborted.get())
                {
                    // An explicit abort returns abortCode as set by the requester and clears
                    // downloadStop first.
                    if (abortRequested.get())
                    {
                        downloadStop.reset();
                        return abortCode;
                    }

                    // Decide how many bytes to read, default to normal buffer size, will be attempted unless storage reservation fails.
                    int bufferSize = isKey ? 0x1000 : DownloadSpec.Instance().getBufferSize();
                    // If the bytesToRead is greater than the remaining number of bytes to read, then just use this smaller value instead
                    double bytesRemaining = length - totalBytes;
                    double minCount = Math.min(bufferSize, Math.max(0,bytesRemaining));
                    // Falls back to the full buffer when the remaining count is zero or negative,
                    // so a missing or exceeded expected length still reads on until end of stream.
                    // With a 65,536-byte buffer: 10,000 remaining reads 10,000; 0 remaining reads
                    // 65,536. Key files always read 4,096 at a time.
                    int bytesToRead = (int)minCount != 0 ? (int)minCount : bufferSize;

                    // If this download is on cellular, we must ensure we don't go over allowed cellular usage, so try to reserve the bytes this loop iteration may use
                    if (conntype == 0)
                    {
                        if (bundle.getBoolean("enable_download_cell", true))
                        {
                            if (!owner.reserveCellularUsage(bytesToRead))
                            {
                                // If full bytes not available, then modify bytesToRead to be the min that is available.
                                int bytesAvailable = (int)owner.availableCellular();
                                // A key read never accepts a partial cellular reservation. It
                                // needs the whole buffer, so it returns 1 instead.
                                boolean reservedFew = bytesAvailable > 0 ? !isKey && owner.reserveCellularUsage(bytesAvailable) : false;
                                if (reservedFew)
                                {
                                    bytesToRead = (bytesAvailable < bytesToRead) ? bytesAvailable : bytesToRead;
                                }
                                else
                                {
                                    bytesAvailable = 0;
                                }

                                // now see what we got
                                if (bytesAvailable <= 0)
                                {
                                    CnCLogger.Log.i("c[ " + state.assetId + "] " + String.format(Locale.US, "Aborting blocked cell " + " Allowed Cell: %1$,.2f Current Usage: %2$,.2f", state.allowedCell, state.cellBytes) + " next expected:" + bytesToRead);
                                    return 1;
                                }
                            }
                        }
                        else
                        {
                            // Cellular downloading disabled in the bundle ends the transfer before
                            // any read.
                            return 1;
                        }
                    }
                    else if (conntype == 1 && !bundle.getBoolean("enable_download_wifi", true))
                    {
                        // Wi-Fi connection type 1 with Wi-Fi downloading disabled returns
                        // toStatusCode(7).
                        return toStatusCode(7);
                    }

                    // On failure the full storage reservation is dropped and only what is still
                    // available is taken. Shrinking the read also hands back the cellular bytes
                    // reserved for the larger size. Giving up releases all cellular bytes, saves
                    // the size reached so far and returns 5.
                    boolean reservedStor = owner.storageOkay(bytesToRead);
                    if (!reservedStor)
                    {
                        owner.releaseStorageReservation(bytesToRead);
                        CnCLogger.Log.d("Storage reported not okay - {\"storage_data\":{\"allowed_storage\" : " +
                                String.format(Locale.US, "%1$,.2f", state.allowedStorage) +
                                ", \"allowed_cell\" : " +
                                String.format(Locale.US, "%1$,.2f", state.allowedCell) +
                                ", \"current_storage\" : " +
                                String.format(Locale.US, "%1$,.2f", state.currentStorage) +
                                ", \"current_cell\" : " +
                                String.format(Locale.US, "%1$,.2f", state.cellBytes) +
                                "}, \"storage_increase_calc_data\" : { \"buffer_size\" : " +
                                bufferSize +
                                ", \"expected_size\" : " +
                                String.format(Locale.US, "%1$,.2f", length) +
                                ", \"total_bytes\" : " +
                                totalBytes +
                                ", \"next_expected_storage\" : " +
                                bytesToRead + " } }");
                        // Storage unavailable unless we can manage a smaller one, so attempt to reserve the remainder
                        int bytesAvailable = (int) owner.availableStorage();
                        if (bytesAvailable > 0 && !isKey)
                        {
                            if (bytesAvailable < bytesToRead)
                            {
                                owner.releaseCellularReservation(bytesToRead - bytesAvailable);
                                bytesToRead = bytesAvailable;
                            }
                            owner.storageOkay(bytesToRead);
                        }
                        else
                        {
                            // We failed on storage, so un-reserve what we reserved for cell
                            owner.releaseCellularReservation(bytesToRead);

                            if (isDownloadingFile)
                            {
                                asset.setCurrentSize((double) totalBytes);
                            }
                            else
                            {
                                segment.setCurrentSize((double) totalBytes);
                            }
                            return 5;
                        }
                    }

                    // Non-key reads use a buffer the size of what was reserved. Key reads keep
                    // 4,096.
                    if (!isKey)
                    {
                        bufferSize = bytesToRead;
                    }
                    // A zero-size buffer would make read() return 0, which the loop treats as a
                    // corrupt stream, so fall back to the spec size and reserve that amount
                    // instead.
                    if (bufferSize == 0)
                    {
                        bufferSize = DownloadSpec.Instance().getBufferSize();
                        owner.storageOkay(bufferSize);
                        owner.reserveCellularUsage(bufferSize);
                    }

                    double mbs = state.currentThroughput.mbs();
                    long cti = (long)mbs;
                    // Stops when current throughput falls below 66% of the peak seen in this call.
                    // With a peak of 10 the cutoff is 6, so a current value of 5 returns 516. Both
                    // values are truncated to long, so a peak of 1 gives a cutoff of 0 and never
                    // triggers.
                    long ct = (long) (maxThroughput * 0.66);

                    // throughput falling, free reserved storage for other downloads
                    if (maxThroughput > 0 && ct > cti)
                    {
                        CnCLogger.Log.v("throughput dropped max = " + maxThroughput + " check = " +  ct + " current = " + cti );
                        owner.releaseStorageReservation(bufferSize);
                        return 516;
                    }

                    buffer = new byte[bufferSize];
                    bytes = istream.read(buffer);
                    if (bytes > 0)
                    {
                        lastStep += bytes;
                        reportBytes += bytes;
                        lastCheck += bytes;
                        totalBytes += bytes;

                        // Collect the key bytes and write them encrypted once complete
                        if (isKey)
                        {
                            // The key is built in memory and written encrypted only once the
                            // expected length is reached. More bytes than expected grow the buffer
                            // first. Afterwards keyOffset is -1, so later bytes are counted but
                            // not written.
                            if (keyOffset >= 0)
                            {
                                int newTotal = keyOffset + bytes;
                                int keyLen = (int) length;
                                byte[] largerBuff = tmpKeyBuffer;
                                if (newTotal > keyLen)
                                {
                                    CnCLogger.Log.w("encryption key bytes > expected size");
                                    largerBuff = new byte[newTotal];
                                    System.arraycopy(tmpKeyBuffer, 0, largerBuff, 0, keyOffset);
                                }
                                System.arraycopy(buffer, 0, largerBuff, keyOffset, bytes);
                                tmpKeyBuffer = largerBuff;
                                if (newTotal >= keyLen)
                                {
                                    keyOffset = -1;
                                    //write encrypted data to the file
                                    ostream.write(KeyDerivation.encryptWithKey(KeyDerivation.loadKeyParams(CommonUtil.getApplicationContext(), state.assetId), tmpKeyBuffer));
                                } else
                                    keyOffset = newTotal;
                            }
                        }
                        else
                            ostream.write(buffer, 0, bytes);
                        // The reservation covered bufferSize bytes and the read may return fewer.
                        // The unused part is returned, and cellular usage is counted only on
                        // connection type 0.
                        int toRelease = (bufferSize - bytes);
                        if (conntype == 0)
                        {
                           owner.addCellularUsage(bytes);
                           owner.releaseCellularReservation(toRelease);
                        }
                        owner.updateStorageUsage(bytes);
                        if (bytes != bufferSize)
                        {
                            owner.releaseStorageReservation(toRelease);
                        }

                        state.sampleThroughput.addBytes(bytes);
                        state.currentThroughput.addBytes(bytes);
                        state.overallThroughput.addBytes(bytes);
                        double currentMbs = state.currentThroughput.mbs();
                        long throughput =  (long)currentMbs;

                        // A double cast to long saturates at Long.MAX_VALUE, for example an
                        // infinite rate before any time has passed. Such a value must not become
                        // the peak.
                        if (throughput < Long.MAX_VALUE && maxThroughput < throughput)
                            maxThroughput = throughput;

                        // Cellular quota is reported in chunks of at least reportThreshold bytes.
                        // The remainder is sent in the finally block.
                        if (reportBytes >= reportThreshold)
                        {
                            if (conntype == 0)
                            {
                                reportQuota(reportBytes, false);
                            }
                            reportBytes = 0;
                        }

                        // A finished file stores its exact size. Otherwise progress goes through
                        // updateCurrentSize. Segment processing is skipped once an abort is
                        // requested.
                        if (lastStep >= updateStepThreshold)
                        {
                            if (isDownloadingFile)
                            {
                                if (totalBytes >= (long)length)
                                {
                                    asset.setCurrentSize((double) totalBytes);
                                }
                                else
                                    updateCurrentSize((double) totalBytes);
                            }
                            else
                            {
                                segment.setCurrentSize((double) totalBytes);

                                if (!abortRequested.get())
                                    processSegment((IEngVSegmentedFile)asset, segment);
                            }
                            lastStep = 0;
                        }
                        // or if no update was sent within the configured interval
                        else if (state.config.minUpdateInterval < Long.MAX_VALUE && System.currentTimeMillis() - lastCheckTime >= state.config.minUpdateInterval)
                        {
                            if (isDownloadingFile)
                            {
                                updateCurrentSize((double) totalBytes);
                            }
                            else
                            {
                                segment.setCurrentSize((double) totalBytes);

                                if (!abortRequested.get())
                                    processSegment((IEngVSegmentedFile)asset, segment);
                            }
                        }

                        // For segments downloadStop is left set after returning, so the stop is
                        // still visible to later checks.
                        if (lastCheck >= updateCheckThreshold)
                        {
                            if (downloadStop.isSet())
                            {
                                int stopAttempts = downloadStop.attempts;
                                int stopErrorCount = downloadStop.errorCount;
                                CnCLogger.Log.i("downloadItem(): Download being stopped: " + stopAttempts + " reason: " + stopErrorCount);
                                if (!isSegment)
                                    downloadStop.reset();
                                return mapKillCode(stopAttempts, stopErrorCount);
                            }
                            lastCheck = 0;
                        }
                        // Yields 1 ms between segment reads until finished. An interrupt here is
                        // ignored.
                        if (isSegment && !finished)
                        {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    else
                    {
                        // read() returned -1 or 0, so nothing was used and the whole reservation
                        // is returned. -1 is end of stream; 0 returns 8.
                        owner.releaseStorageReservation(bufferSize);
                        owner.releaseCellularReservation(bufferSize);
                        if (bytes < 0)
                        {
                            CnCLogger.Log.i("c[ " + state.assetId + "] reached EOF");
                            // Hit the end of the stream
                            done = true;
                        }
                        else
                        {
                            CnCLogger.Log.e("File corrupt: End of stream not found");
                            return 8;
                        }
                    }
                }
            }
            catch (IOException e)
            {
                // A read or write error with almost no free storage is reported as a storage failure
                try
                {
                    ExternalStorageInfo externalStorageInfo = ExternalStorageInfo.getInstance();
                    externalStorageInfo.update();
                    // 8 KiB (8,192 bytes) free or less turns an I/O error into storage failure 5.
                    if (externalStorageInfo.isMounted() && externalStorageInfo.getBytesFree() < 1024 * 8)
                    {
                        return 5;
                    }
                }
                catch (Exception io)
                {
                    // No access to check storage, rethrow the original error
                }
                throw e;
            }
            finally
            {
                // Flushes cellular bytes not yet reported, so quota stays in step with bytes read
                // even on an early return. Errors while closing streams are logged, not thrown.
                if (reportBytes > 0 && conntype == 0)
                {
                    reportQuota(reportBytes, false);
                }
                try
                {
                    CnCLogger.Log.v("c[ " + state.assetId + "] DownloadThread: closing istream");
                    if (istream != null)
                    {
                        istream.close();
                    }
                }
                catch (SocketException se)
                {
                    // nothing to do - socket may already be closed either due to an abort or error
                }
                catch (IOException e)
                {
                    CnCLogger.Log.e("c[ " + state.assetId + "] Caught IOException while closing istream: ", e);
                }
                try
                {
                    CnCLogger.Log.v("c[ " + state.assetId + "] downloadFile(): closing ostream");
                    ostream.close();
                }
                catch (IOException e)
                {
                    CnCLogger.Log.e("c[ " + state.assetId + "] Caught IOException while closing ostream: ", e);
                }
            }

            // Final sizes come from the file on disk rather than the byte count. For a key file
            // this is the length of the encrypted data written.
            long finalLength = downloadFile.length();
            // update completeness of the specified resource
            if (isDownloadingFile)
            {
                assetFile.setCurrentSize((double) finalLength);

                // Expected and content length fall back to the actual size only when not aborted
                // and none was known. Pending is cleared only when expected and current size
                // match.
                if (!aborted.get() && assetFile.getContentLength() <= 0)
                {
                    assetFile.setExpectedSize((double) finalLength);
                    assetFile.setContentLength((double) finalLength);
                }

                if (!aborted.get() && CommonUtil.DoubleCompare.equals(assetFile.getExpectedSize(),assetFile.getCurrentSize()))
                    assetFile.setPending(false);
            }
            else
            {
                segment.setCurrentSize((double) finalLength);
                // A key segment always takes its on-disk length as its expected and content
                // length. Other files do so only when not aborted and no length was known (<= 0).
                // Precedence here is isKey || (!aborted && ...).
                if (isKey || !aborted.get() && segment.getContentLength() <= 0)
                {
                    segment.setExpectedSize((double) finalLength);
                    segment.setContentLength((double) finalLength);
                }
            }
            // An abort flagged during the transfer still returns 519 after the sizes are saved.
            return aborted.get() ? 519 : 0;
        }
    }
}
