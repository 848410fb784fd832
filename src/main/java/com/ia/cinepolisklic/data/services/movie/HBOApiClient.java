/*
 * Fetches a document from a caller-given URL and parses it into an MPD, building on ApiClientHBO
 * rather than ApiClient; results arrive on the Android main thread.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.data.services.ApiClientHBO;
import com.ia.cinepolisklic.model.MPD;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HBOApiClient extends ApiClientHBO<HBOApiService> implements HBOApiService {

    @Override
    protected Class<HBOApiService> getApiService() {
        return HBOApiService.class;
    }

    @Override
    protected String getUrl() {
        // Serves only as Retrofit's base URL; the full URL passed to getHboKeyId replaces it.
        return "https://klic3.cinepolisklic.com/api/v1/prod/";
    }

    @Override
    public Observable<MPD> getHboKeyId(String url) {
        return mApiService.getHboKeyId(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
