/*
 * Carries out sign-in for the login screen, either with email and password or with a Facebook
 * access token, and reports each outcome to LoginContract.View. After a successful login the
 * user's data is saved in UserLocalRepository, then addDevice runs. When the device is not yet
 * registered, addDevice fetches a UDID and registers the device for the saved domain, and launches
 * home only if that registration succeeds. The Facebook path calls register first; depending on
 * the returned status it logs in, asks the view for an account merge, or logs out of Facebook.
 * mToken and mIdFacebook carry the token and Facebook id from those steps into a later merge, and
 * every request replaces the one subscription that onDestroy cancels.
 */
package com.ia.cinepolisklic.presenters.login;

import android.content.Context;
import android.util.Log;

import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient;
import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfile;
import com.facebook.login.LoginManager;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.briridor.VirtuosoUtilKt;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.domain.repository.user.UserRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.device.AddDeviceRequest;
import com.ia.cinepolisklic.model.device.AddDeviceResponse;
import com.ia.cinepolisklic.model.device.GetUDIDRequest;
import com.ia.cinepolisklic.model.device.GetUDIDResponse;
import com.ia.cinepolisklic.model.user.FacebookLoginRequest;
import com.ia.cinepolisklic.model.user.FacebookLoginResponse;
import com.ia.cinepolisklic.model.user.FacebookMergeRequest;
import com.ia.cinepolisklic.model.user.FacebookMergeResponse;
import com.ia.cinepolisklic.model.user.FacebookRegisterRequest;
import com.ia.cinepolisklic.model.user.FacebookRegisterResponse;
import com.ia.cinepolisklic.model.user.User;
import com.ia.cinepolisklic.model.user.UserResponse;
import com.ia.cinepolisklic.view.utils.CodeErros;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.Collections;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

public class LoginPresenter implements LoginContract.LoginListener {

    private static final String TAG = LoginPresenter.class.getSimpleName();
    private Context mContext;
    private LoginContract.View mView;
    private UserRepository mUserRepository;
    private UserLocalRepository mUserLocalRepository;
    /**
     * Empty at first so onDestroy can always unsubscribe; each request, including both nested
     * requests in addDevice, overwrites it.
     */
    private Subscription subscription = Subscriptions.empty();
    /**
     * Facebook access token kept from signUpFacebook so that sendUserMerge can put it in the merge
     * request and then log in with it.
     */
    private String mToken;
    /**
     * Set by the view through onSendIdFacebook and read only when the merge request is built.
     */
    private String mIdFacebook;

