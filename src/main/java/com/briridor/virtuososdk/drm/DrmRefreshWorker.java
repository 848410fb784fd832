/*
 * Schedules a unique daily job through WorkManager and, in each run, renews the licenses of
 * downloaded protected assets. A run stops early when there is no application context (it retries)
 * or when renewal is turned off in the settings (it succeeds). Every protected item is tried, and
 * any single failure makes the whole run ask to be retried.
 */
package com.briridor.virtuososdk.drm;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.concurrent.TimeUnit;

/**
 * Renews once a day, while a network is up, the offline licenses of the downloaded protected
 * assets, unless the settings turn renewal off.
 */
public class DrmRefreshWorker extends Worker {

    /**
     * With KEEP, calls made under this unique name leave an existing schedule in place.
     */
    private static final String WORK_NAME = "drm_refresh_work";

    public DrmRefreshWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Schedules the daily renewal, keeping one that is already scheduled.
     */
    public static void reschedule() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(DrmRefreshWorker.class, 1, TimeUnit.DAYS)
                .setConstraints(constraints)
                .build();
        try {
            // WorkManager.getInstance() throws IllegalStateException when WorkManager is not
            // initialised. The failure is only logged, and nothing is scheduled until reschedule
            // is called again.
            WorkManager.getInstance().enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, work);
        } catch (IllegalStateException e) {
            CnCLogger.Log.w("Work manager not ready, DRM renewal not scheduled");
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = CommonUtil.getApplicationContext();
        if (context == null) {
            // Retrying lets WorkManager run the job again later, when the context may be set.
            return Result.retry();
        }
        String authority = CommonUtil.getAuthority(context);
        if (!Settings.getInstance(context, authority).isAutomaticDrmLicenseRenewalEnabled()) {
            // Success here keeps the daily schedule without renewing anything.
            return Result.success();
        }
        boolean renewed = true;
        for (IIdentifier item : ((Assets.Downloaded) new Assets(context, authority).getDownloaded()).getList()) {
            if (item instanceof IEngVSegmentedFile && ((IEngVSegmentedFile) item).isContentProtected()) {
                // The &= keeps the loop going after a failure, so every protected asset is tried
                // in each run.
                renewed &= ((IEngVSegmentedFile) item).refreshLicenses(context);
            }
        }
        // A retry repeats the whole run, so licenses that were already renewed are refreshed
        // again.
        return renewed ? Result.success() : Result.retry();
    }
}
