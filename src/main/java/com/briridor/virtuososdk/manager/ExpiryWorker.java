/*
 * Finds downloaded items whose play or download permission has run out, expires them, and keeps
 * itself scheduled through WorkManager. doWork loads the application context, authority, content
 * resolver and clock into fields. It then calls expireContent to page through candidate rows of
 * the files table and expire those PermissionManager reports as expired. Finally it calls
 * scheduleNextExpiry whether or not that pass succeeded. scheduleNextExpiry asks nextContentExpiry
 * and nextStartWindow for the earliest future time and enqueues one delayed run under a single
 * unique work name; nextStartWindow also notifies the queue, deferred or downloaded list when an
 * item's start window has just passed.
 */
package com.briridor.virtuososdk.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.briridor.virtuososdk.database.impl.provider.File;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.VirtuosoClock;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.concurrent.TimeUnit;

/**
 * A worker that handles content expiry and expire events.
 * <p>
 * The expiry worker uses WorkManager to schedule its runs.
 */

public class ExpiryWorker extends Worker {

    /**
     * Set at the start of doWork; expireContent relies on these fields, so it must run only after
     * they are filled.
     */
    private Context context;
    private String authority;
    private ContentResolver resolver;
    private VirtuosoClock clock;
    /**
     * Created on the first expired item and reused for the rest of this worker's run.
     */
    private Assets assets = null;

    /**
     * Projection shared by all three queries; values are read by column name, so the order here
     * does not matter.
     */
    private static final String[] columns = new String[]{
            "_id",
            "errorType",
            "uuid",
            "completeTime",
            "firstPlayTime",
            "ead",
            "eap",
            "startWindow",
            "endWindow",
            "expectedSize",
            "contentLength",
            "filePath",
            "downloadPermissionCode",
            "assetId"
    };

    public ExpiryWorker(@NonNull final Context context, @NonNull final WorkerParameters params) {
        super(context, params);
    }

    @WorkerThread
    @NonNull
    @Override
    public Result doWork() {
        Result result;
        try {
            // Without an application context nothing can be queried, so WorkManager is asked to
            // retry and no next run is scheduled from here.
            context = CommonUtil.getApplicationContext();
            if (context == null) {
                return Result.retry();
            }
            authority = CommonUtil.getAuthority(context);
            resolver = context.getContentResolver();
            clock = VirtuosoClock.getInstance(context, authority);

            CnCLogger.Log.d("Running expiry check");

            expireContent();
            result = Result.success();
        } catch (final Exception e) {
            CnCLogger.Log.e("Error in expiry worker: " + e.getMessage(), e);
            result = Result.failure();
        }
        // Each run is a one-time request, so rescheduling after both success and failure keeps the
        // chain of runs going.
        scheduleNextExpiry();
        return result;

    }

    /**
     * Force an expiry run in the near future.
     */
    public static void runExpiryNow() {

        // Shares the unique name with scheduleNextExpiry under REPLACE, so this immediate run
        // supersedes any delayed one still pending; only the battery-not-low constraint can hold
        // it back.
        final WorkManager workManager = WorkManager.getInstance();

        final Constraints constraints = new Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .build();

        final OneTimeWorkRequest expiryWork = new OneTimeWorkRequest.Builder(ExpiryWorker.class)
                .setConstraints(constraints)
                .build();
        workManager.enqueueUniqueWork("expiry_work", ExistingWorkPolicy.REPLACE, expiryWork);

    }


