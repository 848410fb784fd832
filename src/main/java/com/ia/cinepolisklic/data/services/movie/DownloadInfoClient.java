/*
 * Reports download information through the shared ApiClient setup. It returns an Observable that
 * performs the POST on the io scheduler and emits the response on the Android main thread.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.data.services.ApiClient;
import com.ia.cinepolisklic.model.movie.download.DownloadInfoRequest;
import com.ia.cinepolisklic.model.movie.download.DownloadInfoResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DownloadInfoClient extends ApiClient<DownloadInfoService> implements DownloadInfoService {

    @Override
    public Observable<DownloadInfoResponse> reportDownloadInfo(DownloadInfoRequest request) {
        // Nothing is sent until the returned Observable is subscribed.
        return mApiService.reportDownloadInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected Class<DownloadInfoService> getApiService() {
        return DownloadInfoService.class;
    }

    @Override
    protected String getUrl() {
        return "https://klic3.cinepolisklic.com/api/v1/prod/";
    }
}
