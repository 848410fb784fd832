/*
 * Declares the account, social-login, device and app-version endpoints as a Retrofit interface,
 * which UserApiClient implements and delegates to. Every method except getClientIP is a POST that
 * serializes its single argument as the body and returns a typed RxJava Observable.
 */
package com.ia.cinepolisklic.data.services.user;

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
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface UserApiService {

    /**
     * Unlike the other calls, login posts the User model itself rather than a dedicated request
     * type.
     */
    @POST("internal/api/login")
    Observable<UserResponse> login(@Body User user);

    @POST("internal/api/addDevice")
    Observable<AddDeviceResponse> addDevice(@Body AddDeviceRequest addDeviceRequest);

    @POST("internal/api/getUDID")
    Observable<GetUDIDResponse> getUDID(@Body GetUDIDRequest getUDIDRequest);

    @POST("internal/api/newUser")
    Observable<NewUserResponse> newUser(@Body NewUserRequest newUserRequest);

    /**
     * The path, not the method name forgottenPaddword, decides the endpoint. Renaming the method
     * needs the same change in UserApiClient but none on the server.
     */
    @POST("internal/api/forgottenPassword")
    Observable<ForgottenPasswordResponse> forgottenPaddword(@Body ForgottenPasswordRequest forgottenPasswordRequest);

    @POST("internal/api/facebookRegister")
    Observable<FacebookRegisterResponse> facebookRegister(@Body FacebookRegisterRequest facebookRegisterRequest);

    @POST("internal/api/facebookMerge")
    Observable<FacebookMergeResponse> facebookMerge(@Body FacebookMergeRequest facebookMergeRequest);

    @POST("internal/api/facebookLogin")
    Observable<FacebookLoginResponse> facebookLogin(@Body FacebookLoginRequest facebookLoginRequest);

    @POST("internal/api/setUserData")
    Observable<SetUserDataResponse> setUserData(@Body SetUserDataRequest setUserDataRequest);

    @POST("internal/api/changePassword")
    Observable<ChangePasswordResponse> changePassword(@Body ChangePasswordRequest changePasswordRequest);

    /**
     * The path ends in isVersionUpdated while the method is named isVersionUpdate. Callers use the
     * method name; the server sees only the path.
     */
    @POST("internal/api/isVersionUpdated")
    Observable<VersionUpdateResponse> isVersionUpdate(@Body VersionUpdateRequest versionUpdateRequest);

    /**
     * The single GET in this interface. It takes no arguments and sends no body, and it expects
     * the reply converted to a String, which needs a converter that can produce a String from the
     * response.
     */
    @GET("internal/api/getClientIP")
    Observable<String> getClientIP();
}
