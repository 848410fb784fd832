/*
 * Runs the background WorkManager jobs that keep downloaded ads current. A run tagged "adupdate"
 * swaps newly downloaded server-side ad segments into one asset. Any other run refreshes adverts
 * whose stored refresh time has passed: client-side VAST ads have their URL parsed again, and
 * server-side assets have their HLS manifest parsed again through AdRefreshObserver, whose latch
 * lets the worker thread block until parsing ends. The new ad segments are then added beside the
 * old ones, or the whole asset is rebuilt, and the file is requeued for download.
 * processUpdatedAds queues the "adupdate" run, which copies new segments over old ones, replaces
 * the asset's segments, or reverts them for certain download states. Both kinds of run call
 * reschedule, which queues the next refresh for the earliest refresh time stored in the Advert
 * table.
 */
package com.briridor.virtuososdk.ads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.ads.googledai.DAIProcessor;
import com.briridor.virtuososdk.ads.googledai.VirtuosoCuePoint;
import com.briridor.virtuososdk.ads.googledai.VirtuosoDAI;
import com.briridor.virtuososdk.ads.vast.VastProcessor;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver;
import com.briridor.virtuososdk.client.ads.IServerDAICuePoint;
import com.briridor.virtuososdk.client.ads.IVideoAd;
import com.briridor.virtuososdk.database.impl.provider.Advert;
import com.briridor.virtuososdk.database.impl.provider.File;
import com.briridor.virtuososdk.database.impl.provider.FileSegment;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.interfaces.toolkit.HlsIterativeParserObserver;
import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoAdManager;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.internal.interfaces.InternalInterfaceFactory;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsManifest;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * WorkManager worker whose behaviour is chosen by its tags rather than by its class, so both
 * scheduling methods below enqueue this same class.
 */
public class AdRefreshWorker extends Worker {

    //region Constants
    private static final String[] REFRESH_COLUMNS = {
        "refreshTime",
        "modifyTime"
    };
    //endregion

