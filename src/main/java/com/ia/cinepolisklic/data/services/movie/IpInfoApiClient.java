/*
 * Checks an IP through the geo-blocking proxy-detection endpoint. The request is sent as JSON on
 * the io scheduler, and the IpInfoResponse is delivered on the Android main thread.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.data.services.ApiClient;
import com.ia.cinepolisklic.model.ipinfo.IpInfoRequest;
import com.ia.cinepolisklic.model.ipinfo.IpInfoResponse;

import retrofit2.http.Body;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IpInfoApiClient extends ApiClient<IpInfoApiService> implements IpInfoApiService {

    @Override
    protected Class<IpInfoApiService> getApiService() {
        return IpInfoApiService.class;
    }

    @Override
    protected String getUrl() {
        return "https://klic3.cinepolisklic.com/api/v1/prod/";
    }

    @Override
    public Observable<IpInfoResponse> ipInfo(@Body IpInfoRequest ipInfoRequest) {
        // A failed request reaches subscribers as onError, also on the main thread.
        return mApiService.ipInfo(ipInfoRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
