/*
 * Runs as the WorkManager job scheduled by AdImpressionSender. It builds a sender and retries
 * every stored impression, returning success only when sendPendingImpressions reports all handled,
 * retry when any delivery failed, and failure when an exception escapes.
 */
package com.briridor.virtuososdk.ads;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

public class AdImpressionWorker extends Worker {

    public AdImpressionWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Result doWork() {
        // Retry is the default, so a false result from sendPendingImpressions asks WorkManager to
        // run the job again later.
        Result result = Result.retry();
        try {
            // Uses the context from CommonUtil rather than the appContext given to the
            // constructor.
            Context context = CommonUtil.getApplicationContext();
            CnCLogger.Log.d("Running worker for ad impressions");
            AdImpressionSender sender = new AdImpressionSender(context);
            if (sender.sendPendingImpressions()) {
                // all pending impressions handled
                result = Result.success();
            }
            CnCLogger.Log.d("Completed worker for ad impressions");
        } catch (Exception ex) {
            CnCLogger.Log.e("Error in worker for ad impressions: " + ex.getMessage());
            // unexpected error, do not retry
            result = Result.failure();
        }
        return result;
    }
}
