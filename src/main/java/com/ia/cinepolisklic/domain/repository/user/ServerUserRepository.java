/*
 * Implements UserRepository by forwarding each account and device call (login, registration,
 * password, device id, profile data, version check, client IP) to the UserApiService given at
 * construction and returning its Observable unchanged, so callers handle errors and scheduling.
 * The private handle helper converts a retrofit2 Response into an Observable that emits the body
 * once on success or an error otherwise. The only state is the final service reference.
 */
package com.ia.cinepolisklic.domain.repository.user;

import com.ia.cinepolisklic.data.services.user.UserApiService;
import com.ia.cinepolisklic.model.device.AddDeviceRequest;
import com.ia.cinepolisklic.model.device.AddDeviceResponse;
import com.ia.cinepolisklic.model.device.GetUDIDRequest;
import com.ia.cinepolisklic.model.device.GetUDIDResponse;
import com.ia.cinepolisklic.model.user.ChangePasswordRequest;
import com.ia.cinepolisklic.model.user.ChangePasswordResponse;
import com.ia.cinepolisklic.model.user.FacebookLoginRequest;
import com.ia.cinepolisklic.model.user.FacebookLoginResponse;
import com.ia.cinepolisklic.model.user.FacebookMergeRequest;
import com.ia.cinepolisklic.model.user.FacebookMergeResponse;
import com.ia.cinepolisklic.model.user.FacebookRegisterRequest;
import com.ia.cinepolisklic.model.user.FacebookRegisterResponse;
import com.ia.cinepolisklic.model.user.ForgottenPasswordRequest;
import com.ia.cinepolisklic.model.user.ForgottenPasswordResponse;
import com.ia.cinepolisklic.model.user.NewUserRequest;
import com.ia.cinepolisklic.model.user.NewUserResponse;
import com.ia.cinepolisklic.model.user.SetUserDataRequest;
import com.ia.cinepolisklic.model.user.SetUserDataResponse;
import com.ia.cinepolisklic.model.user.User;
import com.ia.cinepolisklic.model.user.UserResponse;
import com.ia.cinepolisklic.model.user.VersionUpdateRequest;
import com.ia.cinepolisklic.model.user.VersionUpdateResponse;
import com.ia.cinepolisklic.view.utils.ResponseUtils;

import retrofit2.Response;

import rx.Observable;

public class ServerUserRepository implements UserRepository {

    /**
     * Final, so every call on this instance goes to the one service passed to the constructor.
     */
    private final UserApiService mUserApiService;

    public ServerUserRepository(UserApiService userApiService) {
        mUserApiService = userApiService;
    }

    @Override
    public Observable<UserResponse> login(User user) {
        // Takes the User model itself rather than a request wrapper and passes it through as is.
        return mUserApiService.login(user);
    }

    @Override
    public Observable<GetUDIDResponse> getUDID(GetUDIDRequest getUDIDRequest) {
        return mUserApiService.getUDID(getUDIDRequest);
    }

    @Override
    public Observable<AddDeviceResponse> addDevice(AddDeviceRequest addDeviceRequest) {
        return mUserApiService.addDevice(addDeviceRequest);
    }

    @Override
    public Observable<NewUserResponse> newUser(NewUserRequest newUserRequest) {
        return mUserApiService.newUser(newUserRequest);
    }

    @Override
    public Observable<ForgottenPasswordResponse> forgottenPaddword(ForgottenPasswordRequest forgottenPasswordRequest) {
        // The override's name must match UserRepository exactly. The service call is a separate
        // method that happens to share the same spelling.
        return mUserApiService.forgottenPaddword(forgottenPasswordRequest);
    }

    @Override
    public Observable<FacebookRegisterResponse> facebookRegister(FacebookRegisterRequest facebookRegisterRequest) {
        return mUserApiService.facebookRegister(facebookRegisterRequest);
    }

    @Override
    public Observable<FacebookMergeResponse> facebookMerge(FacebookMergeRequest facebookMergeRequest) {
        return mUserApiService.facebookMerge(facebookMergeRequest);
    }

    @Override
    public Observable<FacebookLoginResponse> facebookLogin(FacebookLoginRequest facebookLoginRequest) {
        return mUserApiService.facebookLogin(facebookLoginRequest);
    }

    @Override
    public Observable<SetUserDataResponse> setUserData(SetUserDataRequest setUserDataRequest) {
        return mUserApiService.setUserData(setUserDataRequest);
    }

    @Override
    public Observable<ChangePasswordResponse> changePassword(ChangePasswordRequest changePasswordRequest) {
        return mUserApiService.changePassword(changePasswordRequest);
    }

    @Override
    public Observable<VersionUpdateResponse> isVersionUpdate(VersionUpdateRequest versionUpdateRequest) {
        return mUserApiService.isVersionUpdate(versionUpdateRequest);
    }

    @Override
    public Observable<String> getClientIP() {
        // Unlike the other calls, this takes no request and yields a plain String, in whatever
        // form the service emits it.
        return mUserApiService.getClientIP();
    }

    /**
     * Wraps a retrofit response: emits the body when successful, otherwise an error.
     */
    private <T> Observable<T> handle(Response<T> response) {
        // Retrofit treats any status from 200 to 299 as successful, and every other code takes the
        // else branch. Example: 200 with a body emits that body; 404 goes to processErrorReponse.
        if (response.isSuccessful()) {
            // A successful status can still arrive with no body, as with 204. That case becomes an
            // error with a fixed message rather than a null item.
            if (response.body() != null) {
                // Observable.just emits the body once and then completes, so subscribers get
                // exactly one onNext.
                return Observable.just(response.body());
            } else {
                return Observable.error(new Throwable("Response body is null"));
            }
        } else {
            // The whole response is handed to ResponseUtils.processErrorReponse, so the status and
            // error body are both available when it builds the error.
            return Observable.error(ResponseUtils.processErrorReponse(response));
        }
    }


}
