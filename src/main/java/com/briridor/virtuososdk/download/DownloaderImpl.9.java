package com.briridor.virtuososdk.download;

import android.os.Bundle;
import android.text.TextUtils;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.internal.interfaces.concurrent.OrderedBlockingDeque;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSession;

/**
 * Downloader that also observes CPU state and serves as the rejection handler for its executor.
 */
public final class DownloaderImpl implements DownloaderInterfaces.IDownloader, IDownloaderControl,
        CpuMonitor.ICpUObserver, RejectedExecutionHandler {
    VirtuosoEngineStatus engineStatus = null;
    OrderedBlockingDeque<DownloadProgressRunnable> progressQueue;
    private DownloadState state;
    private final AtomicReference<DownloadThread> downloadThread = new AtomicReference<>(null);
    long lastUpdateTime = 0L;
    CnCReentrantLock lock;
    /**
     * Lock predicate that holds a download back while it conflicts with any listed dependency; an
     * empty list never blocks.
     */
    static class DependencyPredicate implements CnCReentrantLock.Predicate {

        private List<DependantDownload> dependencies;

        @Override
        public boolean complete(Object o) {
            return checkDependencies((DependantDownload) o);
        }

        public DependencyPredicate(List<DependantDownload> dependencies) {
            this.dependencies = dependencies;
        }

        /**
         * Checks whether a runnable download still conflicts with one of the dependencies.
         *
         * @param dep Download item to check for dependencies
         * @return <kbd>false</kbd> if the download is runnable and conflicts with a dependency,
         * <kbd>true</kbd> otherwise
         */
        public boolean checkDependencies(DependantDownload dep) {
            // Only runnable items are checked, so a non-runnable item always passes.
            if (dep.isRunnable()) {
                for (DependantDownload wait : dependencies) {
                    if (dep.conflictsWith(wait)) {
                        CnCLogger.Log.dev("Dependancy : " + wait + " not yet complete for " + dep);
                        return false;
                    }
                }
                CnCLogger.Log.dev("Dependancies for " + dep + "completed ");
            }
            return true;
        }
    }

    /**
     * Per-thread progress record; downloadFile3 sets bytes to what one call added and clears
     * active when it ends.
     */
    private static class RetryState {
        long bytes = 0;
        boolean active = false;
        int count = 0;
    }

    private static class DownloadThread extends Thread {

        private static class DefaultHostnameVerifier implements HostnameVerifier {

            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // Looks up the platform default verifier on every call rather than keeping one, so
                // a later change to the default still applies.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        }

        private final Bundle bundle;
        private final RetryState progress;
        private IEngVAsset asset;
        private final DownloadState state;
        private Bundle headers;
        private String contentType;
        private AtomicInteger attempts = new AtomicInteger();

        /***
         * Indicates if the sufaceContentType is a known media mime type or one of the other well known types.
         *
         * @param sufaceContentType  mime type String
         * @return true if there is a match, false otherwise.
         */
        private boolean isMediaMimeType(String sufaceContentType){
            // Most types match as substrings, so parameters such as "; codecs=..." still match,
            // but the two octet-stream types must match the whole string.
            if( !TextUtils.isEmpty(sufaceContentType) && (
                    sufaceContentType.toLowerCase(Locale.getDefault()).contains("video/mp2t") ||
                    sufaceContentType.toLowerCase(Locale.getDefault()).contains("video/mp2ts") ||
                    sufaceContentType.toLowerCase(Locale.getDefault()).contains("audio/") ||
                    sufaceContentType.toLowerCase(Locale.getDefault()).contains("video/") ||
                    sufaceContentType.toLowerCase(Locale.getDefault()).contains("text/vtt") ||
                    sufaceContentType.toLowerCase(Locale.getDefault()).contains("application/binary") ||
                    sufaceContentType.toLowerCase(Locale.getDefault()).contains("application/ttml+xml") ||
                    "binary/octet-stream".equalsIgnoreCase(sufaceContentType) ||
                    "application/octet-stream".equalsIgnoreCase(sufaceContentType))){
                return true;
            }
            return false;
        }

        /**
         * Return codes: 0 when the stored file already equals the expected size, 6 for a 5xx,
         * non-2xx or TLS protocol failure, 513 after a 416, 9 for a mime mismatch, 10 when stored
         * data was discarded, and otherwise the status from writeToFile.
         */
        private int downloadFile3(IEngVFile file, int redir, AtomicBoolean isPaused) throws Exception {
            CnCLogger.Log.i("c[ " + state.assetId + "] DownloadItem: url -> " + file.getAssetURL()
                    + " uuid -> " + file.getUuid());
            File outputFile = null;
            HttpURLConnection conn = null;
            long savedTotal = 0;
            try {
                conn = null;
                outputFile = new File(file.internalFilePath());
                conn = openConnection(new URL(fixUrl(file.getAssetURL())));
                applyHeaders(conn, headers);
                applyHeaders(conn, file.getCustomHeaders());
                savedTotal = CommonUtil.FileHelpers.getFileSize(outputFile);
                int responseCode;
                String accept;
                if (savedTotal > 0) {
                    // An exact match with the expected size skips the request, so a complete file
                    // is never fetched again.
                    if ((double) savedTotal == asset.getExpectedSize()) {
                        CnCLogger.Log.i("c[ " + state.assetId + "] File already full downloaded: " + outputFile.getName());
                        return 0;
                    }
                    asset.setCurrentSize((double) savedTotal);

                    // Resumes after the stored bytes; with 4096 bytes on disk this asks for
                    // "bytes=4096-".
                    setHeader(conn, "Range", "bytes=" + outputFile.length() + "-");
                }
                if (CnCLogger.Log.isLevel(CommonUtil.CnCLogLevel.DEBUG)) {
                    logHeaders("Request Properties", conn.getRequestProperties().entrySet());
                }
                try {
                    conn.connect();
                    logHeaders("[file: " + file.getId() + "] Response Properties", conn.getHeaderFields().entrySet());
                    responseCode = conn.getResponseCode();
                } catch (SSLProtocolException e) {
                    // A TLS protocol failure is mapped to 403, so it takes the non-2xx path below
                    // and returns 6.
                    responseCode = HttpURLConnection.HTTP_FORBIDDEN;
                }
                CnCLogger.Log.i("Http response for download: " + responseCode);
                file.setStatusCode(responseCode);
                if (responseCode >= 500) {
                    CnCLogger.Log.w("c[ " + state.assetId
                            + "] HTTP Server error: "
                            + Integer.toString(responseCode));
                    return 6;
                }
                if (responseCode < 200 || responseCode >= 300) {
                    CnCLogger.Log.w("c[ " + state.assetId
                            + "] HTTP other error: "
                            + responseCode);
                    // 416 means the requested range is past the server's content. Resetting sizes
                    // to -1 makes the next attempt learn them again, but the reset only happens
                    // once the file is gone.
                    if (responseCode == 416) {
                        if (outputFile.exists()) {
                            if (outputFile.delete()) {
                                file.setCurrentSize(0.0);
                                file.setExpectedSize(-1.0d);
                                file.setContentLength(-1.0d);
                            } else {
                                CnCLogger.Log.w("Could not delete file on 416");
                            }
                        } else {
                            file.setCurrentSize(0.0);
                            file.setExpectedSize(-1.0d);
                            file.setContentLength(-1.0d);
                        }
                        return 513;
                    }
                    return 6;
                }

                contentType = conn.getContentType();
                accept = file.getExpectedMimeType();
                // The whole header must match, ignoring case, so a content type carrying
                // parameters fails this check.
                if (!TextUtils.isEmpty(accept) && !accept.equalsIgnoreCase(contentType)) {
                    return 9;
                }

                FileExtensionValidator:
                {
                    // ext counts the dot too, so ".mp4" gives 4 and ".m3u8" gives 5. With no dot,
                    // lastDot is -1 and ext is the path length plus one, which usually forces a
                    // name lookup.
                    int lastDot = file.internalFilePath().lastIndexOf(".");
                    int ext = file.internalFilePath().length() - lastDot;
                    if (ext > 5 || ext < 2) {
                        String newName = fileNameFromHeader(conn);
                        if (!TextUtils.isEmpty(newName)) {
                            lastDot = newName.lastIndexOf(".");
                            String extension = lastDot >= 0 ? newName.substring(lastDot) : null;
                            if (!TextUtils.isEmpty(extension)) {

                                file.setFilePath(file.internalFilePath() + extension);

                                File newOutputFile = new File(file.internalFilePath());
                                // Only a file with data is renamed; an empty one is simply
                                // replaced as the target.
                                if(outputFile.length() > 0){
                                    outputFile.renameTo(newOutputFile);
                                }
                                outputFile = newOutputFile;
                            }
                        }
                    }
                }

                boolean resetDownload = false;
                double contentLength = parseContentLength(conn, false);

                // A negative stored length means none is known yet, so the first response sets it.
                // A later response with a different length forces a restart.
                if( CommonUtil.DoubleCompare.lessThan(file.getContentLength(),0) ){
                    file.setContentLength(contentLength);
                    // Type 9 files are not pushed back to the download queue.
                    if (file.getType() != 9)
                    {
                        state.assets.getDownloadQueue().updateFromDownloader(file,true);
                    }
                } else if(!CommonUtil.DoubleCompare.equals(file.getContentLength(), contentLength)){
                    CnCLogger.Log.d("downloadItem: Resetting download and deleting file on reported size change");
                    resetDownload = true;
                }

                if( !resetDownload && asset.getExpectedSize() > (double) -1 ){
                    //there is a known expected size to guard against mismatch
                    /**
                     * Range headers we have to make sure what we are continuing is correct otherwise we need to restart
                     * 1. Check that for a range request we are getting a range response
                     * 2. The range returned should be it's content length + current size = file.length() that we have already stored
                     * 3. The content length should be file size from the headers
                     * 4. The expected size should be equal to the size from the headers.
                     */
                    if(savedTotal>0){
                        if(responseCode==206){
                            // For a resumed request, the remaining length plus the stored bytes
                            // must equal the total. With 4096 stored and a total of 10000, the
                            // server must report 5904.
                            double remainingLength = parseContentLength(conn, true);
                            double lengthCurrentlyStored =(double) savedTotal;
                            if(!CommonUtil.DoubleCompare.equals(remainingLength+lengthCurrentlyStored, contentLength)){
                                CnCLogger.Log.d("downloadItem: Resetting download and deleting file on remaining length not matching expected size in range headers");
                                resetDownload = true;
                            }
                        }
                        else{
                            CnCLogger.Log.d("downloadItem: Resetting download and deleting file on range request not returning range response");
                            resetDownload = true;
                        }
                    }
                    // A known expected size that differs from the reported size also forces a
                    // restart, even without a range request.
                    if(!CommonUtil.DoubleCompare.equals(asset.getExpectedSize(), contentLength)){
                        CnCLogger.Log.d("downloadItem: Resetting download and deleting file on stored expected size not matching reported size");
                        resetDownload = true;
                    }
                }
                else if(!resetDownload){
                    // With no known expected size, the server's length becomes the expected size.
                    asset.setExpectedSize(contentLength);
                }

                InputStream remoteStream = null;
                int status;
                WriteToFile:
                {
                    try {
                        // The body is not read. The caller gets 10 and starts again from zero
                        // bytes.
                        if (resetDownload) {
                            if (outputFile.exists()) {
                                CnCLogger.Log.i("deleted file: " + outputFile.getName());
                                outputFile.delete();
                            }
                            file.setCurrentSize(0.0);
                            status = 10;
                            return status;
                        }

                        remoteStream = new BufferedInputStream(conn.getInputStream(), DownloadSpec.Instance().getBufferSize());
                        status = writeToFile(remoteStream, file, outputFile, asset.getExpectedSize(), redir, isPaused);

                        CnCLogger.Log.i("c[ " + state.assetId + "] DownloadItem: finished url -> " + asset.getAssetURL()
                                + ", Expected size -> " + asset.getExpectedSize()
                                + ", Size -> " + outputFile.length()
                                + ", Status -> " + status);

                        return status;
                    } finally {
                        if (remoteStream != null) {
                            try {
                                remoteStream.close();
                            } catch (IOException ioe) {
                                //ignore we don't care any more
                                CnCLogger.Log.d("Ignored ioexception on close.");
                            }
                        }
                    }
                }
            } finally {
                // Uses the final outputFile, after any rename. If the file was deleted, its length
                // reads as 0, so this equals minus savedTotal.
                progress.bytes = outputFile.length() - savedTotal ;
                progress.active = false;
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private int writeToFile(InputStream remoteStream, Object urlTarget, File outputFile, double expectedSize,
                                int redir, AtomicBoolean isPaused) throws Exception {
            // Always passes false for the extra downloadFile2 flag.
            return downloadFile2(remoteStream, urlTarget, outputFile, expectedSize, redir, false, isPaused);
        }
    }
}
