/*
 * Defines the two sides of the login screen. View lists what the presenter can make the screen
 * show or launch: field errors as string resource ids, free-text errors, progress, a Facebook
 * merge prompt, and the home or sign-up screens. LoginListener lists the user actions the screen
 * passes to the presenter.
 */
package com.ia.cinepolisklic.presenters.login;

import android.support.annotation.StringRes;

import com.ia.cinepolisklic.model.user.User;

public interface LoginContract {

    public interface View {
        void showEmailError(@StringRes int message);

        void showPasswordError(@StringRes int message);

        void showLoginError(String message);

        void showFacebookLoginError(String email);

        void showMessageError(@StringRes int message);

        void launchSignUp();

        void launchHome();

        void showProgressIndicator(Boolean show);

        void savePassword(Boolean value);

        void showResetPasswordDialog();

        void showEventLogIn(boolean fromLogin);

        void showFacebookMerge(String idFacebook);

    }

    public interface LoginListener {
        void login(User user);

        void signUpFacebook(String accessToken);

        void forgotPassword();

        void sendUserMerge(String user, String pass);

        void onSendIdFacebook(String idFacebook);

        void onDestroy();

    }
}
