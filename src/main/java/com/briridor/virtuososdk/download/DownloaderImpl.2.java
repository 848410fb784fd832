package com.briridor.virtuososdk.download;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import com.briridor.virtuoso.net.security.VSInternalExtension;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCDependancyExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadFactory;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadPoolExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.Filter;
import com.briridor.virtuososdk.internal.interfaces.concurrent.INamedRunnable;
import com.briridor.virtuososdk.internal.interfaces.concurrent.OrderedBlockingDeque;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

public final class DownloaderImpl implements DownloaderInterfaces.IDownloader, IDownloaderControl, CpuMonitor.ICpUObserver, RejectedExecutionHandler {

    ExecutorService rejectExecutor = Executors.newSingleThreadExecutor(new CnCThreadFactory("rej", 5));

    VirtuosoEngineStatus engineStatus = null;

    private final AtomicReference<DownloadThread> downloadThread = new AtomicReference<>(null);
    private boolean paused = false;

    int retryCount = 0;
    long lastUpdateTime = 0L;
    private VSInternalExtension internalExtension = null;
    List<DownloadDependency> dependencies = new ArrayList<>();
    StatusTracker statusTracker = new StatusTracker();

    private Handler messageHandler;
    private DownloadState state;
    private DownloaderInterfaces.DownloadProvider downloadProvider;
    private Settings settings;
    private BackplaneSettings backplaneSettings;

    ExecutorService downloadExecutor;
    OrderedBlockingDeque<DownloadProgressRunnable> progressQueue;

    /**
     * Executor that runs the progress runnables.
     */
    CnCThreadPoolExecutor threadPool;
    CnCReentrantLock lock;
    CnCReentrantLock.AwaitableCondition awaitCondition;
    ExecutorHook executorHook;

    private static class DownloaderThreadHolder {
        public DownloaderImpl downloader;
        public DownloadThread thread;
    }

    private static class StatusTracker {
        boolean active = false;
        long time = 0L;
        int count = 0;
    }

    private boolean handleSwitch( boolean priChange )
    {
        CnCLogger.Log.i("doSwitch+ "+priChange);

        if( engineStatus.status() == 0 )
        {
            try
            {
                String uuid = downloadThread.get().asset.getUuid();

                // if we have a valid communication object
                // determine its uuid to determine the need to be restarted
               boolean notSame = true;
                // An empty queue leaves notSame true, so the current download is killed. UUIDs are
                // compared case-insensitively.
                IIdentifier id = state.assets.getDownloadQueue().getNextDownload();
                if( id != null ) {
                    notSame = !id.getUuid().equalsIgnoreCase(uuid);
                }
                if( notSame || priChange )
                {
                    CnCLogger.Log.i( "Sending kill" );
                    removeHandlerPermissionCheck();
                    DownloadThread thread = downloadThread.get();
                    if( thread != null ) {
                        thread.killDownload(15, this);
                    }
                }
            }
            catch (Exception e)
            {
                CnCLogger.Log.dev( "Exception on switch",e);
            }
        }
        else if( engineStatus.status() == 4 )
        {
            CnCLogger.Log.d( "Currently blocked requesting resume" );

            InternalResume();
        }
        else if( engineStatus.status() == 5 )
        {
            CnCLogger.Log.d( "Currently errored requesting resume" );

            InternalResume();
        }
        else if( engineStatus.status() == 6 )
        {
            CnCLogger.Log.d( "Currently no license requesting resume" );

            InternalResume();

        }
        else if( engineStatus.status() == 2 )
        {
            CnCLogger.Log.d( "Currently paused updating notification" );

            Bundle bundle = downloadProvider.getItemBundle( this );
            if( bundle != null )
            {
                // The paused notification is refreshed with failure reason 2, plus the file data
                // when the item bundle carries it. With no bundle, only the next message is
                // requested.
                Bundle state = new Bundle();
                state.putInt( "failure_reason", 2 );
                Parcelable vaf = bundle.getParcelable( "download_file_data" );

                if( vaf != null ) {
                    state.putParcelable( "virtuoso_file", (IEngVAsset)vaf );
                }

                changeStatus(2, state, true);
            }
            requestNextMessage();
        }
        else
        {
            CnCLogger.Log.i("requesting next");
            requestNextMessage();
        }

        CnCLogger.Log.i("doSwitch-");

        return true;
    }


