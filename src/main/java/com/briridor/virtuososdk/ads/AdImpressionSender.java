/*
 * Delivers ad impressions by sending an HTTP GET to each impression's URL on a background
 * executor. It deletes the stored impression once it counts as delivered and saves it again
 * otherwise. A cached networkAvailable flag, set at construction and refreshed by
 * onConnectivityUpdate, sendImpression and IO failures, decides whether a task tries delivery or
 * only saves the impression and schedules a WorkManager job. That job, AdImpressionWorker, creates
 * a fresh sender and calls sendPendingImpressions to retry every stored impression.
 */
package com.briridor.virtuososdk.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadFactory;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadPoolExecutor;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>
 *     This is used to send ad impressions, reporting them to the server if
 *     network is available, otherwise launching batch operations to clean up
 *     and send pending ones
 * </p>
 */
public class AdImpressionSender {
    private ExecutorService executor;
    /**
     * Result of the last connectivity check. Tasks on the executor thread read it, and callers and
     * deliverImpression's IO failure path write it.
     */
    private boolean networkAvailable;
    private ConnectivityManager connectivityManager;
    private Context context;
    /**
     * Shared by every delivery made through this sender instance.
     */
    private final OkHttpClient httpClient;

    public AdImpressionSender(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // An active network that reports isAvailable counts as available; no active network counts
        // as unavailable.
        networkAvailable = (activeNetwork != null && activeNetwork.isAvailable());
        httpClient = new OkHttpClient();
        executor = new CnCThreadPoolExecutor(
                1,  // core
                1,           // max
                new CnCThreadFactory("adsender", 4));

        ((CnCThreadPoolExecutor)executor).setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // A rejected task is only logged, and the impression it carried is not saved here.
                CnCLogger.Log.w("Rejected a ad impression task: " + r);
            }
        });
    }

    /**
     * Callers use this on connectivity changes; tasks already queued read the new value when they
     * run.
     */
    public void onConnectivityUpdate() {
        // make note of availability
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        networkAvailable = (activeNetwork != null && activeNetwork.isAvailable());
    }

    /**
     * <p>
     *     When there are saved ad impressions, it makes sense to batch check
     *     every so often to see if they are sent. We will do this through
     *     the WorkManager framework.
     * </p>
     */
    public void batchCheckForUpdates() {
        try
        {
            List<VirtuosoAdImpression> ads = VirtuosoAdImpression.loadAll();
            // Nothing is scheduled when no impressions are stored.
            if (ads.isEmpty() == false) {
                // get() blocks the calling thread until WorkManager returns the jobs with this
                // tag; from SendImpressionTask, that is the executor thread.
                List<WorkInfo> work = WorkManager.getInstance().getWorkInfosByTag("ad_impression_worker").get();
                if (work != null && work.size() > 0) {
                    boolean keepwork = false;
                    for (WorkInfo worker : work) {
                        // Any tagged job still enqueued, running or blocked is left to handle the
                        // backlog, so repeated offline sends do not enqueue duplicate jobs.
                        if ((worker != null) && !worker.getState().isFinished()) {
                            keepwork = true;
                            break;
                        }
                    }
                    if (keepwork) {
                        // keep existing work
                        return;
                    }
                }
                // The job waits until a connected network is present and the battery is not low.
                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(true)
                        .build();

                OneTimeWorkRequest workRequest =
                        new OneTimeWorkRequest.Builder(AdImpressionWorker.class)
                                .setConstraints(constraints)
                                .addTag("ad_impression_worker")
                                .build();
                CnCLogger.Log.d("Creating new impressions worker: " + workRequest.getId().toString());
                WorkManager.getInstance().enqueue(workRequest);
            }
        }
        catch (Exception ex) {
            // Failures while loading, querying or enqueuing are logged and swallowed, so callers
            // never see them and the impressions stay stored.
            CnCLogger.Log.w("Caught exception while queueing impressions worker", ex);
        }
    }

    /**
     * <p>
     *     Send this impression.
     * </p>
     * @param impression the impression to send
     */
    public void sendImpression(VirtuosoAdImpression impression) {
        // refresh availability if it was last seen as unavailable
        if (!networkAvailable) {
            // Only a stale "unavailable" value is re-checked here; a stale "available" value is
            // corrected later by the IO failure path in deliverImpression.
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            networkAvailable = (activeNetwork != null && activeNetwork.isAvailable());
        }
        SendImpressionTask task = new SendImpressionTask(this, impression);
        executor.submit(task);
    }

    private boolean isNetworkAvailable() {
        return networkAvailable;
    }

    // Called from worker to munch through lists of available ad impressions
    // returns true if this should be considered has completed, false if
    // it should be retried
    protected boolean sendPendingImpressions() {
        // Stays true when nothing is stored or the cached flag says offline, so the worker then
        // reports success without sending anything.
        boolean result = true;

        // go through all the ad's looking to send them
        List<VirtuosoAdImpression> ads = VirtuosoAdImpression.loadAll();
        if ((ads.size() > 0) && isNetworkAvailable()) {
            for (VirtuosoAdImpression impression : ads) {
                // One failure does not stop the loop, but it makes the overall result false. For
                // example, with three stored impressions where the second gets a 503, the first
                // and third are deleted, the second is re-saved, and the method returns false so
                // the worker retries.
                if (deliverImpression(impression)) {
                    // cool, delete it
                    impression.delete();
                } else {
                    result = false;
                    impression.save();
                }
            }
        }
        return result;
    }

    private boolean deliverImpression(final VirtuosoAdImpression impression) {
        String url = impression.getUrl();

        boolean delivered = false;

        // A null or empty URL is reported as delivered so the caller deletes the record instead of
        // retrying it forever.
        if (TextUtils.isEmpty(url)) {
            // Missing details, return as succeeded so as to drop out of db
            CnCLogger.Log.e("Failed to deliver ad impression, missing details, type: " +
                    impression.getImpressionType() +
                    ", id: " +
                    impression.getImpressionId());
            return true;
        }

        Request req = new Request.Builder()
                .url(url)
                .build();
        try
        {
            // Runs synchronously on the calling thread, either the executor thread or the worker
            // thread.
            Response response = FirebasePerfOkHttpClient.execute(httpClient.newCall(req));

            delivered = response.isSuccessful();
            if (!delivered) {
                // a response code in the 400-499 range will not succeed on retry
                int code = response.code();
                // For example, a 404 returns true and the impression is deleted, while a 503 falls
                // through, leaves delivered false, and keeps the impression for a later retry.
                if ((code >= 400) && (code < 500)) {
                    // just return as delivered, so no point in retrying
                    CnCLogger.Log.i("Ad impression failed with code: " + code + " - not retrying");
                    if (response.body() != null) {
                        response.close();
                    }
                    return true;
                } else {
                    CnCLogger.Log.d("Ad impression failed with code : " + code + " , " + url);
                }
            }
            if (response.body() != null) {
                response.close();
            }
        } catch (IOException ex) {
            try {
                // After an IO failure, the flag is re-read so that later tasks save impressions
                // instead of attempting delivery if the device has gone offline; the failure is
                // logged only when the network still looks up.
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                networkAvailable = (activeNetwork != null && activeNetwork.isAvailable());

                if (networkAvailable) {
                    CnCLogger.Log.d("Ad impression failed with IO Exception " + ex.getMessage());
                }
            }
            catch (Exception netEx) {
                CnCLogger.Log.w("Error checking connectivity");
                    }
        } catch (IllegalStateException ise) {
            // Logged only; delivered stays false, so the impression is kept for retry.
            CnCLogger.Log.d("Ad impression failed with illegal state " + ise.getMessage());
        }
        return delivered;
    }

    static class SendImpressionTask implements Runnable {

        private AdImpressionSender sender;
        private final VirtuosoAdImpression impression;

        public SendImpressionTask(AdImpressionSender sender, VirtuosoAdImpression impression) {
            this.sender = sender;
            this.impression = impression;
        }

        @Override
        public void run() {

            // When offline, the impression is saved first and a background job is then requested
            // to send it once the network constraint is met.
            if (sender.isNetworkAvailable()) {
                if (sender.deliverImpression(impression)) {
                    impression.delete();
                } else {
                    impression.save();
                }
            } else {
                impression.save();
                sender.batchCheckForUpdates();
            }
            // Drops the reference to the sender once this task has run.
            sender = null;
        }
    }
}
