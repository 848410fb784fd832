/*
 * Declares a listener that reports download information and releases its resources on teardown.
 */
package com.ia.cinepolisklic.presenters.downloads;

public interface DownloadInfoContract {
    interface DownloadInfoContractListener {
        void onSendDownloadInfoReport();
        void onDestroy();
    }
}
