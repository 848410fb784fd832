/*
 * Declares the registration contract. The view side shows progress, per-field validation errors
 * given as string resources, login and account errors, the created user, and the Facebook merge
 * prompt. The listener side covers account creation, credential login, Facebook sign-up, merging a
 * Facebook login into an existing account, and passing in the Facebook id.
 */
package com.ia.cinepolisklic.presenters.register;

import android.support.annotation.StringRes;

import com.ia.cinepolisklic.model.user.NewUserRequest;
import com.ia.cinepolisklic.model.user.User;
import com.ia.cinepolisklic.view.models.ValidInfoAccount;

public interface RegisterContract {

    interface View {

        void showProgressIndicator(Boolean show);

        void showMessageError(String message);

        void showLoginError(String msg);

        void showLaunchHome();

        void showConfirmFirtsNameError(@StringRes int idError);

        void showConfirmLastNameError(@StringRes int idError);

        void showPasswordError(@StringRes int idError);

        /**
         * One flag per date part lets the view mark only the day, month or year still left unset.
         */
        void showSelectDateError(boolean isDiaValid, boolean isMesValid, boolean isAnoValid);

        void showEmailError(@StringRes int idError);

        void showValidPasswordError(@StringRes int idError);

        void showConfirmPasswordError(@StringRes int idError);

        void showErrorCreateAccount(String msg);

        void showCreateAccount(User user);

        void showMessageErrorTerminos(String message);

        void showFacebookMerge(String token);

        void showFacebookLoginError(String message);
    }

    interface RegisterListener {

        void createAccountListener(NewUserRequest.Params params, ValidInfoAccount infoAccount,
                boolean isAcceptTerms);

        void loginRegisterListener(User user);

        void signUpFacebook(String token);

        /**
         * Links an existing account, given its user and password, to the Facebook token kept from
         * the last signUpFacebook call.
         */
        void sendUserMerge(String user, String password);

        /**
         * Only records the id for a later merge request; it starts no request by itself.
         */
        void onSendIdFacebook(String idFacebook);
    }
}
