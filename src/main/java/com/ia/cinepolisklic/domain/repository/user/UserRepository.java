/*
 * Declares the remote user and device operations: email login, account creation, password recovery
 * and change, facebookRegister, facebookMerge and facebookLogin, profile updates, device id lookup
 * and registration, a version check and fetching the client IP. Each returns an RxJava 1
 * Observable of its response, and most take one request object. ServerUserRepository implements it
 * by forwarding every call to UserApiService.
 */
package com.ia.cinepolisklic.domain.repository.user;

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

import rx.Observable;

/**
 * User Repository interface
 */
public interface UserRepository {

    /**
     * Takes the User model directly, unlike most calls here, which take dedicated request types.
     */
    Observable<UserResponse> login(User user);

    /**
     * getUDID and addDevice are separate calls, and this interface does not tie them together, so
     * any order between them is left to the caller.
     */
    Observable<GetUDIDResponse> getUDID(GetUDIDRequest getUDIDRequest);

    Observable<AddDeviceResponse> addDevice(AddDeviceRequest addDeviceRequest);

    Observable<NewUserResponse> newUser(NewUserRequest newUserRequest);

    Observable<ForgottenPasswordResponse> forgottenPaddword(ForgottenPasswordRequest forgottenPasswordRequest);

    Observable<FacebookRegisterResponse> facebookRegister(FacebookRegisterRequest facebookRegisterRequest);

    Observable<FacebookMergeResponse> facebookMerge(FacebookMergeRequest facebookMergeRequest);

    Observable<FacebookLoginResponse> facebookLogin(FacebookLoginRequest facebookLoginRequest);

    Observable<SetUserDataResponse> setUserData(SetUserDataRequest setUserDataRequest);

    Observable<ChangePasswordResponse> changePassword(ChangePasswordRequest changePasswordRequest);

    /**
     * The answer comes back as a VersionUpdateResponse stream, not a boolean, despite the is
     * prefix.
     */
    Observable<VersionUpdateResponse> isVersionUpdate(VersionUpdateRequest versionUpdateRequest);

    /**
     * The only call with no argument. It emits a plain String rather than a response object.
     */
    Observable<String> getClientIP();
}
