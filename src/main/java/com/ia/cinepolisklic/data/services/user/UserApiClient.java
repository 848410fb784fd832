/*
 * Gives the rest of the app scheduled access to the account and device endpoints. The class
 * implements UserApiService and delegates every method to the inherited mApiService, and its two
 * protected overrides give ApiClient the interface class and the base URL. Each returned
 * Observable runs its request on the IO scheduler once subscribed, then delivers the result or
 * error on the Android main thread, so subscribers can update views directly.
 */
package com.ia.cinepolisklic.data.services.user;

import com.ia.cinepolisklic.data.services.ApiClient;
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

import retrofit2.http.Body;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserApiClient extends ApiClient<UserApiService> implements UserApiService {

    /**
     * Must name the same interface as the generic argument, because mApiService is typed by it and
     * every delegating method below calls through it.
     */
    @Override
    protected Class<UserApiService> getApiService() {
        return UserApiService.class;
    }

    /**
     * The trailing slash matters. Relative paths such as internal/api/login are resolved against
     * this URL, and without the slash the last segment, prod, would be replaced rather than
     * extended.
     */
    @Override
    protected String getUrl() {
        return "https://api.example/api/v1/prod/";
    }

    @Override
    public Observable<UserResponse> login(@Body User user) {
        // Nothing is sent until a subscriber arrives. Each new subscription issues its own login
        // request, so subscribing twice posts the credentials twice.
        return mApiService.login(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<AddDeviceResponse> addDevice(@Body AddDeviceRequest addDeviceRequest) {
        return mApiService.addDevice(addDeviceRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<GetUDIDResponse> getUDID(@Body GetUDIDRequest getUDIDRequest) {
        return mApiService.getUDID(getUDIDRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<NewUserResponse> newUser(@Body NewUserRequest newUserRequest) {
        return mApiService.newUser(newUserRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The method name forgottenPaddword is shared with UserApiService, so renaming it means
     * changing both files. The endpoint itself is decided by the interface's forgottenPassword
     * path.
     */
    @Override
    public Observable<ForgottenPasswordResponse> forgottenPaddword(@Body ForgottenPasswordRequest forgottenPasswordRequest) {
        return mApiService.forgottenPaddword(forgottenPasswordRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<FacebookRegisterResponse> facebookRegister(@Body FacebookRegisterRequest facebookRegisterRequest) {
        return mApiService.facebookRegister(facebookRegisterRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<FacebookMergeResponse> facebookMerge(@Body FacebookMergeRequest facebookMergeRequest) {
        return mApiService.facebookMerge(facebookMergeRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<FacebookLoginResponse> facebookLogin(@Body FacebookLoginRequest facebookLoginRequest) {
        return mApiService.facebookLogin(facebookLoginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<SetUserDataResponse> setUserData(@Body SetUserDataRequest setUserDataRequest) {
        return mApiService.setUserData(setUserDataRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ChangePasswordResponse> changePassword(@Body ChangePasswordRequest changePasswordRequest) {
        return mApiService.changePassword(changePasswordRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This maps to the isVersionUpdated path on the interface; the Java method name leaves off the
     * final d.
     */
    @Override
    public Observable<VersionUpdateResponse> isVersionUpdate(@Body VersionUpdateRequest versionUpdateRequest) {
        return mApiService.isVersionUpdate(versionUpdateRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<String> getClientIP() {
        // The only call here without a request body. It is a GET, and its reply is emitted as a
        // single String.
        return mApiService.getClientIP()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
