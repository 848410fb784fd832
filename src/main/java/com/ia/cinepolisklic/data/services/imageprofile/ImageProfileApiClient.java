/*
 * Wraps the Retrofit proxy for the profile-image endpoints so that each call is subscribed on the
 * io scheduler and delivers its result on the Android main thread. It implements the same
 * interface it proxies, so it can be used wherever an ImageProfileApiService is expected.
 */
package com.ia.cinepolisklic.data.services.imageprofile;

import com.ia.cinepolisklic.data.services.ApiClient;
import com.ia.cinepolisklic.model.user.GetImageProfileResponse;
import com.ia.cinepolisklic.model.user.SetImageProfileRequest;
import com.ia.cinepolisklic.model.user.SetImageProfileResponse;

import retrofit2.http.Body;
import retrofit2.http.Path;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageProfileApiClient extends ApiClient<ImageProfileApiService> implements ImageProfileApiService {

    @Override
    protected Class<ImageProfileApiService> getApiService() {
        return ImageProfileApiService.class;
    }

    @Override
    protected String getUrl() {
        return "https://klic3.cinepolisklic.com/api/v1/prod/";
    }

    @Override
    public Observable<SetImageProfileResponse> setImageProfile(@Body SetImageProfileRequest request) {
        return mApiService.setImageProfile(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<GetImageProfileResponse> getImageProfile(@Path("params") String userId) {
        return mApiService.getImageProfile(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
