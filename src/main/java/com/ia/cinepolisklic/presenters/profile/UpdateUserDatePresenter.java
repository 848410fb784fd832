/*
 * Handles profile edits. It validates the names and then sends first name and last name as two
 * separate remote setUserData requests. Their replies are zipped into one success flag. It also
 * sends password change requests. Every request is built from the email and user id in the local
 * user repository, so a signed-in user must be stored there before either action runs. Each
 * outcome hides the progress indicator before reporting through the view. Network exceptions show
 * their own message, and other failures show the generic text formatted through a CodeErros code.
 */
package com.ia.cinepolisklic.presenters.profile;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.domain.repository.user.UserRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.user.ChangePasswordRequest;
import com.ia.cinepolisklic.model.user.SetUserDataRequest;
import com.ia.cinepolisklic.model.user.SetUserDataResponse;
import com.ia.cinepolisklic.view.utils.CodeErros;

import rx.Observable;
import rx.functions.Func2;

public class UpdateUserDatePresenter implements UpdateUserDataContract.UpdateUserDataListener {

    private Context mContext;
    private UserRepository mUserRepository;
    /**
     * Local store of the signed-in user. It supplies the email and id for each request and
     * receives the names once an update succeeds.
     */
    private UserLocalRepository mUserLocalRepository;
    private UpdateUserDataContract.View mView;

    public UpdateUserDatePresenter(Context context, UpdateUserDataContract.View view,
            UserRepository userRepository) {
        this.mContext = context;
        this.mView = view;
        this.mUserRepository = userRepository;
        // Only the remote repository is passed in; the local one is obtained from the context
        // here, so the context must be usable at construction time.
        this.mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(this.mContext);
    }

    @Override
    public void onSetUserData(String name, String lastName) {


        // Invalid input stops here with field errors shown, and neither progress nor any request
        // is started.
        if (isValidUserData(name, lastName)) {
            mView.showProgress(true);
            final UpdateUserDatePresenter presenter = this;
            // first name and last name are sent separately and combined into one result
            Observable<SetUserDataResponse> observableName =
                    mUserRepository.setUserData(getUserDataRequest("firstName", name))
                            .doOnNext(response -> {
                                if (response.getResponse().isStatus()) {
                                    // This runs per reply before zip pairs them, so the first name
                                    // is already kept locally even when the last-name update
                                    // reports a false status.
                                    presenter.mUserLocalRepository.saveUserName(name);
                                }
                            });
            Observable<SetUserDataResponse> observableLastName =
                    mUserRepository.setUserData(getUserDataRequest("lastName", lastName))
                            .doOnNext(response -> {
                                if (response.getResponse().isStatus()) {
                                    presenter.mUserLocalRepository.saveUserLastName(lastName);
                                }
                            });
            // zip waits for one reply from each request and pairs them. An error from either
            // request skips the pairing and goes straight to the error callback of the
            // subscription below.
            Observable<Boolean> combined = Observable.zip(observableName, observableLastName,
                    new Func2<SetUserDataResponse, SetUserDataResponse, Boolean>() {
                        @Override
                        public Boolean call(SetUserDataResponse setUserDataResponse,
                                SetUserDataResponse setUserDataResponse2) {
                            // Both server statuses must be true. One false status yields false,
                            // and only a name whose update succeeded is stored locally.
                            return setUserDataResponse.getResponse().isStatus()
                                    && setUserDataResponse2.getResponse().isStatus();
                        }
                    });
            combined.subscribe(aBoolean -> {

                presenter.mView.showProgress(false);
                if (aBoolean) {
                    // Each name is saved locally once its own remote update succeeds, so the
                    // stored values follow the server.
                    presenter.mUserLocalRepository.saveUserName(name);
                    presenter.mUserLocalRepository.saveUserLastName(lastName);
                    presenter.mView.showSuccessUpdate(presenter.mContext
                            .getString(R.string.mi_klic_text_success_profile));
                } else {
                    // A false status from either request lands here and shows the generic text
                    // formatted through Error131, the same message used for non-network
                    // exceptions.
                    String msg = CodeErros.Code.Error131.getFormatStr(presenter.mContext
                            .getString(R.string.error_generic));
                    presenter.mView.showErrorMessage(msg);
                }
            }, throwable -> {
                presenter.mView.showProgress(false);
                // A network exception already carries a displayable message, so it is shown
                // unchanged instead of the formatted generic text.
                if (throwable instanceof CinepolisNetworkException) {
                    presenter.mView.showErrorMessage(throwable.getMessage());
                } else {
                    presenter.mView.showErrorMessage(CodeErros.Code.Error131.getFormatStr(
                            presenter.mContext.getString(R.string.error_generic)));
                }
            });
        }
    }