    /**
     * Schedules the next expiry run for the earliest upcoming content expiry or start window,
     * or runs it at once if only past times were found.
     */
    public static void scheduleNextExpiry() {

        final Context context = CommonUtil.getApplicationContext();
        if (context == null) {
            return;
        }
        final String auth = CommonUtil.getAuthority(context);

        final ContentResolver resolver = context.getContentResolver();
        final VirtuosoClock clock = VirtuosoClock.getInstance(context, auth);
        // This one reading is the reference time passed to both searches below.
        final long currentTime = clock.reloadIfNeeded().timeInSeconds();

        // Both searches return Long.MAX_VALUE when they find nothing.
        final long nextContentExpiry = nextContentExpiry(context, auth, resolver, currentTime);
        final long nextStartWindowExpiry = nextStartWindow(context, auth, resolver, currentTime);

        if ((nextContentExpiry < Long.MAX_VALUE && nextContentExpiry > currentTime)
                || (nextStartWindowExpiry < Long.MAX_VALUE && nextStartWindowExpiry > currentTime)) {

            long chosenNextExpiry;
            // Picks the smaller time, so a Long.MAX_VALUE on one side means the other is used;
            // with content expiry 1302 and start window 1205, the run is set for 1205.
            if (nextStartWindowExpiry < nextContentExpiry) {
                chosenNextExpiry = nextStartWindowExpiry;
            } else {
                chosenNextExpiry = nextContentExpiry;
            }

            // The clock is read again rather than reusing currentTime, so time spent in the
            // queries is not added to the delay; with 1205 chosen and the clock at 1000, the delay
            // is 205 seconds.
            long durationInSeconds = chosenNextExpiry - clock.timeInSeconds();

            // A delay of zero or less becomes one second, keeping the initial delay positive.
            if (durationInSeconds <=0) {
                durationInSeconds = 1;
            }

            CnCLogger.Log.d("Scheduling expiry work for " + chosenNextExpiry + " current time is: " + currentTime);

            final WorkManager workManager = WorkManager.getInstance();

            final Constraints constraints = new Constraints.Builder()
                    .setRequiresBatteryNotLow(true)
                    .build();

            final OneTimeWorkRequest expiryWork = new OneTimeWorkRequest.Builder(ExpiryWorker.class)
                    .setInitialDelay(durationInSeconds, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .build();

            // REPLACE under the shared name means a newer schedule overrides any pending expiry
            // request.
            workManager.enqueueUniqueWork("expiry_work", ExistingWorkPolicy.REPLACE, expiryWork);
        } else if (nextContentExpiry < Long.MAX_VALUE || nextStartWindowExpiry < Long.MAX_VALUE){
            CnCLogger.Log.d("scheduleNextExpiry found an expiry time in the past. Starting expiry immediately.");
            runExpiryNow();
        }
    }

    /**
     * Finds the earliest content expiry after the given time, walking the files table in pages.
     */
    private static long nextContentExpiry(Context context, String authority, ContentResolver resolver, long systemTime) {
        // Candidates are rows not of error type 11 whose end window is still ahead, or with an eap
        // value that were played, or with an ead value that were completed.
        String selection = "errorType<>11 AND (endWindow>" + systemTime
                + " OR (eap>= 0 AND firstPlayTime> 0) OR (ead>= 0 AND completeTime> 0))";
        Cursor initialCursor = null;
        long nextExpiry = Long.MAX_VALUE;
        int offset = 0;
        // Rows are read 250 at a time by appending a LIMIT clause to the sort text, so the second
        // query covers rows 250 to 499 in _id order.
        int limit = 250;
        String sortOrder = "_id LIMIT " + offset + ", " + limit;
        try {
            initialCursor = resolver.query(File.FileColumns.CONTENT_URI(authority), columns, selection, null, sortOrder);

            while (true) {
                if (initialCursor != null && initialCursor.getCount() > 0) {
                    initialCursor.moveToFirst();
                    while (!initialCursor.isAfterLast()) {
                        long completeTime = initialCursor.getLong(initialCursor.getColumnIndex("completeTime"));
                        long firstPlayTime = initialCursor.getLong(initialCursor.getColumnIndex("firstPlayTime"));
                        // PermissionManager.effectiveExpiry reduces the row's limits and its
                        // completion and first-play times to one expiry time; only times strictly
                        // after systemTime can lower the minimum.
                        long proposedExpiry = PermissionManager.effectiveExpiry(initialCursor.getLong(initialCursor.getColumnIndex("ead")),
                                initialCursor.getLong(initialCursor.getColumnIndex("eap")),
                                initialCursor.getLong(initialCursor.getColumnIndex("endWindow")),
                                completeTime,
                                firstPlayTime);
                        if (proposedExpiry > systemTime && proposedExpiry < nextExpiry) {
                            nextExpiry = proposedExpiry;
                        }
                        initialCursor.moveToNext();
                    }
                } else {
                    // An empty or null page ends the walk.
                    break;
                }
                if (initialCursor != null) {
                    // move to next set
                    offset = offset + limit;
                    sortOrder = "_id LIMIT " + offset + ", " + limit;
                    initialCursor.close();
                    initialCursor = resolver.query(File.FileColumns.CONTENT_URI(authority), columns, selection, null, sortOrder);
                }
            }
        } catch (SecurityException exception) {
            // A SecurityException from the provider stops the walk, and the minimum found so far
            // is still returned.
            CnCLogger.Log.w("Security exception in nextExpiry");
        } finally {
            if (initialCursor != null && !initialCursor.isClosed()) {
                initialCursor.close();
            }
        }
        // A found time is pushed back by 2 seconds, so 1300 becomes 1302 and the run lands after
        // the expiry moment.
        if (nextExpiry < Long.MAX_VALUE) {
            // add a small margin
            nextExpiry = nextExpiry + 2;
            CnCLogger.Log.d("Found next content expiry of " + Long.toString(nextExpiry));
        }
        return nextExpiry;
    }

    /**
     * Finds the next start window after the given time and notifies the lists holding
     * items whose start window has already passed.
     */
    private static long nextStartWindow(Context context, String authority, ContentResolver resolver, long systemTime) {
        long oneEventSystemTime = systemTime;
        // The 10-second allowance keeps items whose start window passed just before now in the
        // results so their lists can be notified; rows whose start window equals their creation
        // time are left out.
        final String selection = "errorType<>11 AND startWindow<>creationTime AND startWindow>" + (systemTime - 10);// Give it some room
        long nextExpiry = Long.MAX_VALUE;
        Cursor initialCursor = null;
        boolean notifyQueue = false;
        boolean notifyDownloaded = false;
        boolean notifyDeferred = false;
        boolean searching = true;
        int offset = 0;
        int limit = 250;
        // Ascending start-window order makes the first row later than the reference time the
        // earliest one, so the search can stop there.
        String sortOrder = "startWindow ASC LIMIT " + offset + ", " + limit;
        try {
            initialCursor = resolver.query(File.FileColumns.CONTENT_URI(authority), columns, selection, null, sortOrder);
            while (true) {
                if (initialCursor != null && initialCursor.getCount() > 0 && searching) {
                    initialCursor.moveToFirst();
                    while (!initialCursor.isAfterLast() && searching) {
                        long startWindow = initialCursor.getLong(initialCursor.getColumnIndex("startWindow"));
                        // prepare to notify the list this item belongs to.
                        int errorType = initialCursor.getInt(initialCursor.getColumnIndex("errorType"));
                        // A start window at or before now means it has just passed; error type 0
                        // flags the deferred list, 10 the downloaded list, and any other type the
                        // queue.
                        if (startWindow <= oneEventSystemTime) {
                            if (0 == errorType) {
                                notifyDeferred = true;
                            }
                            else if (10 == errorType) {
                                notifyDownloaded = true;
                            }
                            else {
                                notifyQueue = true;
                            }
                        }

                        // Thanks to the sort, the first later start window is the minimum;
                        // clearing searching ends this loop and the paging loop. With now at 1000,
                        // a row at 995 of error type 10 flags the downloaded list, and a row at
                        // 1200 sets the result and stops the search.
                        if (startWindow > oneEventSystemTime && startWindow < nextExpiry) {
                            nextExpiry = startWindow;
                            searching = false;
                        }
                        initialCursor.moveToNext();
                    }
                } else {
                    break;
                }
                // A further page is fetched only while no later start window has been found.
                if (initialCursor != null && searching) {
                    // move to next set
                    offset = offset + limit;
                    sortOrder = "startWindow ASC LIMIT " + offset + ", " + limit;
                    initialCursor.close();
                    initialCursor = resolver.query(File.FileColumns.CONTENT_URI(authority), columns, selection, null, sortOrder);
                }
            }
        } finally {
            if (initialCursor != null && !initialCursor.isClosed()) {
                initialCursor.close();
            }
        }

        // A found start window gets 5 seconds added, so 1200 is returned as 1205.
        if (nextExpiry < Long.MAX_VALUE) {
            // add a small margin
            nextExpiry = nextExpiry + 5;
            CnCLogger.Log.d("Found next start window of " + nextExpiry + " will ret " + Long.toString(nextExpiry) + "current time is: " + oneEventSystemTime);
        }

        CnCLogger.Log.d("will notify queue: " + notifyQueue + " downloaded: " + notifyDownloaded + " deferred: " + notifyDeferred);
        // if queue notifications are needed, then send them.
        if (notifyQueue || notifyDownloaded || notifyDeferred) {
            // An Assets object is created only when at least one list is flagged, and each
            // notifyChange tells observers of that list's URI that its contents changed.
            Assets assets = new Assets(context, authority);

            if (notifyQueue) {
                resolver.notifyChange(assets.getQueue().CONTENT_URI(), null);
            }
            if (notifyDeferred) {
                resolver.notifyChange(assets.getDeferred().CONTENT_URI(), null);
            }
            if (notifyDownloaded) {
                resolver.notifyChange(assets.getDownloaded().CONTENT_URI(), null);
            }
        }
        return nextExpiry;
    }


    /**
     * Expire content that has expired.
     */
    private void expireContent() {

        int offset = 0;
        final int limit = 250;
        String limitStr = offset + ", " + limit;
        String sortOrder = "_id LIMIT " + limitStr;
        // The query is only a coarse filter; whether a row is expired is decided per row by
        // canPlay below.
        final long now = clock.reloadIfNeeded().timeInSeconds();
        final String selection = "errorType<>11 AND (endWindow<" + now
                // or if an end date is set, the file was 'first played' but playback is not now allowed
                + " OR (eap>= 0 AND firstPlayTime> 0)"
                // or if a download end date is specified, the file has been downloaded but
                // new downloads not permitted
                + " OR (ead>= 0 AND completeTime> 0))";
        Cursor cursor = null;
        try {
            cursor = resolver.query(File.FileColumns.CONTENT_URI(authority), columns, selection, null, sortOrder);

            while (true) {
                if (cursor != null && cursor.getCount() > 0) {
                    // moveToNext from the cursor's starting position visits every row of the page,
                    // including the first.
                    while (cursor != null && cursor.moveToNext()) {
                        String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                        long completeTime = cursor.getLong(cursor.getColumnIndex("completeTime"));
                        long firstPlayTime = cursor.getLong(cursor.getColumnIndex("firstPlayTime"));
                        long endAvailableDate = cursor.getLong(cursor.getColumnIndex("ead"));
                        long endAvailablePlay = cursor.getLong(cursor.getColumnIndex("eap"));
                        long startWindowTime = cursor.getLong(cursor.getColumnIndex("startWindow"));
                        long endWindowTime = cursor.getLong(cursor.getColumnIndex("endWindow"));
                        PermissionManager manager = new PermissionManager();

                        // getFileSize turns the error type, expected size and content length into
                        // the value canPlay receives as download progress.
                        double downloadProgress = manager.getFileSize(
                                (int)cursor.getLong(cursor.getColumnIndex("errorType")),
                                cursor.getDouble(cursor.getColumnIndex("expectedSize")),
                                cursor.getDouble(cursor.getColumnIndex("contentLength")));

                        String path = cursor.getString(cursor.getColumnIndex("filePath"));

                        int perm = manager.canPlay(getApplicationContext(), authority,
                                endAvailableDate,
                                endAvailablePlay,
                                startWindowTime,
                                endWindowTime,
                                completeTime,
                                firstPlayTime,
                                downloadProgress,
                                path);
                        // 4: content has expired
                        if (perm == 4) {
                            try {
                                CnCLogger.Log.d("Found expired content(" + uuid +")");
                                if (assets == null) {
                                    assets = new Assets(context, authority);
                                }
                                // Items are expired by their _id; a failure on one item is logged,
                                // and the loop moves on to the next row.
                                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                                assets.expire(id);
                            } catch (Exception ex) {
                                CnCLogger.Log.e("Could not expire content(" + uuid + ")");
                            }
                        }
                    }
                } else {
                    break;
                }
                if (cursor != null) {
                    // move to next set
                    offset = offset + limit;
                    // The next page starts 250 rows further on in _id order.
                    sortOrder = "_id LIMIT " + offset + ", " + limit;
                    cursor.close();
                    cursor = resolver.query(File.FileColumns.CONTENT_URI(authority), columns, selection, null, sortOrder);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
