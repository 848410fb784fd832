/*
 * Implements ImageProfileRepository by forwarding both calls to the ImageProfileApiService passed
 * to its constructor. It returns that service's Observables unchanged and adds no threading or
 * error handling of its own.
 */
package com.ia.cinepolisklic.domain.repository.user;

import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.data.services.imageprofile.ImageProfileApiService;
import com.ia.cinepolisklic.model.user.GetImageProfileResponse;
import com.ia.cinepolisklic.model.user.SetImageProfileRequest;
import com.ia.cinepolisklic.model.user.SetImageProfileResponse;

import rx.Observable;

/**
 * Class for image profile queries to server data
 */
public class ServerImageProfileRepository implements ImageProfileRepository {

    private final ImageProfileApiService mImageProfileApiService;
    /**
     * Read from KlicApplication.getInstance() once per repository, when the object is built,
     * because field initializers run before the constructor body.
     */
    private KlicApplication application = KlicApplication.getInstance();

    public ServerImageProfileRepository(ImageProfileApiService imageProfileApiService) {
        mImageProfileApiService = imageProfileApiService;
    }

    @Override
    public Observable<SetImageProfileResponse> setImageProfile(SetImageProfileRequest setImageProfileRequest) {
        return mImageProfileApiService.setImageProfile(setImageProfileRequest);
    }

    @Override
    public Observable<GetImageProfileResponse> getImageProfile(String userId) {
        // The user id goes to the service as given. Null or empty ids are not checked here.
        return mImageProfileApiService.getImageProfile(userId);
    }

}
