/*
 * Exposes the two concurrent-stream calls, media hit and media mark, through the shared ApiClient
 * setup. Each request is moved onto the io scheduler and its result onto the Android main thread.
 * Both requests go as JSON bodies to paths under the fixed base URL returned by getUrl.
 */
package com.ia.cinepolisklic.data.services.movie;

import com.ia.cinepolisklic.data.services.ApiClient;
import com.ia.cinepolisklic.model.apistream.GetMediaMark;
import com.ia.cinepolisklic.model.apistream.GetMediaMarkResponse;
import com.ia.cinepolisklic.model.apistream.MediaHitRequest;
import com.ia.cinepolisklic.model.apistream.MediaHitResponse;

import retrofit2.http.Body;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiStreamClient extends ApiClient<ApiStreamService> implements ApiStreamService {

    @Override
    protected Class<ApiStreamService> getApiService() {
        return ApiStreamService.class;
    }

    @Override
    protected String getUrl() {
        // Read during the superclass constructor; Retrofit requires the trailing slash so that
        // relative paths resolve under prod/.
        return "https://klic3.cinepolisklic.com/api/v1/prod/";
    }

    @Override
    public Observable<GetMediaMarkResponse> getMediaMark(@Body GetMediaMark request) {
        return mApiService.getMediaMark(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<MediaHitResponse> mediaHit(@Body MediaHitRequest request) {
        // Uses the same threading as getMediaMark, and each subscription sends a new request.
        return mApiService.mediaHit(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


}