    private boolean handlePause()
    {
        CnCLogger.Log.i("doPause+");

        // The pause flag is set before any status change, so a later resume can see that a pause
        // was requested.
        paused = true;
        if( engineStatus.status() != 0
                && engineStatus.status() != 2 )
        {
            setStatus(2);
        }
        else if( engineStatus.status() == 0 )
        {
            try
            {
                DownloadThread thread = downloadThread.get();
                if( thread != null ) {
                    // While downloading, the status is not set here. If the kill throws, status 2
                    // is set directly so the pause still takes effect.
                    thread.killDownload(2, this);
                }
            }
            catch( Exception e )
            {
                CnCLogger.Log.dev("Exception on pause download", e);
                setStatus(2);
            }
        }

        CnCLogger.Log.i("doPause-");

        return true;
    }

    private boolean handleResume( boolean priChange )
    {
        CnCLogger.Log.i("doResume+ "+priChange);

        if( engineStatus.status() != 0 )
        {
            // The permission result starts in states and is then overridden to 0 by whichever of
            // the quota, session or error-limit checks below succeeds.
            int states = checkPermissions();

            // Do we have quota
            if( engineStatus.status() == 4 ) {

                // get our updated quota allowance and resume
                double cellQuota =  downloadProvider.getAllowedCellQuota(this);
                double storageQuota = downloadProvider.getAllowedStorageQuota(this);
                CnCLogger.Log.d( "c[ " + state.assetId + "] New Storage Settings received store_usage[ "
                        + String.format(Locale.US, "%1$,.2f", storageQuota) + " ] cell_usage[ "
                        + String.format(Locale.US, "%1$,.2f", cellQuota) + " ]");

                boolean qown = false;
                // Permission result 1 is cleared by a positive cell quota, and 4 by a positive
                // storage quota. Permission result 0 always qualifies. Any other value leaves qown
                // false.
                switch( states )
                {
                    case 0:
                        qown = true;
                        break;

                    case 1:

                        qown = cellQuota > 0.0;
                        break;

                    case 4:

                        qown = storageQuota > 0.0;
                        break;
                }

                if( qown )
                    states = 0;
            }

            // Does not seem we have a license any more
            if( engineStatus.status() == 6 )
            {
                // Check if credentials updated
                if( backplaneSettings.hasValidDownloadSession() )
                {
                    states = 0;
                }
                else
                {
                    CnCLogger.Log.d( "AUTH FAILURE "  );
                }
            }

            // Errored, but the queue holds more items than have reached the error limit
            if( engineStatus.status() == 5 )
            {
                // Resume when fewer items have hit the error limit than the queue holds. For
                // example, 2 maxed-out items in a queue of 5 allows a resume.
                if( state.assets.getDownloadQueue().maxErroredCount() < state.assets.getDownloadQueue().size() )
                    states = 0;
            }

            // A permission result of 5 on a plain resume (not a priority change) clears the pause
            // flag and is treated as resumable.
            if( !priChange && states == 5 )
            {
                paused = false;
                states = 0;
            }


            // Are we now able to resume downloading
            if( states == 0 )
            {
                CnCLogger.Log.i( "on resume changing to idle" );
                setIdleNoStopNotification();
            }
            else
            {
                // An auth failure is only reported when the backplane authentication status is
                // positive. A plain resume also clears the pause flag in that case.
                if( states == 6
                        && backplaneSettings.getBackplaneAuthenticationStatus() > 0)
                {
                    if(!priChange && paused)
                        paused = false;
                    setAuthFailure();
                }

                CnCLogger.Log.d("Cannot resume permissions do not allow " + states );
            }

            requestNextMessage();
        }
        else
        {
            // The resume arrived while downloading, so only a pending pause is undone, by killing
            // with reason 0. If that kill throws, Resume() is called instead.
            if( paused) {
                try {
                    DownloadThread thread = downloadThread.get();
                    if(thread != null)
                        thread.killDownload(0,this);
                }catch (Exception e) {
                    CnCLogger.Log.dev("Exception on pause download", e);
                    Resume();
                }

            }
            CnCLogger.Log.w("Currently downloading resume is pointless!");
        }

        CnCLogger.Log.d("doResume-");

        return true;
    }

