/*
 * Drives the register screen. It validates form data and creates accounts, and signs users in
 * either by credentials or by Facebook token, registering the device before sending the user home.
 * Facebook sign-up keeps the token, and a separate call keeps the Facebook id, so that a later
 * merge with an existing account and the follow-up Facebook login can reuse both. A valid login
 * saves the user's id, email, domain id and names locally and then calls addDevice. addDevice
 * fetches a UDID and registers it under the saved domain. Progress is shown when a flow starts and
 * hidden as it ends, with unexpected errors formatted through a CodeErros code per flow.
 */
package com.ia.cinepolisklic.presenters.register;

import android.content.Context;

import com.facebook.login.LoginManager;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.briridor.VirtuosoUtilKt;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.domain.repository.user.UserRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.device.AddDeviceRequest;
import com.ia.cinepolisklic.model.device.GetUDIDRequest;
import com.ia.cinepolisklic.model.user.FacebookLoginRequest;
import com.ia.cinepolisklic.model.user.FacebookLoginResponse;
import com.ia.cinepolisklic.model.user.FacebookMergeRequest;
import com.ia.cinepolisklic.model.user.FacebookRegisterRequest;
import com.ia.cinepolisklic.model.user.NewUserRequest;
import com.ia.cinepolisklic.model.user.NewUserResponse;
import com.ia.cinepolisklic.model.user.User;
import com.ia.cinepolisklic.model.user.UserResponse;
import com.ia.cinepolisklic.view.models.ValidInfoAccount;
import com.ia.cinepolisklic.view.utils.CodeErros;
import com.ia.cinepolisklic.view.utils.Utils;

import rx.functions.Action1;

public class RegisterPresenter implements RegisterContract.RegisterListener {

    private Context mContext;
    private RegisterContract.View mView;
    private UserRepository mUserRepository;
    private UserLocalRepository mUserLocalRepository;
    /**
     * Facebook token from the latest signUpFacebook call. sendUserMerge reuses it both for the
     * merge request and for the login after a merge succeeds, so it is null until signUpFacebook
     * has run.
     */
    private String mToken;
    /**
     * Set only through onSendIdFacebook and read only when building a merge request; it is null if
     * that call has not happened before sendUserMerge.
     */
    private String mIdFacebook;

    public RegisterPresenter(Context context, RegisterContract.View view,
            UserRepository userRepository) {
        this.mContext = context;
        this.mView = view;
        this.mUserRepository = userRepository;
        this.mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(this.mContext);
    }

