/*
 * Declares the profile edit contract. The view side covers progress, per-field name errors as
 * string resources, and success or error messages. The listener side covers password change and
 * name updates.
 */
package com.ia.cinepolisklic.presenters.profile;

import android.support.annotation.StringRes;

public interface UpdateUserDataContract {

    interface View {

        void showProgress(boolean show);

        void showErrorMessage(String message);

        void showErrorNames(@StringRes int idError);

        void showErrorLastName(@StringRes int idError);

        void showSuccessUpdatePassword();

        void showSuccessUpdate(String message);
    }

    interface UpdateUserDataListener {

        void onChangePassword(String oldPaswword,String newPaswword);

        void onSetUserData(String names, String lastName);
    }

}