    //region Constructor
    public AdRefreshWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }
    //endregion

    //region Overrides
    @Override
    public Result doWork() {
        Result result;
        try {
            Data inputData = getInputData();
            if(getTags().contains("adupdate")) {
                if(inputData != null) {
                    // The default of -1 marks a missing key; any id of 0 or more is accepted.
                    int assetId = inputData.getInt("assetid", -1);
                    if(assetId > -1) {
                        // updates for the same asset can run in separate worker instances
                        synchronized (AdRefreshWorker.class) {
                            // Locking the class object serialises update runs across worker
                            // instances in this process, because each WorkManager run gets a new
                            // instance and the synchronized modifier on processUpdatedAsset only
                            // locks that instance.
                            processUpdatedAsset(assetId);
                        }
                        result = Result.success();
                    } else {
                        CnCLogger.Log.w("Missing assetId for server side ad post-download processing");
                        // Returns straight away, so unlike the other outcomes this path does not
                        // reach the reschedule call below.
                        return Result.failure();
                    }
                } else {
                    CnCLogger.Log.w("call to process updated asset missing asset id");
                    result = Result.failure();
                }
            } else {
                // Any work without the "adupdate" tag, including the runs queued by reschedule, is
                // treated as a refresh of overdue ads.
                refreshAds();
                result = Result.success();
            }
        } catch (Exception e) {
            // Exceptions from the helpers, such as the IllegalArgumentException for a missing
            // asset or URL, end here and mark the work failed, so WorkManager does not retry it.
            CnCLogger.Log.e("Error in worker for ad refresh: " + e.getMessage(), e);
            // fail if anything goes wrong, we shouldn't try again
            result = Result.failure();
        }
        // when complete reschedule the next run
        reschedule();
        return result;
    }
    //endregion

    //region Static Methods
    /**
     * Recalculate and schedule the next run of the task which
     * updates ad data
     */
    public static void reschedule() {
        // Earliest refreshTime of any stored advert, or 0 when there is no advert row or no
        // cursor; 0 means no refresh is scheduled.
        long limit = nextRefreshTime();
        if(limit > 0) {
            // Example: a refresh time 5,000 ms ahead gives a delay of 5,000 ms; a refresh time
            // already in the past gives a negative delay, which is raised to 1,000 ms so the run
            // starts almost at once.
            long delay = limit - System.currentTimeMillis();
            if(delay <= 0) delay = 1000L;
            CnCLogger.Log.d("Rescheduling refresh task with delay " + delay);
            WorkManager wm = WorkManager.getInstance();

            // the work request needs network so it can attempt to download any new VAST
            // and battery not low so it can execute how it's supposed to
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .build();

            OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(AdRefreshWorker.class)
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                    .setConstraints(constraints)
                    .addTag("adrefresh")
                    .build();

            // Cancelling the tagged work first makes the newly computed request replace any
            // earlier pending refresh instead of adding a second one.
            wm.cancelAllWorkByTag("adrefresh");
            wm.enqueue(req);
        } else {
            CnCLogger.Log.d("Not rescheduling ad refresh because there are no ads to refresh");
        }
    }

    /**
     * Queues an immediate "adupdate" run for the asset, with no constraints; doWork reads the id
     * back from the "assetid" key and passes it to processUpdatedAsset.
     */
    public static void processUpdatedAds(int assetId) {
        // schedule matching the updated server side ads for the asset
        WorkManager wm = WorkManager.getInstance();
        Data data = new Data.Builder()
                .putInt("assetid", assetId)
                .build();

        OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(AdRefreshWorker.class)
                .addTag("adupdate")
                .setInputData(data)
                .build();

        wm.enqueue(req);
    }

    /**
     * Sorting ascending and reading the first projected column of the first row gives the minimum
     * refresh time. The query has no selection, so adverts of every kind count, including those
     * with allowMulti set that refreshAds skips.
     */
    private static long nextRefreshTime() {
        long nextRefreshTime = 0;
        Context context = CommonUtil.getApplicationContext();
        ContentResolver resolver = context.getContentResolver();
        String authority = CommonUtil.getAuthority(context);
        Cursor cursor = null;
        try {
            cursor = resolver.query(Advert.Columns.CONTENT_URI(authority), REFRESH_COLUMNS, null, null, "refreshTime ASC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                nextRefreshTime = cursor.getLong(0);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return nextRefreshTime;
    }

    /**
     * Pull in any ad refresh data for ads whose refresh time has passed.
     */
    private void refreshAds() {
        Context context = CommonUtil.getApplicationContext();
        ContentResolver resolver = context.getContentResolver();
        String authority = CommonUtil.getAuthority(context);
        Cursor cursor = null;
        // The cut-off is taken once, so an ad whose refresh time passes while this run is working
        // waits for the next run.
        long limitTime = System.currentTimeMillis();
        VastProcessor processor = null;
        List<Integer> refreshedServerAssets = new ArrayList<Integer>();
        try {
            CnCLogger.Log.d("Running ad refresh");
            // Only adverts with allowMulti=0 whose refresh time lies before the cut-off are
            // selected.
            cursor = resolver.query(Advert.Columns.CONTENT_URI(authority), Advert.DEFAULT_PROJECTION,
                    "refreshTime<? AND allowMulti=0", new String[] {Long.toString(limitTime)}, null);
            if(cursor != null && cursor.getCount() > 0) {
                CnCLogger.Log.d("Refresh required on "+cursor.getCount()+" ads");
                for(boolean adsRemaining = cursor.moveToFirst(); adsRemaining; adsRemaining = cursor.moveToNext()) {
                    // Each advert row is mapped back to its asset through the "assetid" column;
                    // loadAsset returns null when that asset row no longer exists.
                    IEngVAsset asset = loadAsset(cursor.getInt(cursor.getColumnIndex("assetid")), resolver, authority);
                    if(asset == null) {
                        CnCLogger.Log.i("Skipping ad refresh - missing asset");
                        VirtuosoBaseAd ad = new VirtuosoBaseAd(cursor);
                        // Moves the stored refresh time on by 6 * 3600 * 1000 = 21,600,000 ms (six
                        // hours), counted from the old refresh time rather than from now; the
                        // product fits in int arithmetic. An ad that is more than six hours
                        // overdue is therefore still before the cut-off of the next run.
                        ad.updateRefreshTime(ad.getRefreshTime() + 6 * 3600 * 1000);
                        ad.persist();
                        continue;
                    }
                    // client side VAST ads
                    else if(asset.adSupport() == Common.AdSupportType.CLIENT_ADS) {
                        if(processor == null) {
                            // A single VastProcessor is created on first need and shared by all
                            // client-side ads of this run.
                            processor = new VastProcessor();
                        }
                        refreshVastAd(cursor, processor, asset, resolver, authority);
                    }
                    // server side ads
                    else if(asset.adSupport() == Common.AdSupportType.SERVER_ADS) {
                        // the server side refresh handles all cue points of the asset, so refresh each asset once
                        if(!refreshedServerAssets.contains(asset.getId())) {
                            refreshedServerAssets.add(asset.getId());
                            // An IllegalArgumentException from refreshServerAd leaves this loop,
                            // so later adverts in the cursor wait for a later run; the finally
                            // block still closes the cursor.
                            refreshServerAd(asset, authority);
                        }
                    }
                    else {
                        CnCLogger.Log.w("Skipping ad refresh - associated with asset which is not marked for ads");
                    }
                }
            } else {
                CnCLogger.Log.d("No ads to refresh at limit time "+limitTime);
            }
        }
        finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the advert's row id and URL at the cursor's current position, so the caller must not
     * move the cursor until this returns. The parse runs synchronously on the worker thread, and
     * the observer callbacks here only log the outcome.
     */
    private void refreshVastAd(Cursor cursor, VastProcessor processor, IEngVAsset asset, ContentResolver resolver, String authority) {
        try {
            final int adId = cursor.getInt(cursor.getColumnIndex("_id"));
            final String urlString = cursor.getString(cursor.getColumnIndex("url"));
            URL url = new URL(urlString);
            CnCLogger.Log.d("Refreshing ad for asset id: "+asset.getId()+" on url "+urlString+" with ad id: "+adId);
            processor.parseAdsForAssetSynchronous(url, asset, new VastProcessor.VastParserObserver() {
                @Override
                public void onError(int aError, String aMessage, IEngVAsset asset) {
                    CnCLogger.Log.d("Refreshing ad error: "+adId+" : "+aMessage);
                }

                @Override
                public void onVastParseComplete(URL aUrl, IEngVAsset aAsset, List<IVideoAd> aResult) {
                    CnCLogger.Log.d("Refreshing ad complete: "+adId);
                }
            });
        } catch (MalformedURLException e) {
            // invalid url, the ad is not refreshed, try again in six hours
            CnCLogger.Log.w("Invalid url for ad refresh, retry later");
            VirtuosoBaseAd ad = new VirtuosoBaseAd(cursor);
            ad.updateRefreshTime(ad.getRefreshTime() + 6 * 3600 * 1000);
            ad.persist();
        }
    }

    /**
     * Refreshes all server-side ads of one asset. If an earlier update is still pending, it is
     * handed to processUpdatedAds. Otherwise the asset's DAI URL is parsed again and the new ad
     * segments are queued for download, either beside the old ones or as a rebuild of the asset.
     */
    private void refreshServerAd(IEngVAsset asset, String authority) {
        Assets assets = new Assets(CommonUtil.getApplicationContext(), authority);
        VirtuosoDAI dai = (VirtuosoDAI) new VirtuosoAdManager().fetchServerAdsForAsset(asset);
        // only process if there are no updating ads
        if(!dai.getUpdatingAds().isEmpty()) {
            CnCLogger.Log.d("Not refreshing server ads as existing updated ads exist for asset "+asset.getAssetId());
            // try the refresh again in six hours
            dai.setRefreshTime(dai.getRefreshTime() + 6 * 3600 * 1000);
            dai.persist();
            // process updated ads
            processUpdatedAds(asset.getId());
        }
        else {
            // attempt to update the ads
            URL url = null;
            try {
                // An empty or null URL leaves url null, which is handled the same way as a
                // malformed one.
                if(!TextUtils.isEmpty(dai.getUrl())) {
                    url = new URL(dai.getUrl());
                }
            } catch (MalformedURLException e) {
                // handled below as a missing url
            }

            if(url == null) {
                // Marking the asset NO_ADVERTS before throwing means later runs send its adverts
                // to the final else branch of refreshAds instead of refreshing them.
                asset.setAdSupport(Common.AdSupportType.NO_ADVERTS);
                assets.update(asset);
                throw new IllegalArgumentException("Asset missing url, cannot be refreshed");
            }
            else {
                // parse the manifest and wait for the result
                IEngVSegmentedFile file = (IEngVSegmentedFile) asset;
                DAIProcessor processor = new DAIProcessor();
                HlsIterativeParserObserver.VirtuosoManifestProcessorState state = new HlsIterativeParserObserver.VirtuosoManifestProcessorState(
                        null,
                        (int)file.getBitRate(),
                        asset.getAssetId(),
                        asset.getMetadata(),
                        file.downloadEncryptionKeys(),
                        false,
                        file.codecs(),
                        null
                );
                // The observer keeps the stored DAI document so it can compare its cue points with
                // those found in the new manifest.
                AdRefreshObserver observer = new AdRefreshObserver(state, file, assets, processor, dai);
                // Parsing starts asynchronously with priority 2, using the same argument order
                // that parseSubManifest forwards. The worker thread then blocks in awaitCompletion
                // until the observer releases its latch or 120 seconds pass.
                assets.parseHLSFromManifestAsync(observer, url, 2, null, null);
                if(observer.awaitCompletion()) {
                    // only update when the new or the existing document contains ads
                    Context context = CommonUtil.getApplicationContext();
                    // The new DAI document is taken from the same state object that the observer
                    // was built with.
                    VirtuosoDAI newDai = state.daiDocument;
                    // When neither the new nor the existing document has ads, only the refresh
                    // time moves on.
                    if(newDai.getAds().size() == 0 && dai.getAds().size() == 0) {
                        // Only the refresh time is copied here; the new document is not stored as
                        // updating and the file is not requeued.
                        dai.setRefreshTime(newDai.getRefreshTime());
                        dai.persist();
                    }
                    else {
                        // check if its required to do a full update.
                        boolean fullUpdate = true;
                        // cuePointsMatch is true only when onDAIDocument found the same number of
                        // cue points as the stored document, with equal start times and durations
                        // at each position.
                        if(observer.isCuePointsMatch()) {
                            // cues points match so if the ad segments are still here and match by duration
                            // we can do a quick update of the ad segments alone
                            List<ISegment> oldSegments = file.getSegments(context, "containsAd=1", new String[0]);
                            List<IEngVirtuosoFileSegment> newSegments = observer.getAdSegments();
                            // Example: old ad segments lasting 6, 6 and 4 against new ones lasting
                            // 6, 6 and 4 leave fullUpdate false. New durations of 6, 6 and 5, or a
                            // different number of segments, force the full update.
                            if(oldSegments.size() == newSegments.size()) {
                                fullUpdate = false;
                                for(int idx=0; idx<oldSegments.size(); idx++) {
                                    IEngVirtuosoFileSegment oldSegment = (IEngVirtuosoFileSegment)oldSegments.get(idx);
                                    IEngVirtuosoFileSegment newSegment = newSegments.get(idx);
                                    if(oldSegment.getDuration() != newSegment.getDuration()) {
                                        // duration does not match, update the whole thing
                                        fullUpdate = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // update still needs to go through the queue
                        newDai.setUpdating(true);
                        // Persisting the new document, with updating set and this file's row id,
                        // records the pending update before any segments are queued.
                        newDai.setAssetId(file.getId());
                        newDai.persist();

                        if(fullUpdate) {
                            CnCLogger.Log.d("Recreating full asset on update as new ad segments do not match old ad segments");
                            // the update requires a full re-creation of the asset so call for each manifest
                            for(IHlsManifest manifest : observer.manifests) {
                                // populateUpdate is called once for each collected manifest, in
                                // the order in which onManifestParseComplete received them.
                                file.populateUpdate(context, manifest);
                            }
                        }
                        else {
                            CnCLogger.Log.d("Replacing ad segments in update");
                            // we only have to replace ad segments
                            List<IEngVirtuosoFileSegment> adSegments = observer.getAdSegments();
                            if(adSegments.size() > 0) {
                                for(IEngVirtuosoFileSegment adSegment : adSegments) {
                                    adSegment.setUpdatingAd(true);
                                    file.addSegmentToFile(adSegment, context);
                                }
                            }
                        }

                        // copy refresh time
                        dai.setRefreshTime(newDai.getRefreshTime());
                        dai.persist();

                        // reset the count etc
                        file.setErrorCount(0);
                        file.setPending(true);
                        file.setDownloadStatus(0);

                        try {
                            int ret = context.getContentResolver().update(ContentUris.withAppendedId(assets.getDownloadQueue().CONTENT_LOOKUP_DB_ID_URI(), file.getId()), file.getContentValues(), null, null);
                            // Exactly one updated row is expected. Any other count is only logged,
                            // as is an exception, and the file is queued again in either case.
                            if(ret != 1) {
                                CnCLogger.Log.i("Could not update file on ad refresh");
                            }
                        }
                        catch(Exception ex) {
                            CnCLogger.Log.d("Failed to update file on ad refresh, " + ex.getMessage());
                        }

                        // add the file to the queue again
                        assets.getDownloadQueue().add(file);
                    }
                }
                else {
                    // the ad refresh was not able to complete, try again in six hours
                    CnCLogger.Log.w("Could not complete server ad refresh, retry later");
                    dai.setRefreshTime(dai.getRefreshTime() + 6 * 3600 * 1000);
                    dai.persist();
                }
            }
        }
    }

    /**
     * Finishes a server-side ad update after the download queue has handled the asset. Segments
     * with containsAd=1 are the current ads and those with containsAd=2 are the updated ones. The
     * method either copies each updated segment onto its old counterpart or keeps only the updated
     * manifest's segments, and then completes the update on the DAI document.
     */
    private synchronized void processUpdatedAsset(int assetId) {
        CnCLogger.Log.d("+processUpdatedAsset");
        Context context = CommonUtil.getApplicationContext();
        ContentResolver resolver = context.getContentResolver();
        String authority = CommonUtil.getAuthority(context);
        IEngVSegmentedFile asset = (IEngVSegmentedFile) loadAsset(assetId, resolver, authority);
        if(asset == null) {
            // Throwing makes doWork report failure when the asset row is missing.
            throw new IllegalArgumentException("Invalid asset for processing server side ads");
        }
        // The download status decides the path. The first group of values discards the pending
        // update, the second group leaves it untouched for a later run, and any other value
        // continues to the swap below.
        switch (asset.getDownloadStatus()) {
            // these states revert the updated ad segments
            case 4:
            case 5:
            case 6:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
                revertAdSegments(asset);
            return;

            // download not complete yet
            case 1:
            case 2:
            case 15:
                CnCLogger.Log.d("-processUpdatedAsset: skipping: asset not download complete");
                return;

            default:
            break;
        }

        VirtuosoDAI dai = (VirtuosoDAI) new VirtuosoAdManager().fetchServerAdsForAsset(asset);
        // When the document has no updating ads, the method only logs and returns.
        if(!dai.getUpdatingAds().isEmpty()) {
            CnCLogger.Log.d("+processUpdatedAsset: updating ads exist");
            List<ISegment> oldSegments = asset.getSegments(context, "containsAd=1", new String[0]);
            // Check number of segments update to see if we have individually fetched ads
            // for each cue or we re-downloaded the whole thing
            int newSegmentCount = asset.getSegmentCount(context, "containsAd=2", new String[0]);
            // Equal counts mean the update brought one new segment for each old ad segment, so the
            // two are paired by list position; otherwise the new segments are treated as a whole
            // new manifest.
            if(oldSegments.size() == newSegmentCount) {
                // swap individually
                CnCLogger.Log.d("+processUpdatedAsset: swapping individual ads");
                int completedCount = 0;
                int videoCompletedCount = 0;
                List<ISegment> newSegments = asset.getSegments(context, "containsAd=2", new String[0]);
                for(int i=0; i<newSegmentCount; i++) {
                    IEngVirtuosoFileSegment newSegment = (IEngVirtuosoFileSegment) newSegments.get(i);
                    IEngVirtuosoFileSegment oldSegment = (IEngVirtuosoFileSegment) oldSegments.get(i);
                    if(newSegment.getDownloadStatus() == Common.AssetStatus.DOWNLOAD_COMPLETE) {
                        completedCount++;
                        if(newSegment.getType() == FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_VIDEO) videoCompletedCount++;
                    }
                    // Copies the new segment's file details onto the old row, so the old segment
                    // keeps its place in the asset.
                    oldSegment.copyFileDetails(context, newSegment);
                }
                // set the counts to remove the completed download
                asset.setCompletedCount(asset.getCompletedCount(context) - completedCount);
                asset.setVideoCompletedCount(asset.getVideoCompletedCount() - videoCompletedCount);
                // delete the segment
                asset.removeSegments(context, "containsAd=2", new String[0]);

            }
            else {
                // swap in complete new manifest
                CnCLogger.Log.d("+processUpdatedAsset: swapping complete manifest");

                // before processing segments set completed count carefully
                newSegmentCount = asset.getSegmentCount(context, "containsAd=2 AND isRaw=0", null);
                int newVideoSegCount = asset.getSegmentCount(context, "containsAd=2 AND fileType=2 AND isRaw=0", new String[0]);
                asset.setCompletedCount(newSegmentCount);
                asset.setVideoCompletedCount(newVideoSegCount);
                // these can be removed before processing as there is nothing to retain
                asset.removeSegments(context, "containsAd!=2", new String[0]);

                // mark the new segments as regular segments of the asset
                ContentValues cv = new ContentValues();
                cv.put("containsAd", 0);
                // The URI is built by appending the asset's uuid to the segments-by-parent URI, so
                // only this asset's segments are relabelled.
                resolver.update(Uri.parse(FileSegment.SegmentColumns.CONTENT_BY_PARENT_URI(authority) + asset.getUuid()), cv, "containsAd=2", null);

                // process segments for cue points
                DAIProcessor processor = new DAIProcessor();
                // The DAI processor is then run over the asset's segments with the stored
                // document, because the relabelled segments no longer carry any ad marking.
                processor.processManifestSegments(dai, asset, context);
            }

            // remove ads from updating list
            dai.completeUpdate();
        }

        CnCLogger.Log.d("-processUpdatedAsset");
    }

    /**
     * Drops a pending update. It counts the completed downloads among the containsAd=2 segments,
     * subtracts them from the asset totals, deletes those rows and clears the document's updating
     * ads, leaving the containsAd=1 segments in place. Does nothing when there are no updating
     * ads.
     */
    private void revertAdSegments(IEngVSegmentedFile asset) {
        Context context = CommonUtil.getApplicationContext();
        VirtuosoDAI dai = (VirtuosoDAI) new VirtuosoAdManager().fetchServerAdsForAsset(asset);
        if(!dai.getUpdatingAds().isEmpty()) {
            int completedCount = 0;
            int videoCompletedCount = 0;
            List<ISegment> newSegments = asset.getSegments(context, "containsAd=2", new String[0]);
            int newSegmentCount = newSegments.size();
            for(int i=0; i<newSegmentCount; i++) {
                IEngVirtuosoFileSegment newSegment = (IEngVirtuosoFileSegment) newSegments.get(i);
                if(newSegment.getDownloadStatus() == Common.AssetStatus.DOWNLOAD_COMPLETE) {
                    completedCount++;
                    if(newSegment.getType() == FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_VIDEO) videoCompletedCount++;
                }
            }
            // set the counts to remove the completed download
            asset.setCompletedCount(asset.getCompletedCount(context) - completedCount);
            asset.setVideoCompletedCount(asset.getVideoCompletedCount() - videoCompletedCount);
            // delete the segment
            asset.removeSegments(context, "containsAd=2", new String[0]);

            // remove ads from updating list
            dai.clearUpdatingAds();
        }
    }

    /**
     * Looks up one File row by id with the full projection and builds the segmented asset from it.
     * Returns null when the query gives no cursor or no row, and always closes the cursor before
     * returning.
     */
    private IEngVAsset loadAsset(int assetId, ContentResolver resolver, String authority) {
        IEngVAsset asset = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContentUris.withAppendedId(File.FileColumns.CONTENT_URI(authority), assetId),
                    File.FULL_PROJECTION, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                asset = (IEngVAsset)InterfaceFactory.virtuosoSegmented(cursor);
            } else {
                CnCLogger.Log.w("Could not find asset for refreshing related ads, skipping. Asset id: "+assetId);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return asset;
    }
    //endregion

    //region AdRefreshObserver
    static class AdRefreshObserver extends HlsIterativeParserObserver {

        //region Data Members
        private CountDownLatch latch = new CountDownLatch(1);
        /**
         * The flag is written on the parser callback thread and read by the waiting worker thread,
         * hence volatile. The latch has a count of one and is released either on error or after
         * the last manifest; this flag tells the two cases apart.
         */
        private volatile boolean failed;
        private final IEngVSegmentedFile file;
        private final Assets assets;
        private final DAIProcessor processor;
        private final VirtuosoDAI dai;
        /**
         * Holds the cue points reported by the new stream plus the gap cues added by
         * reconcileCuePoints, sorted by start time after reconciliation.
         */
        private List<IServerDAICuePoint> cuePoints;
        /**
         * Ad segments gathered across all parsed manifests, in the order in which the manifests
         * arrived.
         */
        private List<IEngVirtuosoFileSegment> adSegments;
        /**
         * Every manifest parsed in this run; refreshServerAd reads this field directly when it
         * does a full update.
         */
        private List<IHlsManifest> manifests;
        /**
         * Stays false unless onDAIDocument finds an exact match at every position.
         */
        private boolean cuePointsMatch;
        //endregion

        //region Constructor
        public AdRefreshObserver(VirtuosoManifestProcessorState state,
                          IEngVSegmentedFile file,
                          Assets assets,
                          DAIProcessor processor,
                          VirtuosoDAI dai) {
            super(state);
            this.file = file;
            this.assets = assets;
            this.processor = processor;
            this.dai = dai;
            cuePoints = new ArrayList<IServerDAICuePoint>();
            adSegments = new ArrayList<IEngVirtuosoFileSegment>();
            manifests = new ArrayList<>();
            cuePointsMatch = false;
        }
        //endregion

        //region Methods
        public boolean awaitCompletion() {
            boolean succeeded = false;
            try {
                // Waits at most 120 seconds. Returns false on timeout, interrupt or a reported
                // error, and true once the latch has been counted down by success.
                succeeded = latch.await(120, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                CnCLogger.Log.d("Wait on ad refresh failed: "+e.getMessage());
            }
            return succeeded && !failed;
        }

        public List<IEngVirtuosoFileSegment> getAdSegments() {
            return adSegments;
        }

        public boolean isCuePointsMatch() {
            return cuePointsMatch;
        }
        //endregion

        //region Overrides
        @Override
        public void onError(int aError, String aMessage) {
            // on error we want to count down the latch so this doesn't get stuck
            failed = true;
            latch.countDown();
        }

        @Override
        public void onManifestParseComplete(IHlsManifest aManifest) {
            manifests.add(aManifest);
            // create the file from the state if needed and collect the segments of the cue points
            IEngVSegmentedFile vsf = state.fromFile;
            // The segmented file is created from the first manifest and stored in the shared
            // state, so later manifests reuse it.
            if(vsf == null) {
                vsf =
                        (IEngVSegmentedFile) InternalInterfaceFactory.virtuosoHLSFile(file.getAssetId(), file.getMetadata(), state.downloadEncryptionkeys, file.playlistType(), file.version());
                state.fromFile = vsf;
            }
            // Segments are built for the state's desired bit rate and codecs, then the processor
            // keeps the ones that fall within the cue points collected so far.
            List<ISegment> allSegments = vsf.createDownloadSegmentsForManifest(aManifest, state.desiredBitRate, state.codecs);
            List<IEngVirtuosoFileSegment> vadSegments = processor.processManifestSegmentsForCuePoints(cuePoints, allSegments);
            if(vadSegments != null && vadSegments.size() > 0) {
                adSegments.addAll(vadSegments);
            }

            // When parseNextMediaInfo reports false, parsing is treated as finished and the
            // waiting thread is released; a true result keeps the latch closed for the next
            // manifest.
            if(!parseNextMediaInfo()) {
                latch.countDown();
            }
        }

        @Override
        public void onDAIDocument(VirtuosoDAI daiDocument) {
            // The base handler runs first; the stream's cue points are then appended and
            // reconciled against the stored document.
            super.onDAIDocument(daiDocument);

            // we need to know if the cue points match if we use individually swap or a full asset swap
            // so update the state with the cues reported from the stream as well as the "enriched" ads
            cuePoints.addAll(daiDocument.getCuePoints());
            reconcileCuePoints();
            // A different count leaves cuePointsMatch false. With equal sizes the cues are
            // compared index by index, which depends on reconcileCuePoints having just sorted the
            // new list by start time.
            if(cuePoints.size() == dai.getCuePoints().size()) {
                boolean match = true;
                for(int i=0; i<cuePoints.size(); i++) {
                    IServerDAICuePoint newCue = cuePoints.get(i);
                    IServerDAICuePoint oldCue = dai.getCuePoints().get(i);
                    if(newCue.getStartTime() != oldCue.getStartTime() || newCue.getDuration() != oldCue.getDuration()) {
                        match = false;
                        break;
                    }
                }
                cuePointsMatch = match;
            }
        }

        /**
         * Does nothing, because the refresh builds its segments in onManifestParseComplete
         * instead.
         */
        @Override
        protected void handleSegmentedFile(ISegmentedAssetFromParserObserver observer, IEngVSegmentedFile file, int aMaxBitaRate, boolean aIsDLNAProfile) {
            // nothing to do for an ad refresh
        }

        @Override
        protected void parseSubManifest(VirtuosoManifestProcessorState processorState, URL url, int priority, String data, Object tag) {
            // Sub-manifests are parsed with this same observer, so their results reach the same
            // latch and lists.
            assets.parseHLSFromManifestAsync(this, url, priority, data, tag);
        }

        @Override
        protected boolean matchesCodecs(String aCodecsString) {
            // The codec filter is the one held by Assets, the same filter the download path uses.
            return assets.isCodecAllowed(aCodecsString);
        }
        //endregion

        //region Helpers
        private void reconcileCuePoints() {

            // Each stored cue is checked against the intersecting new cues. When more than one
            // intersects, they are merged into a single span, and as soon as a cue or span has
            // exactly the stored cue's start and duration, the stored cue counts as found.
            // Otherwise addGapCuePoints adds cues for the parts left uncovered, so the new list
            // can still line up with the stored cues.
            List<IServerDAICuePoint> newCuePoints = state.daiDocument.getCuePoints();
            List<IServerDAICuePoint> matchingCues = new ArrayList<IServerDAICuePoint>();
            for(IServerDAICuePoint oldCue : dai.getCuePoints()) {
                VirtuosoCuePoint ovcue = (VirtuosoCuePoint)oldCue;
                // The list is reused for every stored cue. A stored cue with no intersecting new
                // cue passes an empty list, which adds the whole stored cue as a gap cue.
                matchingCues.clear();
                boolean found = false;
                for(IServerDAICuePoint newCue : newCuePoints) {
                    if(ovcue.intersects(newCue)) {
                        VirtuosoCuePoint ncue = (VirtuosoCuePoint) newCue;
                        matchingCues.add(ncue);
                        if(matchingCues.size() > 1) {
                            // mergeCuePoints sorts matchingCues in place and returns a new cue for
                            // the merged span.
                            ncue = mergeCuePoints(matchingCues);
                        }
                        if(ncue.getStartTime() == ovcue.getStartTime() && ncue.getDuration() == ovcue.getDuration()) {
                            found = true;
                            break;
                        }
                    }
                }
                if(!found) {
                    addGapCuePoints(matchingCues, ovcue);
                }
            }
            // Sorting after the gap cues are appended restores start-time order for the comparison
            // in onDAIDocument.
            sortCuePoints(cuePoints);
        }

        private void sortCuePoints(List<IServerDAICuePoint> cues) {
            Collections.sort(cues, new Comparator<IServerDAICuePoint>() {
                @Override
                public int compare(IServerDAICuePoint o1, IServerDAICuePoint o2) {
                    // Start times are converted to float values for the comparison.
                    return Float.compare(o1.getStartTime(), o2.getStartTime());
                }
            });
        }

        private VirtuosoCuePoint mergeCuePoints(List<IServerDAICuePoint> cues) {
            if(cues.size() <= 1) {
                // An empty list gives a cue at 0 with duration 0; a single cue is returned as it
                // is, without a copy.
                return (cues.isEmpty()) ? new VirtuosoCuePoint(0, 0) : (VirtuosoCuePoint)cues.get(0);
            }
            sortCuePoints(cues);
            IServerDAICuePoint first = cues.get(0);
            // After sorting, the first cue seeds a new cue so the inputs are left unchanged. Each
            // later cue that intersects the growing span extends it, and cues that do not
            // intersect are skipped.
            VirtuosoCuePoint ret = new VirtuosoCuePoint(first.getStartTime(), first.getDuration());
            for(int i=1; i<cues.size(); i++) {
                IServerDAICuePoint cue = cues.get(i);
                if(ret.intersects(cue)) {
                    ret.extendCue(cue.getStartTime(), cue.getDuration());
                }
            }
            return ret;
        }

        /**
         * The parameter named newCue receives the stored cue from reconcileCuePoints, and the list
         * holds the new cues that intersect it. Uncovered ranges are appended to cuePoints as cues
         * built from a start and a length. Example: a stored cue from 0 to 30 with matching cues
         * 0–10 and 20–30 adds one gap cue starting at 10 with length 10.
         */
        private void addGapCuePoints(List<IServerDAICuePoint> matchingCues, IServerDAICuePoint newCue) {
            long cueStart = newCue.getStartTime();
            long cueEnd = newCue.getEndTime();
            long nextCuePoint = cueStart;

            sortCuePoints(matchingCues);

            for(int i=0; i<matchingCues.size(); i++) {
                IServerDAICuePoint oldCue = matchingCues.get(i);
                // A matching cue that starts after the covered end leaves a gap from nextCuePoint
                // up to its start.
                if(oldCue.getStartTime() > nextCuePoint) {
                    // there is a gap
                    VirtuosoCuePoint gapCue = new VirtuosoCuePoint(nextCuePoint, oldCue.getStartTime() - nextCuePoint);
                    cuePoints.add(gapCue);
                }
                nextCuePoint = oldCue.getEndTime();

                // no more cues required
                if(oldCue.getEndTime() >= cueEnd) {
                    break;
                }
            }

            // Any uncovered tail up to the stored cue's end becomes a final cue; with an empty
            // list this is the whole stored cue.
            if(nextCuePoint < cueEnd) {
                VirtuosoCuePoint finalCue = new VirtuosoCuePoint(nextCuePoint, cueEnd - nextCuePoint);
                cuePoints.add(finalCue);
            }
        }
        //endregion
    }
    //endregion
}
