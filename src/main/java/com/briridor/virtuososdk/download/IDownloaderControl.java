package com.briridor.virtuososdk.download;

import android.os.Bundle;

/**
 * What a download thread may ask of the downloader that runs it.
 */
interface IDownloaderControl {

    VirtuosoEngineStatus getStatus();

    void setStatus(int aNewStatus, Bundle aExtras);

    void setIdleNoStopNotification();

    void reportErrorStatus(Bundle aExtras);

    void requestPermissionChecks();

    void removeHandlerPermissionCheck();

    void InternalResume();

    void requestNextMessage();
}