    @Override
    public void onChangePassword(String oldPaswword, String newPaswword) {
        // The old and new password are sent exactly as given; no local length or emptiness check
        // is made before the request.
        mView.showProgress(true);
        final UpdateUserDatePresenter presenter = this;
        mUserRepository.changePassword(getChangePasswordRequest(oldPaswword, newPaswword))
                .subscribe(changePasswordResponse -> {
                    presenter.mView.showProgress(false);
                    // For this reply an integer status of 0 means success. Any other value, for
                    // example 1, shows the password error formatted through Error104.
                    if ((changePasswordResponse.getResponse().getStatus()) == 0) {
                        presenter.mView.showSuccessUpdatePassword();
                    } else {
                        String msg = CodeErros.Code.Error104.getFormatStr(presenter.mContext.getString(
                                R.string.mi_klic_error_empty_contrasena_error));
                        presenter.mView.showErrorMessage(msg);
                    }
                }, throwable -> {
                    presenter.mView.showProgress(false);
                    if (throwable instanceof CinepolisNetworkException) {
                        presenter.mView.showErrorMessage(throwable.getMessage());
                    } else {
                        presenter.mView.showErrorMessage(CodeErros.Code.Error104.getFormatStr(
                                presenter.mContext.getString(R.string.error_generic)));
                    }
                });
    }

    private ChangePasswordRequest getChangePasswordRequest(String oldPaswword, String newPaswword) {
        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
        ChangePasswordRequest.Params params = new ChangePasswordRequest.Params();
        params.setOld(oldPaswword);
        params.setNewPass(newPaswword);
        // The username field is filled with the stored email, so the change is keyed on the email
        // of the signed-in user.
        params.setUsername(mUserLocalRepository.getUserEmail());
        changePasswordRequest.setHeader(new Header());
        changePasswordRequest.setParams(params);
        return changePasswordRequest;
    }

    private SetUserDataRequest getUserDataRequest(String key, String value) {
        SetUserDataRequest setUserDataRequest = new SetUserDataRequest();
        SetUserDataRequest.Params params = new SetUserDataRequest.Params();
        params.setEmail(mUserLocalRepository.getUserEmail());
        params.setKey(key);
        // The stored id is kept as a string. A non-numeric or null value makes parseInt throw
        // inside onSetUserData itself, before any request exists, rather than reaching the
        // subscriber's error callback.
        params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
        params.setValue(value);
        setUserDataRequest.setHeader(new Header());
        setUserDataRequest.setParams(params);
        return setUserDataRequest;
    }

    /**
     * Both fields are checked without stopping at the first failure, so both errors can show
     * together. Values are trimmed first, so names "  " with lastName "Ruiz" shows only the names
     * error and returns false. A null argument throws on trim.
     */
    public boolean isValidUserData(String names, String lastName) {
        boolean isvalid = true;
        if (names.trim().isEmpty()) {
            isvalid = false;
            mView.showErrorNames(R.string.mi_klic_error_empty_nombre);
        }
        if (lastName.trim().isEmpty()) {
            isvalid = false;
            mView.showErrorLastName(R.string.mi_klic_error_empty_apellidos);
        }
        return isvalid;
    }
}
