/*
 * Pairs the password-recovery view, which shows progress, field errors, request errors and a
 * success state, with a listener that takes the email to recover.
 */
package com.ia.cinepolisklic.presenters.forgottenpassword;

import android.support.annotation.StringRes;

public interface ForgottenPasswordContract {

    interface View {

        void showProgressIndicator(Boolean status);
        /**
         * Takes a string resource id rather than text, so the view resolves the localized message.
         */
        void showEmailError(@StringRes int msgResId);
        void showMessageError(String message);
        void showChangePassword();
        void showError(String string);
    }

    interface ForgottenPasswordListener {
        void forgotPassword(String email);
    }
}