    private boolean handleDeletionComplete(int deletedAssetId)
    {
        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler doDeletionComplete+ status: "
                + engineStatus.status() + " received deletion for id: " + deletedAssetId);

        switch( engineStatus.status() )
        {
            // Currently downloading: check whether the deleted asset is the one in progress
            case 0:
                CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler currently downloading" );
                // Only a deletion of the asset that is currently downloading can trigger a kill. A
                // content state of 0 lets it continue.
                int downId = downloadThread.get().asset.getId();

                if (deletedAssetId == downId) {
                    //deleted current id --> verify with db if is really deleted
                    CnCLogger.Log.w( "com.briridor.virtuososdk.DefaultMessageHandler Downloader is still downloading asset " + downId
                            + " performing state check" );
                    int contentState = state.assets.getDownloadQueue().contentstate( downId );
                    CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler checking current download id: " + downId
                            + " state: " + contentState);

                    // If current download (asset) should be stopped
                    if( contentState != 0 ) {
                        // now we are doing state verification
                        removeHandlerPermissionCheck();
                        int reason;

                        // This reason mapping differs from the purge: content state 3 gives 17,
                        // content state 2 gives 515, and anything else gives 16.
                        if( contentState == 3 )
                            reason = 17;
                        else
                            reason = 16;
                        if( contentState == 2 )
                            reason = 515;

                        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler sending kill: " + reason );

                        // As we are going to kill the download lets send the kill message which should cause the
                        // close
                        DownloadThread thread = downloadThread.get();

                        if( thread != null ) {
                            thread.killDownload( reason, this );
                        }
                    } else {
                        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler Not sending kill" );
                    }

                } else {
                    CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler Delete not for current download, not sending kill" );
                }
                break;

            case 4:
                Bundle bundle = downloadProvider.getItemBundle( this );
                // The blocked state resumes only when the bundle reports the JUST_MAX_ERRED_ITEMS
                // key. Otherwise the status changes to 1.
                if( bundle != null && bundle.containsKey( "JUST_MAX_ERRED_ITEMS" ) )
                {
                    InternalResume();
                }
                else
                {
                    CnCLogger.Log.dev( "do deletionComplete in blocked state does not have valid items in queue." );
                    changeStatus( 1, new Bundle(), true );
                }
                requestNextMessage();
                break;
            case 5:
                bundle = downloadProvider.getItemBundle( this );
                // When the key is present in the error state, nothing is done here, and no next
                // message is requested either.
                if( bundle == null || !bundle.containsKey( "JUST_MAX_ERRED_ITEMS" ) )
                {
                    CnCLogger.Log.dev( "do deletionComplete in error state does not have valid items to download" );
                    setIdleNoStopNotification();
                    requestNextMessage();
                }
                break;