    public LoginPresenter(Context context, LoginContract.View view, UserRepository userRepository) {
        mContext = context;
        mView = view;
        mUserRepository = userRepository;
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);

    }

    @Override
    public void login(User user) {
        // A request is sent only when the credentials pass isValidCredential; otherwise
        // checkCredentialErrors marks the empty fields.
        if (isValidCredential(user.getParams())) {
            mView.showProgressIndicator(true);
            subscription = mUserRepository.login(user).subscribe(new Action1<UserResponse>() {
                @Override
                public void call(UserResponse userResponse) {
                    // A reply that arrives without error can still be a rejected login, so
                    // isValidUserLogin decides. addDevice reads the domain id that
                    // loginValidAction saves, so that call must come first. The progress indicator
                    // is not hidden on this branch; addDevice's callbacks do that.
                    if (userResponse.isValidUserLogin(userResponse.getResponse())) {
                        loginValidAction(userResponse);
                        addDevice();
                        mView.showEventLogIn(true);
                    } else {
                        mView.showLoginError(mContext.getString(R.string.error_login_invalit_user));
                        mView.showProgressIndicator(false);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    mView.showProgressIndicator(false);
                    // A network exception carries a message meant for the user; any other failure
                    // shows the generic message tagged with code 123. The other requests below
                    // follow the same pattern with their own codes.
                    if (throwable instanceof CinepolisNetworkException) {
                        mView.showLoginError(throwable.getMessage());
                    } else {
                        mView.showLoginError(CodeErros.Code.Error123.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                }
            });
        } else {
            checkCredentialErrors(user.getParams());
        }
    }

    @Override
    public void signUpFacebook(final String accessToken) {
        // The token is kept so sendUserMerge can reuse it if the server asks for a merge.
        this.mToken = accessToken;
        mView.showProgressIndicator(true);
        subscription = mUserRepository.facebookRegister(getFacebookRegisterRequest(accessToken))
                .subscribe(new Action1<FacebookRegisterResponse>() {
                    @Override
                    public void call(FacebookRegisterResponse facebookRegisterResponse) {
                        // Status "1" continues with facebookLogin using the same token. Status "2"
                        // hands the response message to the view's merge prompt. Any other status
                        // shows a verify-account message and logs out of the Facebook SDK.
                        if (facebookRegisterResponse.getResponse().getStatus().equals("1")) {
                            facebookLogin(accessToken);
                        } else if (facebookRegisterResponse.getResponse().getStatus().equals("2")) {
                            mView.showProgressIndicator(false);
                            mView.showFacebookMerge(facebookRegisterResponse.getResponse().getMessage());
                        } else {
                            mView.showProgressIndicator(false);
                            mView.showFacebookLoginError(mContext.getString(R.string.login_facebook_verifica_tu_cuenta));
                            LoginManager.getInstance().logOut();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgressIndicator(false);
                        if (throwable instanceof CinepolisNetworkException) {
                            mView.showLoginError(throwable.getMessage());
                        } else {
                            mView.showLoginError(CodeErros.Code.Error110.getFormatStr(mContext.getString(R.string.error_generic)));
                        }
                    }
                });
    }

    /**
     * Register and login requests carry only the token and a newly built Header.
     */
    private FacebookRegisterRequest getFacebookRegisterRequest(String accessToken) {
        FacebookRegisterRequest facebookRegisterRequest = new FacebookRegisterRequest();
        FacebookRegisterRequest.Params params = new FacebookRegisterRequest.Params();
        params.setToken(accessToken);
        Header header = new Header();
        facebookRegisterRequest.setHeader(header);
        facebookRegisterRequest.setParams(params);
        return facebookRegisterRequest;
    }

    /**
     * Shared by signUpFacebook and sendUserMerge. A valid login saves the user, registers the
     * device and reports the event with fromLogin false. A rejected one logs out of Facebook and
     * shows one message for status "2" and the invalid-user message for anything else.
     */
    private void facebookLogin(String accessToken) {
        subscription = mUserRepository.facebookLogin(getFacebookLoginRequest(accessToken))
                .subscribe(new Action1<FacebookLoginResponse>() {
                    @Override
                    public void call(FacebookLoginResponse facebookLoginResponse) {
                        if (facebookLoginResponse.isValidUserLogin(facebookLoginResponse.getResponse())) {
                            facebookLoginValidAction(facebookLoginResponse);
                            addDevice();
                            mView.showEventLogIn(false);
                        } else {
                            LoginManager.getInstance().logOut();
                            mView.showProgressIndicator(false);
                            if (facebookLoginResponse.getResponse().getStatus().equals("2")) {
                                mView.showLoginError(mContext.getString(R.string.alert_email_exist_klic));
                            } else {
                                mView.showLoginError(mContext.getString(R.string.error_login_invalit_user));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgressIndicator(false);
                        if (throwable instanceof CinepolisNetworkException) {
                            mView.showLoginError(throwable.getMessage());
                        } else {
                            mView.showLoginError(CodeErros.Code.Error108.getFormatStr(mContext.getString(R.string.error_generic)));
                        }
                    }
                });
    }

    private FacebookLoginRequest getFacebookLoginRequest(String accessToken) {
        FacebookLoginRequest facebookLoginRequest = new FacebookLoginRequest();
        FacebookLoginRequest.Params params = new FacebookLoginRequest.Params();
        params.setToken(accessToken);
        Header header = new Header();
        facebookLoginRequest.setHeader(header);
        facebookLoginRequest.setParams(params);
        return facebookLoginRequest;
    }

    /**
     * Runs only when the local repository does not already mark the device as registered. It
     * chains two requests: getUDID, whose id is saved locally and reused as the device id, then
     * addDevice for the saved domain id. The same Header object goes on both requests.
     */
    private void addDevice() {
        if (!mUserLocalRepository.isRegisterDevice()) {
            //Create GetUDID
            final GetUDIDRequest getUDIDRequest = new GetUDIDRequest();
            final Header header = new Header();
            getUDIDRequest.setHeader(header);
            subscription = mUserRepository.getUDID(getUDIDRequest)
                    .subscribe(new Action1<GetUDIDResponse>() {
                        @Override
                        public void call(final GetUDIDResponse getUDIDResponse) {
                            saveUDID(getUDIDResponse.getResponse().getUdid());
                            //Create Add Device
                            AddDeviceRequest addDeviceRequest = new AddDeviceRequest();
                            AddDeviceRequest.Params params = new AddDeviceRequest.Params();
                            params.setDomain(mUserLocalRepository.getUserDomainId());
                            params.setDeviceId(getUDIDResponse.getResponse().getUdid());
                            // The boolean resource device picks between the tablet name with brand
                            // id 31 and the phone name with brand id 32.
                            if (mContext.getResources().getBoolean(R.bool.device)) {
                                params.setDevName("Android Tablet");
                                params.setBrandId(31);
                            } else {
                                params.setDevName("Android Smart Phone");
                                params.setBrandId(32);
                            }
                            addDeviceRequest.setHeader(header);
                            addDeviceRequest.setParams(params);

                            // This inner subscription is stored in `subscription`, so
                            // onDestroy cancels it.
                            subscription = mUserRepository.addDevice(addDeviceRequest).subscribe(new Action1<AddDeviceResponse>() {
                                @Override
                                public void call(AddDeviceResponse addDeviceResponse) {
                                    // A confirmed registration calls startBackplane, hides
                                    // progress and opens home. A refused one clears the user data
                                    // saved during login, then shows the invalid-user error.
                                    if (addDeviceResponse.isRegisterDevice(addDeviceResponse.getResponse())) {
                                        Log.d(TAG, "Status" + addDeviceResponse.getResponse().isStatus());
                                        VirtuosoUtilKt.startBackplane(mContext);
                                        mView.showProgressIndicator(false);
                                        mView.launchHome();
                                    } else {
                                        mUserLocalRepository.clearData();
                                        mView.showProgressIndicator(false);
                                        mView.showLoginError(mContext.getString(R.string.error_login_invalit_user));
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // A non-network failure of the registration request is tagged
                                    // with code 100, while a failed UDID fetch below uses code
                                    // 122.
                                    mView.showProgressIndicator(false);
                                    if (throwable instanceof CinepolisNetworkException) {
                                        mView.showLoginError(throwable.getMessage());
                                    } else {
                                        mView.showLoginError(CodeErros.Code.Error100.getFormatStr(mContext.getString(R.string.error_generic)));
                                    }
                                }
                            });
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            mView.showProgressIndicator(false);
                            if (throwable instanceof CinepolisNetworkException) {
                                mView.showLoginError(throwable.getMessage());
                            } else {
                                mView.showLoginError(CodeErros.Code.Error122.getFormatStr(mContext.getString(R.string.error_generic)));
                            }
                        }
                    });

        }
    }

    @Override
    public void forgotPassword() {

    }

    @Override
    public void sendUserMerge(String user, String pass) {
        // Sends the typed credentials together with mToken and mIdFacebook. On status "1"
        // facebookLogin runs with the stored token; any other status shows the merge error string
        // resource.
        subscription = mUserRepository.facebookMerge(getFacebookMergeRequest(user, pass))
                .subscribe(new Action1<FacebookMergeResponse>() {
                    @Override
                    public void call(FacebookMergeResponse facebookMergeResponse) {
                        if (facebookMergeResponse.getResponse().getStatus().equals("1")) {
                            facebookLogin(mToken);
                        } else {
                            mView.showMessageError(R.string.error_facebook_marge);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgressIndicator(false);
                        if (throwable instanceof CinepolisNetworkException) {
                            mView.showLoginError(throwable.getMessage());
                        } else {
                            mView.showLoginError(CodeErros.Code.Error109.getFormatStr(mContext.getString(R.string.error_generic)));
                        }
                    }
                });
    }

    @Override
    public void onSendIdFacebook(String idFacebook) {
        mIdFacebook = idFacebook;
    }

    @Override
    public void onDestroy() {
        // Cancels whichever request was stored last.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private FacebookMergeRequest getFacebookMergeRequest(String user, String pass) {
        FacebookMergeRequest facebookMergeRequest = new FacebookMergeRequest();
        FacebookMergeRequest.Params params = new FacebookMergeRequest.Params();
        params.setUsuario(user);
        params.setPassword(pass);
        params.setToken(mToken);
        params.setFacebookID(mIdFacebook);
        Header header = new Header();
        facebookMergeRequest.setHeader(header);
        facebookMergeRequest.setParams(params);
        return facebookMergeRequest;
    }


    /**
     * The email format check runs first, shows its own error and returns false at once; only a
     * well-formed email goes on to the empty checks. When this returns false, login also calls
     * checkCredentialErrors. Example: a valid email with an empty password returns false here, and
     * only the empty-password error is then shown.
     */
    private boolean isValidCredential(User.Params credential) {
        String email = credential.getEmail();
        String password = credential.getPassword();
        if (!Utils.isValidEmail(credential.getEmail())) {
            mView.showEmailError(R.string.error_email_inavild);
            return false;
        }
        return !email.isEmpty() && !password.isEmpty();
    }

    /**
     * Checks each field on its own, so both empty-field errors can appear at once.
     */
    private void checkCredentialErrors(User.Params credential) {
        String email = credential.getEmail();
        String password = credential.getPassword();
        checkEmailError(email);
        checkPasswordError(password);
    }

    private void checkEmailError(String email) {
        if (email.isEmpty()) {
            mView.showEmailError(R.string.error_empty_email);
        }
    }

    private void checkPasswordError(String password) {
        if (password.isEmpty()) {
            mView.showPasswordError(R.string.error_empty_password);
        }
    }

    /**
     * Stores the user id, email and domain id. Names come from userData only when the first and
     * last names are both non-null; otherwise both come from the top-level name fields. It then
     * tags the Pinpoint endpoint with the user id and with userName and userEmail attributes.
     * userName is read back from the repository, so the names must be saved before this point.
     */
    private void loginValidAction(UserResponse userResponse) {
        mUserLocalRepository.saveUserId(userResponse.getResponse().getUserId());
        mUserLocalRepository.saveUserEmail(userResponse.getResponse().getEmail());
        mUserLocalRepository.saveDomainId(userResponse.getResponse().getDomainId());
        if (userResponse.getResponse().getUserData().getFirstName() != null && userResponse.getResponse().getUserData().getLastName() != null) {
            mUserLocalRepository.saveUserName(userResponse.getResponse().getUserData().getFirstName());
            mUserLocalRepository.saveUserLastName(userResponse.getResponse().getUserData().getLastName());
        } else {
            mUserLocalRepository.saveUserName(userResponse.getResponse().getName());
            mUserLocalRepository.saveUserLastName(userResponse.getResponse().getLastname());
        }

        // This profile gets the user id and is passed to the final updateEndpointProfile call
        // below, which comes after the attribute-only update.
        EndpointProfile endpointProfile = ((KlicApplication) mContext.getApplicationContext()).getPinpointManager()
                .getTargetingClient().currentEndpoint();
        endpointProfile.getUser().setUserId(userResponse.getResponse().getUserId());
        // Update Attributes
        TargetingClient targetingClient = ((KlicApplication) mContext.getApplicationContext()).getPinpointManager().getTargetingClient();
        targetingClient.addAttribute("userName", Collections.singletonList(String.format("%s %s", mUserLocalRepository.getUserName(), mUserLocalRepository.getUserLastName())));
        targetingClient.addAttribute("userEmail", Collections.singletonList(userResponse.getResponse().getEmail()));
        targetingClient.updateEndpointProfile();
        Log.d(TAG, "Updated custom attributes for endpoint: " + targetingClient.currentEndpoint().getEndpointId());

        // Update EndPoint
        ((KlicApplication) mContext.getApplicationContext()).getPinpointManager().getTargetingClient()
                .updateEndpointProfile(endpointProfile);

    }

    /**
     * Unlike loginValidAction, each name falls back separately: a null first name uses getName
     * while a non-null last name is still taken from userData. It also saves the Facebook image
     * URL as the profile image; HomeMenuPresenter's setImageProfile resets it to an empty string
     * after a successful upload.
     */
    private void facebookLoginValidAction(FacebookLoginResponse facebookLoginResponse) {
        mUserLocalRepository.saveUserId(facebookLoginResponse.getResponse().getUserId());
        mUserLocalRepository.saveUserEmail(facebookLoginResponse.getResponse().getEmail());
        mUserLocalRepository.saveUrlImageProfile(facebookLoginResponse.getResponse().getFacebookImage());
        mUserLocalRepository.saveDomainId(facebookLoginResponse.getResponse().getDomainId());
        mUserLocalRepository.saveUserName(facebookLoginResponse.getResponse().getUserData().getFirstName() != null ? facebookLoginResponse.getResponse().getUserData().getFirstName() : facebookLoginResponse.getResponse().getName());
        mUserLocalRepository.saveUserLastName(facebookLoginResponse.getResponse().getUserData().getLastName() != null ? facebookLoginResponse.getResponse().getUserData().getLastName() : facebookLoginResponse.getResponse().getLastname());
    }

    /**
     * Stores the UDID returned by the server; addDevice calls this before it sends the
     * registration request.
     */
    private void saveUDID(String udid) {
        mUserLocalRepository.saveUdid(udid);
    }
}
