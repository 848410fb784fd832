package com.briridor.virtuososdk.download;

import android.os.Bundle;
import android.os.Parcelable;

import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoDownloadEngineStatus;
import com.briridor.virtuososdk.monitor.BatteryMonitor;
import com.briridor.virtuososdk.monitor.ConnectivityMonitor;

/**
 * The download engine and the parties it talks to.
 */
public final class DownloaderInterfaces {

    private DownloaderInterfaces() {
    }

    /**
     * A download rate in megabits per second.
     */
    public interface IThroughput {
        double mbs();
    }

    /**
     * Told when a downloader has shut down.
     */
    public interface IDownloaderCleanupObserver {
        void cleanupComplete();
    }

    /**
     * Told of the downloads of a secondary item.
     */
    public interface SecondaryDownloaderObserver {
        void downloadUpdate(IDownloader downloader, int aType, Parcelable aData);
    }

    /**
     * Told of the engine's status, progress, quota use and completed items.
     */
    public interface DownloaderObserver extends SecondaryDownloaderObserver {

        void quotaUpdate(IDownloader downloader, Bundle data);

        void segmentsComplete(IDownloader downloader, Bundle data);

        void hlsProgressUpdate(IDownloader downloader, Bundle data, boolean skipBroadcast);

        void saveFileState(IDownloader downloader, Bundle data, boolean aPaused);
    }

    /**
     * Gives the downloader its next item and the limits it works within.
     */
    public interface DownloadProvider {

        double getAllowedStorageQuota(IDownloader aDownloader);

        double getAllowedCellQuota(IDownloader aDownloader);

        /**
         * @return the next item to download, or null
         */
        Bundle getItemBundle(IDownloader aDownloader);

        Bundle getProgressUpdateConfiguration(IDownloader aDownloader);

        int getMaxSegmentErrors();

        /**
         * Called when the engine finds an expired item.
         */
        void SetExpired();
    }

    /**
     * The download engine.
     */
    public interface IDownloader extends BatteryMonitor.IBatteryObserver, ConnectivityMonitor.IOnConnectivityChangeObserver {

        String authority();

        int state();

        IVirtuosoDownloadEngineStatus status();

        void broadcastStatus();

        void requestNextMessage();

        void InitiliazationComplete();

        void NewItem();

        boolean NewSecondaryItem(Bundle bundle, SecondaryDownloaderObserver observer);

        void registerExternalSegmentDownload(ISegmentedAsset asset, int size);

        void SettingChange(int flags);

        void BatterySettingChanged();

        void Pause();

        void Resume();

        void InternalResume();

        void ItemRemoved(boolean isRemoteDelete);

        void deletionComplete(int id);

        void FlushBegin();

        void FlushEnd();

        void RetryOnStorageChange();

        void verifyState();

        boolean powerStatusOK();

        IThroughput overallThroughput();

        IThroughput currentThroughput();

        IThroughput windowedThroughput();

        void setClientConfiguration(Bundle headers, int aConnectionTimeOut, int aSocketTimeout);

        void setTestSettings(Bundle aNewSettings);

        void clearTestSettings();

        void cleanup(IDownloaderCleanupObserver observer);
    }
}
