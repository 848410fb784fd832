/*
 * Moves a played ad's stored refresh time to about one second from now, then asks AdRefreshWorker
 * to reschedule. markAdPlayed passes the ad id, asset id and delay to MarkAdPlayedTask, which runs
 * off the main thread. That task looks up WorkManager work tagged "adreset" plus the ad id and
 * stops if any of it is unfinished. Otherwise it enqueues a one-time request for this worker,
 * delayed by the given milliseconds and held until the battery is not low. doWork reads the ids
 * back from the input data and updates that single advert row through the content resolver.
 */
package com.briridor.virtuososdk.ads.googledai;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.briridor.virtuososdk.ads.AdRefreshWorker;
import com.briridor.virtuososdk.database.impl.provider.Advert;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdPlayRefreshWorker extends Worker {

    public AdPlayRefreshWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        // Failure is the default, so ids that are missing or not positive, a wrong row count or an
        // exception all end the work as failed, which WorkManager does not retry.
        Result result = Result.failure();
        Data input = getInputData();
        // A missing key yields -1, and the check below also rejects 0, so both ids must be
        // positive.
        int adId = input.getInt("adid", -1);
        int assetid = input.getInt("assetid", -1);
        if (adId > 0 && assetid > 0) {
            ContentValues values = new ContentValues();
            // The stored time is the current time plus 1000 ms, so the ad becomes due about one
            // second later even though the log says "now".
            values.put("refreshTime", System.currentTimeMillis() + 1000);
            try {
                Context context = CommonUtil.getApplicationContext();
                String auth = CommonUtil.getAuthority(context);
                // The ad id is appended to the advert content URI and the selection is null, so
                // only that one row is targeted.
                int rowsUpdated = context.getContentResolver().update(ContentUris.withAppendedId(Advert.Columns.CONTENT_URI(auth), adId), values, null, null);
                // Success needs exactly one updated row; 0 means no advert had that id.
                if (rowsUpdated == 1) {
                    result = Result.success();
                    CnCLogger.Log.d("Updating ad refresh time for adid " + adId + " to now");
                    // Rescheduling happens only after the row is written, so the refresh scheduler
                    // sees the new time.
                    AdRefreshWorker.reschedule();
                } else {
                    CnCLogger.Log.w("Update failed on updating refresh time, rows updated: " + rowsUpdated);
                }
            } catch (Exception e) {
                CnCLogger.Log.w("Error while updating ad refresh time " + e.getMessage());
                result = Result.failure();
            }
        }
        return result;
    }

    public static void markAdPlayed(int adId, int assetId, long duration) {
        // The ids are widened to long because the task takes Long varargs; doInBackground reads
        // them back by position, so the order adId, assetId, duration must stay the same.
        new MarkAdPlayedTask().execute((long) adId, (long) assetId, duration);
    }

    /**
     * Schedules the refresh work in the background, unless unfinished work is already tagged for the ad.
     */
    static class MarkAdPlayedTask extends AsyncTask<Long, Long, Void> {

        @Override
        protected Void doInBackground(Long... detail) {
            WorkManager workManager = WorkManager.getInstance();
            int adId = detail[0].intValue();
            int assetId = detail[1].intValue();
            long duration = detail[2];
            // One tag per ad, for example ad 42 gives "adreset42", so work for different ads never
            // blocks each other.
            String tag = "adreset" + Integer.toString(adId);
            try {
                ListenableFuture<List<WorkInfo>> result = workManager.getWorkInfosByTag(tag);
                // get() blocks until the query completes, which is acceptable because this runs
                // inside doInBackground.
                List<WorkInfo> works = result.get();
                if (works.size() > 0) {
                    for (WorkInfo work : works) {
                        WorkInfo.State state = work.getState();
                        // isFinished is true only for succeeded, failed or cancelled work, so
                        // enqueued, blocked or running work for this ad suppresses a second
                        // request.
                        if (!state.isFinished()) {
                            CnCLogger.Log.d("adid already flagged for refresh");
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                // If the lookup throws, execution falls through and the work is scheduled without
                // the duplicate check.
                CnCLogger.Log.d("Exception while checking for existing ad play refresh work items", e);
            }
            // A zero or negative delay becomes one second, so the work never runs immediately.
            if (duration <= 0) {
                duration = 1000;
            }
            CnCLogger.Log.d("Adding refresh task for asset " + assetId + " and ad " + adId + " with delay " + duration);
            Constraints constraints = new Constraints.Builder().setRequiresBatteryNotLow(true).build();
            Data data = new Data.Builder()
                    .putInt("adid", adId)
                    .putInt("assetid", assetId)
                    .build();
            // Tagged per ad so that pending work can be found again later
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AdPlayRefreshWorker.class)
                    .setInitialDelay(duration, TimeUnit.MILLISECONDS)
                    .setConstraints(constraints)
                    .setInputData(data)
                    .addTag("adreset").addTag(tag);
            OneTimeWorkRequest resetAdWork = builder.build();
            // A plain enqueue with no unique-work policy, so the tag check above is the only thing
            // that limits repeats per ad.
            workManager.enqueue(resetAdWork);
            return null;
        }
    }

}