    /**
     * Field validation runs before the terms check, so field errors win over the terms message. A
     * new-user request is sent with the form params unchanged only when both pass.
     */
    public void createAccountListener(NewUserRequest.Params params, ValidInfoAccount infoAccount,
            boolean isAcceptTerms) {
        if (isValidUserRegister(params, infoAccount)) {
            if (isAcceptTerms) {
                mView.showProgressIndicator(true);

                NewUserRequest newUserRequest = new NewUserRequest();
                newUserRequest.setHeader(new Header());
                newUserRequest.setParams(params);

                final RegisterPresenter presenter = this;

                mUserRepository.newUser(newUserRequest).subscribe(newUserResponse -> {
                    // On success no login happens here. A User holding the same email and password
                    // as the form is built and handed to the view through showCreateAccount.
                    if (NewUserResponse.isSuccess(newUserResponse.getResponse())) {
                        User user = new User();
                        user.setHeader(new Header());
                        User.Params userParams = new User.Params();
                        userParams.setEmail(params.getEmail());
                        userParams.setPassword(params.getPassword());
                        user.setParams(userParams);
                        presenter.mView.showCreateAccount(user);
                        presenter.mView.showProgressIndicator(false);
                    } else {
                        presenter.mView.showProgressIndicator(false);
                        // A kCode of 2 gets its own message; any other failing code shows the
                        // general registration error.
                        if (newUserResponse.getResponse().getkCode() == 2) {
                            presenter.mView.showErrorCreateAccount(
                                    presenter.mContext.getString(R.string.registro_text_error_register_kcode_two));
                        } else {
                            presenter.mView.showErrorCreateAccount(
                                    presenter.mContext.getString(R.string.registro_text_error_register));
                        }
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    presenter.mView.showProgressIndicator(false);
                    if (throwable instanceof CinepolisNetworkException) {
                        presenter.mView.showErrorCreateAccount(throwable.getMessage());
                    } else {
                        presenter.mView.showErrorCreateAccount(
                                CodeErros.Code.Error124.getFormatStr(
                                        presenter.mContext.getString(R.string.error_generic)));
                    }
                });
            } else {
                mView.showMessageErrorTerminos(
                        mContext.getString(R.string.registro_text_acept_terms));
            }
        }
    }

    /**
     * Progress is not turned on here. After a valid login it is turned off by the outcome inside
     * addDevice rather than in this callback.
     */
    public void loginRegisterListener(User user) {
        final RegisterPresenter presenter = this;
        mUserRepository.login(user).subscribe(userResponse -> {
            if (userResponse.isValidUserLogin(userResponse.getResponse())) {
                // The order matters: addDevice reads the domain id from local storage, which
                // loginValidAction has just written.
                presenter.loginValidAction(userResponse);
                presenter.addDevice();
            } else {
                presenter.mView.showLoginError(
                        presenter.mContext.getString(R.string.error_login_invalit_user));
                presenter.mView.showProgressIndicator(false);
            }
        }, throwable -> {
            presenter.mView.showProgressIndicator(false);
            if (throwable instanceof CinepolisNetworkException) {
                presenter.mView.showLoginError(throwable.getMessage());
            } else {
                presenter.mView.showLoginError(
                        CodeErros.Code.Error123.getFormatStr(
                                presenter.mContext.getString(R.string.error_generic)));
            }
        });
    }

    public void signUpFacebook(String token) {
        // The token is stored before the request so a merge can reuse it if the server answers
        // with status "2".
        mToken = token;
        mView.showProgressIndicator(true);
        final RegisterPresenter presenter = this;
        mUserRepository.facebookRegister(getFacebookRegisterRequest(token))
                .subscribe(facebookRegisterResponse -> {
                    // Status strings decide the path. "1" continues to Facebook login with the
                    // same token. "2" asks the view to offer a merge, showing the server's
                    // message. Anything else shows a verify-account error and logs out of the
                    // Facebook SDK.
                    if (facebookRegisterResponse.getResponse().getStatus().equals("1")) {
                        presenter.facebookLogin(token);
                    } else if (facebookRegisterResponse.getResponse()
                            .getStatus()
                            .equals("2")) {
                        presenter.mView.showProgressIndicator(false);
                        presenter.mView.showFacebookMerge(
                                facebookRegisterResponse.getResponse().getMessage());
                    } else {
                        presenter.mView.showFacebookLoginError(presenter.mContext.getString(
                                R.string.login_facebook_verifica_tu_cuenta));
                        LoginManager.getInstance().logOut();
                        presenter.mView.showProgressIndicator(false);
                    }
                }, throwable -> {
                    presenter.mView.showProgressIndicator(false);
                    if (throwable instanceof CinepolisNetworkException) {
                        presenter.mView.showFacebookLoginError(throwable.getMessage());
                    } else {
                        presenter.mView.showFacebookLoginError(
                                CodeErros.Code.Error110.getFormatStr(
                                        presenter.mContext.getString(R.string.error_generic)));
                    }
                });
    }

    private FacebookRegisterRequest getFacebookRegisterRequest(String token) {
        FacebookRegisterRequest facebookRegisterRequest = new FacebookRegisterRequest();
        FacebookRegisterRequest.Params params = new FacebookRegisterRequest.Params();
        params.setToken(token);
        facebookRegisterRequest.setHeader(new Header());
        facebookRegisterRequest.setParams(params);
        return facebookRegisterRequest;
    }

    /**
     * Needs signUpFacebook and onSendIdFacebook to have run first, since the token and Facebook id
     * come from fields. A status of "1" continues with facebookLogin on the stored token, and any
     * other status shows the merge error message.
     */
    @Override
    public void sendUserMerge(String user, String password) {
        final RegisterPresenter presenter = this;
        mUserRepository.facebookMerge(getFacebookMergeRequest(user, password))
                .subscribe(facebookMergeResponse -> {
                    if (facebookMergeResponse.getResponse().getStatus().equals("1")) {
                        presenter.facebookLogin(presenter.mToken);
                    } else {
                        presenter.mView.showMessageError(
                                presenter.mContext.getString(R.string.error_facebook_marge));
                    }
                }, throwable -> {
                    presenter.mView.showProgressIndicator(false);
                    if (throwable instanceof CinepolisNetworkException) {
                        presenter.mView.showLoginError(throwable.getMessage());
                    } else {
                        presenter.mView.showLoginError(
                                CodeErros.Code.Error109.getFormatStr(
                                        presenter.mContext.getString(R.string.error_generic)));
                    }
                });
    }

    @Override
    public void onSendIdFacebook(String idFacebook) {
        mIdFacebook = idFacebook;
    }

    private FacebookMergeRequest getFacebookMergeRequest(String user, String password) {
        FacebookMergeRequest facebookMergeRequest = new FacebookMergeRequest();
        FacebookMergeRequest.Params params = new FacebookMergeRequest.Params();
        params.setUsuario(user);
        params.setPassword(password);
        params.setToken(mToken);
        params.setFacebookID(mIdFacebook);
        facebookMergeRequest.setHeader(new Header());
        facebookMergeRequest.setParams(params);
        return facebookMergeRequest;
    }

    /**
     * Shared by signUpFacebook and sendUserMerge. A valid reply saves the user locally and
     * continues to device registration. An invalid reply logs out of Facebook and reports either
     * an existing email for status "2" or an invalid user otherwise.
     */
    private void facebookLogin(String token) {
        final RegisterPresenter presenter = this;
        mUserRepository.facebookLogin(getFacebookLoginRequest(token))
                .subscribe(facebookLoginResponse -> {
                    if (facebookLoginResponse.isValidUserLogin(facebookLoginResponse.getResponse())) {
                        presenter.facebookLoginValidAction(facebookLoginResponse);
                        presenter.addDevice();
                    } else {
                        LoginManager.getInstance().logOut();
                        presenter.mView.showProgressIndicator(false);
                        if (facebookLoginResponse.getResponse().getStatus().equals("2")) {
                            presenter.mView.showLoginError(
                                    presenter.mContext.getString(R.string.alert_email_exist_klic));
                        } else {
                            presenter.mView.showLoginError(
                                    presenter.mContext.getString(R.string.error_login_invalit_user));
                        }
                    }
                }, throwable -> {
                    if (throwable instanceof CinepolisNetworkException) {
                        presenter.mView.showLoginError(throwable.getMessage());
                    } else {
                        presenter.mView.showLoginError(
                                CodeErros.Code.Error108.getFormatStr(
                                        presenter.mContext.getString(R.string.error_generic)));
                    }
                    presenter.mView.showProgressIndicator(false);
                });
    }

    /**
     * Saves the same fields as loginValidAction, plus the Facebook profile image URL.
     */
    private void facebookLoginValidAction(FacebookLoginResponse facebookLoginResponse) {
        mUserLocalRepository.saveUserId(facebookLoginResponse.getResponse().getUserId());
        mUserLocalRepository.saveUserEmail(facebookLoginResponse.getResponse().getEmail());
        mUserLocalRepository.saveUrlImageProfile(
                facebookLoginResponse.getResponse().getFacebookImage());
        mUserLocalRepository.saveDomainId(facebookLoginResponse.getResponse().getDomainId());
        mUserLocalRepository.saveUserName(facebookLoginResponse.getResponse().getName());
        mUserLocalRepository.saveUserLastName(facebookLoginResponse.getResponse().getLastname());
    }

    private FacebookLoginRequest getFacebookLoginRequest(String token) {
        FacebookLoginRequest facebookLoginRequest = new FacebookLoginRequest();
        FacebookLoginRequest.Params params = new FacebookLoginRequest.Params();
        params.setToken(token);
        facebookLoginRequest.setHeader(new Header());
        facebookLoginRequest.setParams(params);
        return facebookLoginRequest;
    }

    /**
     * Checks run in a fixed order and return at the first failure, so only one field error shows
     * at a time. The date is the exception: its three parts are reported together. Passwords need
     * at least eight characters: a length of 7 fails the <= 7 test, while 8 passes.
     */
    private boolean isValidUserRegister(NewUserRequest.Params params, ValidInfoAccount infoAccount) {
        boolean isValidDia = false;
        boolean isValidMes = false;
        boolean isValidAno = false;

        if (params.getFirstname().isEmpty()) {
            mView.showConfirmFirtsNameError(R.string.registro_error_empty_nombre);
            return false;
        }
        if (params.getLastname().isEmpty()) {
            mView.showConfirmLastNameError(R.string.registro_error_empty_apellidos);
            return false;
        }
        if (params.getEmail().isEmpty()) {
            mView.showEmailError(R.string.registro_error_empty_email);
            return false;
        }
        if (!Utils.isValidEmail(params.getEmail())) {
            mView.showEmailError(R.string.registro_error_empty_email_valido);
            return false;
        }
        if (params.getPassword().isEmpty()) {
            mView.showPasswordError(R.string.registro_error_empty_password);
            return false;
        }
        if (params.getPassword().length() <= 7) {
            mView.showPasswordError(R.string.registro_error_empty_password_caracters);
            return false;
        }
        if (params.getPassword().length() <= 7) {
            mView.showPasswordError(R.string.registro_error_empty_password_caracters);
            return false;
        }
        if (infoAccount.getConfirmPassword().isEmpty()) {
            mView.showConfirmPasswordError(R.string.registro_error_empty_password);
            return false;
        }
        if (infoAccount.getConfirmPassword().length() <= 7) {
            mView.showConfirmPasswordError(R.string.registro_error_empty_password_caracters);
            return false;
        }
        // Compares the password and confirmation held in infoAccount, not the password in params.
        if (!infoAccount.getPassword().equals(infoAccount.getConfirmPassword())) {
            mView.showValidPasswordError(R.string.registro_error_contrasena_no_coincide);
            return false;
        }
        // a date part is valid once it differs from its placeholder text
        if (!mContext.getResources().getString(R.string.registro_dia).equals(infoAccount.getDia())) {
            isValidDia = true;
        }
        if (!mContext.getResources().getString(R.string.registro_mes).equals(infoAccount.getMes())) {
            isValidMes = true;
        }
        if (!mContext.getResources().getString(R.string.registro_ano).equals(infoAccount.getAno())) {
            isValidAno = true;
        }
        // Example: day and year chosen but month still showing its placeholder gives
        // showSelectDateError(true, false, true) and a result of false.
        if (!isValidDia || !isValidMes || !isValidAno) {
            mView.showSelectDateError(isValidDia, isValidMes, isValidAno);
            return false;
        }

        return true;
    }

    /**
     * Copies the login reply's id, email, domain id and names into local storage; the domain id is
     * what addDevice later sends.
     */
    private void loginValidAction(UserResponse userResponse) {
        mUserLocalRepository.saveUserId(userResponse.getResponse().getUserId());
        mUserLocalRepository.saveUserEmail(userResponse.getResponse().getEmail());
        mUserLocalRepository.saveDomainId(userResponse.getResponse().getDomainId());
        mUserLocalRepository.saveUserName(userResponse.getResponse().getName());
        mUserLocalRepository.saveUserLastName(userResponse.getResponse().getLastname());
    }

    private void saveUDID(String udid) {
        mUserLocalRepository.saveUdid(udid);
    }

    /**
     * Runs only when local storage says no device is registered yet; otherwise it returns without
     * a request or any call to the view.
     */
    private void addDevice() {

        if (!mUserLocalRepository.isRegisterDevice()) {

            GetUDIDRequest getUDIDRequest = new GetUDIDRequest();
            getUDIDRequest.setHeader(new Header());

            final RegisterPresenter presenter = this;
            // A single handler serves both the UDID request and the add-device request. Either
            // failure hides progress and reports through showLoginError, with Error100 for
            // non-network errors.
            final Action1<Throwable> onError = throwable -> {
                presenter.mView.showProgressIndicator(false);
                if (throwable instanceof CinepolisNetworkException) {
                    presenter.mView.showLoginError(throwable.getMessage());
                } else {
                    presenter.mView.showLoginError(CodeErros.Code.Error100.getFormatStr(
                            presenter.mContext.getString(R.string.error_generic)));
                }
            };

            mUserRepository.getUDID(getUDIDRequest).subscribe(getUDIDResponse -> {
                // The UDID is saved before registration is tried, so it stays stored if the
                // add-device request then errors.
                presenter.saveUDID(getUDIDResponse.getResponse().getUdid());
                AddDeviceRequest addDeviceRequest = new AddDeviceRequest();
                AddDeviceRequest.Params params = new AddDeviceRequest.Params();
                params.setDomain(presenter.mUserLocalRepository.getUserDomainId());
                params.setDeviceId(getUDIDResponse.getResponse().getUdid());
                // The device name and brand id are fixed values sent with every registration.
                params.setDevName("workstation");
                params.setBrandId(1);
                addDeviceRequest.setHeader(new Header());
                addDeviceRequest.setParams(params);

                presenter.mUserRepository.addDevice(addDeviceRequest).subscribe(addDeviceResponse -> {
                    // An accepted registration calls startBackplane and then opens home. A
                    // rejected one wipes the saved login data with clearData before showing the
                    // invalid-user error.
                    if (addDeviceResponse.isRegisterDevice(addDeviceResponse.getResponse())) {
                        VirtuosoUtilKt.startBackplane(presenter.mContext);
                        presenter.mView.showProgressIndicator(false);
                        presenter.mView.showLaunchHome();
                    } else {
                        presenter.mView.showProgressIndicator(false);
                        presenter.mUserLocalRepository.clearData();
                        presenter.mView.showLoginError(
                                presenter.mContext.getString(R.string.error_login_invalit_user));
                    }
                }, onError);
            }, onError);
        }
    }
}
