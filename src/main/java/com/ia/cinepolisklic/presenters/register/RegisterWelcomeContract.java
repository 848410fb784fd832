/*
 * Declares the welcome-step register contract. The view shows progress, a string-resource error
 * and a club-join success. The listener covers login and account creation, which, unlike
 * RegisterContract, takes no terms flag.
 */
package com.ia.cinepolisklic.presenters.register;

import android.support.annotation.StringRes;

import com.ia.cinepolisklic.model.user.NewUserRequest;
import com.ia.cinepolisklic.model.user.User;
import com.ia.cinepolisklic.view.models.ValidInfoAccount;

public interface RegisterWelcomeContract {

    interface View {

        void showProgressIndicator(Boolean show);
        void showError(@StringRes int msgIdError);
        void showSuccessAddClubCinepolis();
    }

    interface RegisterListener {

        void loginRegisterListener(User user);
        void createAccountListener(NewUserRequest.Params params, ValidInfoAccount infoAccount);

    }

}
