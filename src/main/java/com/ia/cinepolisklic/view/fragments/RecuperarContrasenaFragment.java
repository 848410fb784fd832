/*
 * Lets a user request a password reset by email. The Next button hides the keyboard and passes the
 * typed email to ForgottenPasswordPresenter. The presenter answers through the view callbacks: a
 * progress dialog, a field error, a snackbar, or showChangePassword. That last callback replaces
 * this screen with CheckEmailForgottenPassFragment, which receives the same email.
 */
package com.ia.cinepolisklic.view.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.presenters.forgottenpassword.ForgottenPasswordContract;
import com.ia.cinepolisklic.presenters.forgottenpassword.ForgottenPasswordPresenter;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.utils.Utils;

public class RecuperarContrasenaFragment extends BaseFragment implements ForgottenPasswordContract.View {

    /**
     * Listener para la acción de recuperar password
     */
    private ForgottenPasswordContract.ForgottenPasswordListener mForgottenPasswordListener;

    @BindView(R.id.btn_siguiente)
    Button mBtnSiguiente;

    @BindView(R.id.email)
    EditText mEmail;

    @BindView(R.id.text_email)
    TextInputLayout mTextEmail;

    private ProgressDialog progressDialogSignIn;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_recuperar_contrasena;
    }

    @Override
    public void initView(View view, Bundle savedStateInstance) {
        super.initView(view, savedStateInstance);
        // The button is wired before the presenter exists; the listener field is read only when
        // clicked, and it is set in onActivityCreated.
        initButtons();
        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.RECUPERAR_CONTRASEÑA);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new presenter is created every time onActivityCreated runs.
        mForgottenPasswordListener = new ForgottenPasswordPresenter(
                getActivity(),
                RecuperarContrasenaFragment.this,
                Injection.provideUserRepository());
    }

    private void initButtons() {
        mBtnSiguiente.setOnClickListener(view -> {
            Utils.hideSoftKeyboard(getActivity());
            // Sends the raw field text; email validation problems can come back through
            // showEmailError.
            mForgottenPasswordListener.forgotPassword(mEmail.getText().toString());
        });
    }

    @Override
    public void showChangePassword() {
        // The email is read from the field at this moment. The replace is committed without
        // addToBackStack, so pressing Back does not return to this screen.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, CheckEmailForgottenPassFragment.newInstance(mEmail.getText().toString()))
                .commit();
    }

    @Override
    public void showProgressIndicator(Boolean show) {
        // Showing always creates a new dialog, and hiding dismisses the one stored last.
        if (show) {
            setProgressState(show);
        } else {
            progressDialogSignIn.dismiss();
        }
    }

    @Override
    public void showMessageError(String error) {
        Utils.showSnackbar(getView(), error).show();
    }

    @Override
    public void showEmailError(@StringRes int messageId) {
        // Sets the error on the wrapping TextInputLayout, then moves focus back to the email
        // field.
        mTextEmail.setError(getResources().getString(messageId));
        Utils.setEditTextFocus(getActivity(), mEmail);
    }

    private void setProgressState(Boolean state) {
        // The indeterminate argument is state, which is true on every call here.
        progressDialogSignIn = ProgressDialog.show(getContext(),
                null, getString(R.string.text_dialog_forgot_pass), state);
    }

    @Override
    public void showError(String error) {
        Utils.showSnackbar(getView(), error).show();
    }

}
