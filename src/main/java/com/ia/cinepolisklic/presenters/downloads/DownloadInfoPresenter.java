/*
 * Presenter for download reporting that holds a download-info repository and an Rx subscription,
 * which onDestroy releases.
 */
package com.ia.cinepolisklic.presenters.downloads;

import android.content.Context;

import com.ia.cinepolisklic.domain.repository.movies.DownloadInfoRepository;
import com.ia.cinepolisklic.enums.DownloadInfoStatus;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class DownloadInfoPresenter implements DownloadInfoContract.DownloadInfoContractListener {
    /**
     * Starts as Subscriptions.empty() rather than null, so onDestroy has an object to unsubscribe
     * even when no request ever ran.
     */
    private Subscription subscription = Subscriptions.empty();

    private DownloadInfoRepository downloadInfoRepository;

    public DownloadInfoPresenter(Context context, DownloadInfoRepository downloadInfoRepository) {
        this.downloadInfoRepository = downloadInfoRepository;
    }

    @Override
    public void onSendDownloadInfoReport() {

    }

    @Override
    public void onDestroy() {
        // The initial empty subscription is never null, so this check matters only if the field is
        // later set to null.
        if (subscription != null) subscription.unsubscribe();
    }

    public void sendDownloadReport(String lse, DownloadInfoStatus success) {
    }

}
