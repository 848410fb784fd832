package com.briridor.virtuososdk.ads.vast;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.database.impl.provider.AdCreativeSlot;
import com.briridor.virtuososdk.database.impl.provider.AdVideoCache;
import com.briridor.virtuososdk.database.impl.provider.Advert;
import com.briridor.virtuososdk.database.impl.provider.File;
import com.briridor.virtuososdk.download.DownloaderImpl;
import com.briridor.virtuososdk.download.DownloaderInterfaces;
import com.briridor.virtuososdk.download.VirtuosoEngineStatus;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ad Media Fetcher hands queued ad media to the downloader as secondary items
 * and records the download updates it receives as a secondary download observer.
 */
public class AdVideoFetcher implements DownloaderInterfaces.SecondaryDownloaderObserver {

    private DownloaderInterfaces.IDownloader downloader;

    // Static messages for handler
    private static final int HANDLE_REFRESH_AD_MEDIA = 1;
    private static final int HANDLE_CHECK_ASSET_UPDATE = 2;
    /**
     * These are the only file columns read by cleanupExpiredAds.
     */
    private static final String FILE_PROJECTION[] = new String[]{
            "_id",
            "contentState",
            "errorType"
    };

    /**
     * Handler to process messages on this object
     */
    private static class FetcherHandler extends Handler {
        /**
         * This handler is static, so it holds no fetcher. Each message carries its fetcher in obj.
         */
        public FetcherHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_REFRESH_AD_MEDIA: {
                    if (msg.obj == null) {
                        CnCLogger.Log.e("Fetcher message missing obj");
                        return;
                    }
                    AdVideoFetcher fetcher = (AdVideoFetcher) msg.obj;
                    try {
                        fetcher.refreshAdMediaCache();
                    } catch (Exception e) {
                        CnCLogger.Log.d("Caught exception in refresh Ad media", e);
                    }
                    // The running flag is cleared after the refresh, even if it threw, so update()
                    // can schedule the next one.
                    if (!fetcher.running.getAndSet(false)) {
                        CnCLogger.Log.e("Stopping ad fetcher which is already marked not running");
                    }
                } break;
                case HANDLE_CHECK_ASSET_UPDATE: {
                    if (msg.obj == null) {
                        CnCLogger.Log.e("Fetcher message missing obj");
                        return;
                    }
                    AdVideoFetcher fetcher = (AdVideoFetcher) msg.obj;
                    try {
                        fetcher.cleanupExpiredAds();
                    } catch (Exception e) {
                        CnCLogger.Log.d("Caught exception in ad cleanup check", e);
                    }
                } break;
                default: {
                    CnCLogger.Log.e("Unrecognised message");
                } break;
            }
        }
    }

    // Message dispatch
    private final FetcherHandler handler;
    private final HandlerThread handlerThread;
    private AtomicBoolean running;
    private ContentResolver contentResolver;
    private Context context;
    private String authority;


   /**
     * Construct
     * @param downloader local access to required downloader
     */
    public AdVideoFetcher(DownloaderInterfaces.IDownloader downloader) {
        this.downloader = downloader;
        handlerThread = new HandlerThread("DownloaderMessages");
        try {
            handlerThread.start();
        } catch (IllegalStateException e) {
            CnCLogger.Log.a("Failed to start message handler thread on downloader. Nothing will download");
        }
        // getLooper blocks until the thread has prepared its looper.
        handler = new FetcherHandler(handlerThread.getLooper());
        context = CommonUtil.getApplicationContext();
        contentResolver = context.getContentResolver();
        authority = CommonUtil.getAuthority(context);
        running = new AtomicBoolean(false);
    }

    /**
     * Once the downloader is null, a later refresh throws when it reaches enqueueDownload. That
     * exception is caught there and ends the loop.
     */
    public void cleanup() {
        downloader = null;
    }

    /**
     * Update the Ad Media cache.
     * May take some time so do it on a handler.
     * @return true if a refresh was scheduled, false if one is already running
     */
    public synchronized boolean update() {
        // The flag lets only one refresh message be in flight at a time. The handler clears it
        // when the refresh finishes.
        boolean result = running.compareAndSet(false,true);
        if (result) {
            Message m = handler.obtainMessage(HANDLE_REFRESH_AD_MEDIA);
            m.obj = this;
            handler.sendMessage(m);
        }
        return result;
    }

    // Check whether any adverts or ad media are no longer used and remove them
    public void checkAssetUpdate() {
        // This is not gated by running. It runs on the same handler thread, so it never overlaps a
        // refresh.
        Message m = handler.obtainMessage(HANDLE_CHECK_ASSET_UPDATE);
        m.obj = this;
        handler.sendMessage(m);
    }

    /**
     * This function goes through the download queue and hands any outstanding media to the downloader.
     * It then cleans up expired adverts and unused ad media.
     *
     */
    private void refreshAdMediaCache() {    // this runs in the handler thread
        // Each pass re-queries the queue and hands over only its first row. The loop stops when
        // the queue is empty, when the downloader refuses the item, or on any exception.
        boolean keepgoing = true;
        while (keepgoing) {
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(AdVideoCache.Columns.MEDIA_DOWNLOAD_QUEUE_URI(authority), AdVideoCache.DEFAULT_PROJECTION, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    keepgoing = enqueueDownload(cursor);   // move on to next one
                    if (!keepgoing) {
                        // we do not know what was downloaded so
                        // abort.
                        CnCLogger.Log.d("Fetch video content failed on cancellation or missing data. Cancelling loop.");
                    }
                } else {
                    keepgoing = false;
                    CnCLogger.Log.d("No ad media downloads outstanding");
                }

            } catch (Exception e) {
                CnCLogger.Log.w("Completing refreshAdMediaCache with exception: " + e.getMessage());
                keepgoing = false;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        // finally, check if any of the assets we have in the database are no longer used
        // because they are expired.
        cleanupExpiredAds();
    }

    /**
     * This works in two phases. First it deletes adverts whose file records are not live. Then it
     * deletes cached media that no creative slot references.
     */
    private void cleanupExpiredAds() {
        Cursor cursor = null;
        Cursor filecursor = null;

        HashSet<Integer> toDelete = new HashSet<Integer>();     // media file ids still referenced by creative slots
        try {
            // We want to prune adverts where the file has expired
            // Because we are generating ads on the fly we can't just prune when the adverts expire due
            // to the fact that they may just become active again. So we use our knowledge that all VAST
            // files have a VAST _FILE_ record to determine whether an ad is expired or not.

            // The idea is we read through all the ads and flag those which are all linked to expired file records as 'expired'
            cursor = contentResolver.query(Advert.Columns.CONTENT_URI(authority), Advert.DEFAULT_PROJECTION, null, null, null);
            if (cursor != null && cursor.getCount()> 0) {
                // here we organise the data into an array based on file id so we can scan through files only once and
                // pick out what we need
                ArrayMap<Integer, ArrayList<Integer> > keeplist = new ArrayMap<Integer, ArrayList<Integer>>();

                int idxid = cursor.getColumnIndex("_id");
                int idxAssetId = cursor.getColumnIndex("assetid");
                boolean hasData = cursor.moveToFirst();
                while (hasData) {
                    int id = cursor.getInt(idxid);
                    int fid = cursor.getInt(idxAssetId);

                    ArrayList<Integer> list = keeplist.get(fid);
                    if (list == null) {
                        list = new ArrayList<Integer>();
                    }
                    list.add(id);
                    keeplist.put(fid, list);
                    hasData = cursor.moveToNext();
                }
                // The cursor is nulled after closing so the finally block does not close it again.
                cursor.close();
                cursor = null;

                // now cycle through the file records and remove_ from keeplist
                filecursor = contentResolver.query(File.FileColumns.CONTENT_URI(authority), FILE_PROJECTION, "adSupport>0", null, null);
                if (filecursor != null&& filecursor.moveToFirst()) {
                    int idxIdFIleId = filecursor.getColumnIndex("_id");
                    int idxContentState = filecursor.getColumnIndex("contentState");
                    int idxErrorType = filecursor.getColumnIndex("errorType");
                    do {
                        int id = filecursor.getInt(idxIdFIleId);
                        if (keeplist.containsKey(id)) {
                            // don't remove_ entries that are just marked as pending deletion.
                            // this allows us to use digest cancelled to mark items for deletion
                            // when for some reason the file cannot be deleted
                            int eType = filecursor.getInt(idxErrorType);
                            // A file keeps its adverts only when contentState is 0 and errorType
                            // is neither 11 nor 14.
                            if (filecursor.getInt(idxContentState) == 0
                                    && (eType != 11
                                    && eType != 14)) {
                                keeplist.remove(id);
                            }
                        }
                    } while (filecursor.moveToNext());
                }

                // everything now in keeplist can be deleted
                if (keeplist.size() > 0) {
                    // One file id can own several adverts, and each is deleted by its own id. A
                    // count other than 1 is logged and the loop continues.
                    for (ArrayList<Integer> alist: keeplist.values()) {
                        for (int id : alist) {
                            int ret = contentResolver.delete(android.content.ContentUris.withAppendedId(Advert.Columns.CONTENT_URI(authority), id), null, null);
                            if (ret != 1) {
                                CnCLogger.Log.w("Deleted " + ret + " rows in ad expiry checks");
                            }
                        }
                    }
                }
            }

        } finally {
            if (filecursor != null && !filecursor.isClosed())
                filecursor.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        ////////////////////////////////////////////////////////////////
        // At this point we cleanup any unused ad media:
        // media cache entries that no creative slot links to.
        ////////////////////////////////////////////////////////////////
        Cursor slotcursor = null;
        try {
            // This collects every media id still referenced by a slot. Media not in this set is
            // removed below.
            slotcursor = contentResolver.query(AdCreativeSlot.Columns.CONTENT_URI(authority), new String[]{"mfid"}, null, null, null);
            boolean hasslotdata =slotcursor != null && slotcursor.moveToFirst();
            while (hasslotdata) {
                toDelete.add(slotcursor.getInt(0));
                hasslotdata = slotcursor.moveToNext();
            }

            cursor = contentResolver.query(AdVideoCache.Columns.CONTENT_URI(authority), AdVideoCache.DEFAULT_PROJECTION, null, null, null);
            boolean hasdata = cursor != null && cursor.moveToFirst();

            // Column indexes are looked up only when there are rows to read.
            int idxid =0;
            int idxfilename = 0;
            if (hasdata) {
                idxid = cursor.getColumnIndex("_id");
                idxfilename = cursor.getColumnIndex("filePath");
            }
            while (hasdata) {
                int mediaFileId = cursor.getInt(idxid);
                if (!toDelete.contains(mediaFileId)) {

                    // If there is no creative slot linked to this media cache item
                    // then we can just delete the media.

                    deleteFile(cursor.getString(idxfilename));
                    contentResolver.delete(android.content.ContentUris.withAppendedId(AdVideoCache.Columns.CONTENT_URI(authority), mediaFileId), null, null);
                }
                hasdata = cursor.moveToNext();
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (slotcursor != null && !slotcursor.isClosed())
                slotcursor.close();
        }
    }

    /**
     * Enqueue a download.
     * On 'true' as a return value, the caller should assume that the qeue is now managed by the remote object.
     */
    private boolean enqueueDownload(Cursor cursor) {

        VirtuosoAdMediaFile file = new VirtuosoAdMediaFile(cursor);

        Bundle update = new Bundle();
        update.putParcelable("download_file_data", file);

        // Now we notify the downloader of the new file.
        return downloader.NewSecondaryItem(update, this);
    }

    @Override
    public void downloadUpdate(DownloaderInterfaces.IDownloader downloader, int aType, Parcelable aParcel) {
        // Types 37 and 2 save progress without completing. Type 3 completes the record. Type 0
        // counts an error when the status is 5.
        switch (aType) {
            case CommonUtil.DownloadCallbackType.PROGRESS_UPDATE_PAUSED: {
                VirtuosoAdMediaFile file = ((Bundle) aParcel).getParcelable("download_update_data");
                try {
                    saveDownloadProgress(file, false);
                } catch (Exception e) {
                    CnCLogger.Log.w("Handled exception in saving ad progress update, " + e.getMessage());
                }
            }
            break;
            case CommonUtil.DownloadCallbackType.PROGRESS_UPDATE: {
                VirtuosoAdMediaFile file = ((Bundle) aParcel).getParcelable("download_update_data");
                try {
                    saveDownloadProgress(file, false);
                } catch (Exception e) {
                    CnCLogger.Log.w("Handled exception in saving ad progress update, " + e.getMessage());
                }
            }
            break;
            case CommonUtil.DownloadCallbackType.DOWNLOAD_END: {
                VirtuosoAdMediaFile file = ((Bundle) aParcel).getParcelable("download_update_data");
                Cursor cursor = null;
                try {
                    try {
                        // Note in this case we also complete the file record
                        cursor = contentResolver.query(android.content.ContentUris.withAppendedId(AdVideoCache.Columns.CONTENT_URI(authority), file.getId()), AdVideoCache.DEFAULT_PROJECTION, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                VirtuosoAdMediaFile newfile = new VirtuosoAdMediaFile(cursor);
                                saveDownloadProgress(file, true);
                            }
                        }
                    } catch (Exception e) {
                        CnCLogger.Log.e("");
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                }
            }
            break;
            case CommonUtil.DownloadCallbackType.STATUS_CHANGE: {

                VirtuosoEngineStatus status = ((Bundle) aParcel).getParcelable("download_update_data");
                // Each such status adds one error. Once the count reaches MAX_DOWNLOAD_ERRORS, the
                // file is marked not pending.
                if (status.status() == Common.EngineStatus.ERROR) {
                    VirtuosoAdMediaFile file = (VirtuosoAdMediaFile) status.extras().getParcelable("virtuoso_file");
                    if (file != null) {
                        long errorCount = file.getErrorCount();
                        errorCount++;
                        file.setErrorCount(errorCount);

                        if (errorCount >= DownloaderImpl.MAX_DOWNLOAD_ERRORS)
                            file.setPending(false);

                        // we simply record the error update.
                        saveDownloadProgress(file, false);
                    }
                }
            }
            break;
            // Unused cases
            case CommonUtil.DownloadCallbackType.DOWNLOAD_START:
            case CommonUtil.DownloadCallbackType.DOWNLOAD_QUEUE_CHANGE:
            case CommonUtil.DownloadCallbackType.FULL_LIST_CHANGE:
            case CommonUtil.DownloadCallbackType.LIST_FILES:
            case CommonUtil.DownloadCallbackType.LIST_FILES_ITERATIVELY:
            case CommonUtil.DownloadCallbackType.SETTINGS_CHANGED:
            case CommonUtil.DownloadCallbackType.ITEM_UPDATE:
            case CommonUtil.DownloadCallbackType.COLLECTIONS_CHANGED:
            case CommonUtil.DownloadCallbackType.COLLECTIONS_DELETED:
            case CommonUtil.DownloadCallbackType.COLLECTION_PROGRESS:
            case CommonUtil.DownloadCallbackType.COLLECTION_COMPLETE:
            case CommonUtil.DownloadCallbackType.SEGMENT_COMPLETE:
            case CommonUtil.DownloadCallbackType.ITEM_DOWNLOAD_REMOVED:
                break;
            default:
                CnCLogger.Log.e("unhandled download callback type " + aType);
                return;
        }
    }


    private void saveDownloadProgress(VirtuosoAdMediaFile file, boolean iscompleted) {
        if (iscompleted) {
            file.setPending(false);
            // The completion time is stored in seconds, e.g. 1234567 ms becomes 1234.
            file.setCompletionTime(new Date().getTime() / 1000);
        }

        contentResolver.update(android.content.ContentUris.withAppendedId(AdVideoCache.Columns.CONTENT_URI(authority), file.getId()), file.getDownloadUpdateContentValues(), null, null);
    }

    private void deleteFile(String file) {
        // A null or empty path does nothing.
        if (TextUtils.isEmpty(file))
            return;

        java.io.File fl = new java.io.File(file);
        if (!fl.canWrite()) {
            CnCLogger.Log.w("File deletion failed for: " + file + " not writable");
        }
        // Check for root
        if ("/".equalsIgnoreCase(file))
            CnCLogger.Log.w("File deletion failed for: " + file + " cannot delete root");

        // File.delete removes only empty directories, so a directory's contents must go first.
        if (fl.isDirectory()) {
            deleteDirectoryContents(fl);
        }
        if (!fl.delete()) {
            CnCLogger.Log.w("File deletion failed for: " + file);
        } else
            CnCLogger.Log.d("File deletion succeeded for: " + file);
    }

    private void deleteDirectoryContents(java.io.File dir) {
        java.io.File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory.
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            String file = files[i].getPath();
            // Recursion is depth-first, so each subdirectory is emptied before it is deleted.
            if (files[i].isDirectory()) {
                deleteDirectoryContents(files[i]);
            }
            if (!files[i].delete())
                CnCLogger.Log.w("File deletion failed for: " + file);
            else
                CnCLogger.Log.i("File deletion succeeded for: " + file);
        }
    }
}