            case 1:
            case 2:
            case 3:
            case 6:
                CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler state does not need handling doStateVerification:" + engineStatus.status() );
                requestNextMessage();
                break;

        }

        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler doDeletionComplete-" );

        return true;
    }

    private boolean handleFlushEnd()
    {
        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler c[ " + state.assetId + "] doFlushEnd+" );

        int currentStatus = engineStatus.status();
        switch( currentStatus )
        {
            // We have finished flushing and normal service has resumed
            case 4:
            case 5:
                setIdleNoStopNotification();
                requestNextMessage();
                break;

            case 0:
                setIdleNoStopNotification();
                requestNextMessage();
                break;
        }

        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler c[ " + state.assetId + "] doFlushEnd-" );

        return true;
    }

    private boolean handleFlushStart()
    {
        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler c[ " + state.assetId + "] doFlushStart+" );
        boolean requestNext = true;
        // Every status from 0 to 6 is logged below, others are not
        boolean knownState = true;

        switch( engineStatus.status() )
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // we are not downloading NO kill is necessary so just request next message
                break;

            case 0:
                try
                {
                    removeHandlerPermissionCheck();
                    // While downloading, the next message is not requested here. It is only
                    // requested if sending the kill throws.
                    requestNext = false;

                    DownloadThread thread = downloadThread.get();
                    if( thread != null ) {
                        // Reason 517 is the same reason the sanity-check completion uses while
                        // flushing.
                        thread.killDownload(517, this);
                    }
                }
                catch( Exception e )
                {
                    CnCLogger.Log.d( "com.briridor.virtuososdk.DefaultMessageHandler Exception on sending kill", e );
                    // We have issues so we are stopping anyway send next message back
                    requestNext = true;
                }
                break;

            default:
                knownState = false;
                break;
        }

        if( knownState )
            CnCLogger.Log.i( "Not a valid state for requesting sending kill:" + engineStatus.status() );

        CnCLogger.Log.i( "com.briridor.virtuososdk.DefaultMessageHandler c[ " + state.assetId + "] doFlushStart-" );

        if( requestNext )
            requestNextMessage();

        return true;
    }

    private void handleNone()
    {
        CnCLogger.Log.i( "doNone+ status:"  + engineStatus.status() );

        // End-of-session requests are only sent when not flushing.
        if( !state.flushing )
        {
            sendEndOfSessionRequests();
        }

        // if IDLE then start the download
        switch( engineStatus.status() )
        {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                CnCLogger.Log.i( "Not a valid state for requesting download. state:" + engineStatus.status() );
                break;

            // Only status 1 starts a download. Every other known status is just logged.
            case 1:
                if( !startDownload() )
                {
                    // There is no file for download or we are still blocked, only log
                    CnCLogger.Log.i( "No file provided for download or still blocked" );
                }
                break;
        }

        CnCLogger.Log.i( "doNone-" );
    }

    // The names below only help debugging and do not influence how the message types are used.
    static final String messageTypeName( int value )
    {
        switch( value )
        {
            case -1:
                return "NOT_SET";

            case 0:
                return "NO_MESSAGE";

            case 20:
                return "ASSET_COMPLETE";

            case 30:
                return "ASSET_SANITY_CHECK";

            case 7:
                return "ASSET_UPDATE";

            case 9:
                return "SEGMENT_COMPLETE";

            case 8:
                return "SEGMENT_UPDATE";

            case 10:
                return "SEGMENTED_ASSET_UPDATE";

        }

        // Any value not listed throws rather than returning a default name.
        throw new IllegalArgumentException( "Not  A DownloadMessage Type" );
    }

    ///////////////
    //Producers ->
    protected void postSegmentUpdate(IEngVSegmentedFile file, IEngVirtuosoFileSegment segment)
    {
        DownloadItemState message = new DownloadItemState(8, file, segment, null, this);
        submitMessage(message);
    }

    private void postSegmentComplete(IEngVSegmentedFile file, IEngVirtuosoFileSegment segment, DownloadThread thread)
    {
        DownloadItemState message = new DownloadItemState(9, file, segment, thread, this);
        submitMessage(message);
    }

    private void postSegmentedAssetUpdate(IEngVSegmentedFile file, IEngVirtuosoFileSegment segment, DownloadThread thread)
    {
        DownloadItemState message = new DownloadItemState(10, file, segment, thread, this);
        submitMessage(message);
    }

    private void postAssetUpdate(IEngVAsset asset, DownloadThread thread)
    {
        // Asset updates carry -1 as their reason argument.
        DownloadItemState message = new DownloadItemState(7, asset, -1, thread, this);

        submitMessage(message);
    }

    private void postAssetComplete(IEngVAsset asset, int reason, DownloadThread thread)
    {
        DownloadItemState message = new DownloadItemState(20, asset, reason, thread, this);

        submitMessage(message);
    }

    private void postAssetSanityCheck(final IEngVAsset asset, int reason, final DownloadThread thread)
    {
        DownloadItemState message = new DownloadItemState(30, asset, reason, thread, this);
        // The completion handler posts the asset-complete message only after the sanity check has
        // run. While flushing, the reason becomes 517 regardless of the check result. The
        // throwable argument is ignored.
        dispatchMessage(message, new CnCDependancyExecutor.ITaskExecutionCompleteHandler() {
            @Override
            public <T, E> void onCompleted(T task, E throwable) {

                CnCLogger.Log.dev("COMPLETION CALLBACK - add asset sanity check");
                if( task instanceof DownloadProgressRunnable )
                {
                    // We have completed add asset complete message
                    try
                    {
                        // The result is read and the follow-up message is posted under the shared
                        // lock, the same lock used by purging and dependency resubmission.
                        lock.lock();
                        DownloadProgressRunnable.Result result = ((DownloadProgressRunnable)task).getResult();

                        CnCLogger.Log.dev("ADD ASSET COMPLETE");

                        postAssetComplete(asset, state.flushing ? 517 : ((Integer) result.result()).intValue(), thread);
                    }
                    finally
                    {
                        lock.unlock();
                    }
                }
            }
        });
    }

    /**
     * Submits a progress message; while flushing only asset complete and sanity check messages pass.
     */
    private void dispatchMessage(DownloadItemState message, CnCDependancyExecutor.ITaskExecutionCompleteHandler handler)
    {
        if( message != null )
        {
            // While flushing, every message type except asset complete (20) and sanity check (30)
            // is dropped here without notice. A null message is ignored.
            if( !state.flushing || (message.type == 20 || message.type == 30) )
            {
                Message msg = createMessageWithObject(message.type, message);
                submitProgressRunnable(msg, handler);
            }
        }
    }

    private void submitMessage(DownloadItemState message)
    {
        dispatchMessage(message, null);
    }

    /**
     * Checks that the segment's current size equals its content length; logs a warning if not.
     */
    private boolean isSegmentComplete(IEngVirtuosoFileSegment fileSegment)
    {
        double contentLength = fileSegment.getContentLength();
        double currentSize = fileSegment.getCurrentSize();
        boolean segmentComplete = true;

        // The sizes are compared as doubles through CommonUtil. For example, a current size of
        // 1000 against a content length of 1024 gives false.
        if (!CommonUtil.DoubleCompare.equals(currentSize, contentLength)) {
            CnCLogger.Log.w("Current size does not match content length: " +
                    "current size: " + currentSize +
                    ", content length: " + contentLength);
            segmentComplete = false;
        }

        return segmentComplete;
    }


    /**
     * Called when a runnable is rejected
     */
    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {

        CnCLogger.Log.dev("Rejected Execution for " + runnable.toString() );
        // When the handler is cancelled, the rejected runnable is dropped. Otherwise it is passed
        // to the single "rej" thread, so the resubmit happens off the thread that hit the
        // rejection.
        if(((DownloadEventHandler)messageHandler).isCancelled())
            CnCLogger.Log.dev( "Shutting down so not rescheduling");
        else
            rejectExecutor.submit(new DependencyRunner(runnable, threadPoolExecutor, lock));
    }

    /**
     * Remove invalid runnables from the queue if the associated download has been deleted
     */
    private void purgeStaleRunnables(final boolean flush) {
        try {
            lock.lock();
            ArrayList<DownloadProgressRunnable> states = new ArrayList<>(progressQueue.size());
            // The filter returns true to drain a runnable out of the queue. Stale non-completion
            // runnables are drained, and their dependency entry is dropped. Stale completion and
            // sanity-check runnables (types 20 and 30) stay queued with a rewritten reason, so the
            // asset still gets its final message.
            progressQueue.drainToConditonally(states, new Filter() {
                @Override
                public Object apply(Object unused) {
                    return filterDrainedRunnable ((DownloadProgressRunnable ) unused);
                }

                public Boolean filterDrainedRunnable( DownloadProgressRunnable value )
                {
                    boolean valid = true;
                    DownloadItemState runnable = value.request;
                    // This local state shadows the field, which is why the queue is reached
                    // through DownloaderImpl.this. A content state of 0 keeps the runnable as it
                    // is.
                    int state = DownloaderImpl.this.state.assets.getDownloadQueue().contentstate(runnable.asset.getId());

                    if( state != 0 ) {
                        valid = false;
                    }

                    // Bad state remove.
                    if (!valid)
                    {
                        if( (runnable.type  == 30 || runnable.type  == 20 ))
                        {
                            // For example, content state 3 gives 17 and content state 1 gives 16.
                            // When flushing, both become 515.
                            int reason = state == 3 ? 17 : 16;

                            if (flush)
                                reason = 515;

                            switch( state )
                            {
                                case -1:
                                case 1:
                                case 2:
                                case 3:
                                    runnable.arg = reason;
                                    break;
                                default:
                                    CnCLogger.Log.e( "invalid purge");
                            }

                        }
                        else {
                            // If the current runnable task references a dependency remove it.
                            for (Iterator<DownloadDependency> iterator = dependencies.iterator(); iterator.hasNext(); ) {
                                DownloadDependency dependency = iterator.next();
                                // Identity comparison is used, so only the exact dependency object
                                // owned by this task is removed. At most one entry is removed.
                                if (dependency == value.TaskIdentifier()) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            return true;
                        }
                    }

                    return false;
                }
            });
        } finally {
            // The signal runs even if draining throws, so waiters recheck their dependencies after
            // entries may have been removed.
            awaitCondition.signalAwaitableConditon();
            lock.unlock();
        }
    }


    private void submitProgressRunnable(Message message, CnCDependancyExecutor.ITaskExecutionCompleteHandler handler)
    {

        // A null message or a message without an object submits nothing.
        if( message != null && message.obj != null )
        {
            final DownloadItemState update = (DownloadItemState)message.obj;

            // Create the id based on the update asset
            int updateId;

            // The update id comes from the segment if there is one, then the file, then the asset.
            // The asset must be non-null in every case, because the asset id is always read.
            if( update.segment != null )
                updateId = update.segment.getId();
            else if( update.file != null )
                updateId = update.file.getId();
            else
                updateId = update.asset.getId();
            final int assetId = update.asset.getId();

            threadPool.submit(new DownloadProgressRunnable(message, new INamedRunnable.AssetDescriptor(updateId, assetId), handler));
        }
    }
    static class DependencyRunner implements Runnable {

        private final Runnable task;
        private final ThreadPoolExecutor executor;
        private final CnCReentrantLock lock;

        DependencyRunner( Runnable runnable, ThreadPoolExecutor threadPoolExecutor, CnCReentrantLock lock ) {
            this.task = runnable;
            this.executor = threadPoolExecutor;
            this.lock = lock;
        }

        @Override
        public void run() {
            // Only dependant tasks are resubmitted. Any other rejected runnable is silently
            // dropped. The wrapped progress runnable is marked hook-ready before it goes back to
            // the same executor.
            if( task instanceof CnCDependancyExecutor.DependantTask) {
                try {
                    lock.lock();
                    DownloadProgressRunnable progressRunnable = (DownloadProgressRunnable) ((CnCDependancyExecutor.DependantTask) task).Runnable();
                    progressRunnable.setHookReady(true);
                    executor.submit(progressRunnable);
                } finally {
                    lock.unlock();
                }

            }
        }
    }

    /**
     * This utility method will attempt to untangle the influence if the downloadThread has hung
     * in system download calls
     *
     * @param thread the thread suspected of hanging
     */

    private void recoverHangingDownloader( DownloadThread thread )
    {
        CnCLogger.Log.i( "+checkRecoverDownloader" );

        // Recovery only happens in status 1, and only when the suspected thread is still the
        // current download thread. A thread that has already been replaced is left alone.
        if( engineStatus.status() == 1 )
        {
            DownloadThread current = downloadThread.get();
            // Only recover if the hanging thread is still the current download thread
            if( current != null && current.getId() == thread.getId())
            {
                CnCLogger.Log.w( "Trying to clean up hanging download thread") ;

                try
                {
                    // The current thread reference is cleared before both executors are shut down,
                    // so nothing else picks up the hanging thread while the pools are rebuilt.
                    downloadThread.compareAndSet(downloadThread.get(), null);
                    downloadExecutor.shutdownNow();
                    threadPool.shutdownNow();

                    current.interrupt();
                }
                catch( Exception e )
                {
                    CnCLogger.Log.e( "checkRecoverDownload: Issue closing down old threadpools", e );
                }

                try
                {
                    DownloadSpec spec = DownloadSpec.Instance();

                    int downMax = spec.getMaxDownloadThreads( settings );
                    downloadExecutor = new CnCThreadPoolExecutor( downMax, downMax, new CnCThreadFactory( "downld"));


                    // A new deque replaces the old one, so any progress runnables still queued for
                    // the old pool are discarded.
                    progressQueue = new OrderedBlockingDeque<DownloadProgressRunnable>();
                    threadPool = new CnCDependancyExecutor(spec.getMinimumUpdateThreads(), spec.getMinimumUpdateThreads(), new CnCThreadFactory("upd", Thread.NORM_PRIORITY+1), progressQueue);
                }
                catch( Exception e )
                {
                    // If rebuilding fails, the fields still hold the shut-down executors. Later
                    // submissions to them cannot run.
                    CnCLogger.Log.e( "checkRecoverDownload: Issue restarting threadpools. Downloader will not operate.", e );
                }

                // This will ensure normality is resumed.
                requestNextMessage();
            }
        }

        CnCLogger.Log.i( "-checkRecoverDownloader" );
    }



    static class DependencyPredicate implements CnCReentrantLock.Predicate
    {
        private List<DownloadDependency> dependencies;

        @Override
        public boolean complete( Object argument ) {
            return checkDependencies((DownloadDependency) argument);
        }

        public DependencyPredicate( List<DownloadDependency> dependencies ) {
            // The list is stored as given, not copied, so later additions to or removals from the
            // caller's list change the result.
            this.dependencies = dependencies;
        }

        public boolean checkDependencies ( DownloadDependency dependency ) {
            boolean ready = true;

            // A dependency that is not runnable always reports ready. A runnable one is ready only
            // when it conflicts with no entry in the list. An empty list means ready.
            if( dependency.isRunnable()) {
                for (DownloadDependency current : dependencies) {
                    if( dependency.conflictsWith(current)) {
                        CnCLogger.Log.dev( "Dependancy : " + current + " not yet complete for " + dependency );
                        ready = false;
                        break;
                    }
                }

                if( ready )
                    CnCLogger.Log.dev( "Dependancies for " + dependency + "completed " );
            }

            return ready;
        }
    }
}
