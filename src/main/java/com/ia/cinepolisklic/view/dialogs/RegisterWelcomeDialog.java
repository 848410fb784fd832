/*
 * Shows a non-cancelable welcome dialog that greets a newly registered user by name and reports
 * the tap on its single button. newInstance stores the name in the fragment arguments.
 * onCreateDialog inflates and binds the layout, reads the name back and builds the alert.
 * onActivityCreated then writes the greeting into the bound text view. The host learns of the
 * button tap only if it called setListener before the tap.
 */
package com.ia.cinepolisklic.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ia.cinepolisklic.R;

public class RegisterWelcomeDialog extends DialogFragment {

    @BindView(R.id.text_user_register)
    TextView mTextUserRegister;

    private OnWelcomeRegisterClickListener mListener;
    private static String ARG_USERNAME_REGISTER = "user_name_register";
    /**
     * Starts empty and keeps that value when the dialog has no arguments; onCreateDialog
     * overwrites it with the stored name.
     */
    private String mUserNameRRegister = "";

    public interface OnWelcomeRegisterClickListener {
        void onLoginClick();
    }

    public static RegisterWelcomeDialog newInstance(String userNameRegister) {
        RegisterWelcomeDialog registerWelcomeDialog = new RegisterWelcomeDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_USERNAME_REGISTER, userNameRegister );
        registerWelcomeDialog.setArguments(bundle);
        return registerWelcomeDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_register_welcome, null);
        // Back presses and outside taps do not close the dialog; the positive button is the way
        // out.
        setCancelable(false);
        // Binding must come before onActivityCreated, which writes into mTextUserRegister.
        ButterKnife.bind(this, dialogView);
        if (getArguments() != null) {
            mUserNameRRegister = getArguments().getString(ARG_USERNAME_REGISTER);
        }
        return new AlertDialog.Builder(getContext(), R.style.DialogTheme)
                .setView(dialogView)
                .setPositiveButton(getString(R.string.registro_text_aceptar), (dialogInterface, i) -> {
                    if (mListener != null) {
                        mListener.onLoginClick();
                    }
                })
                .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By now onCreateDialog has bound mTextUserRegister and read the name, so the greeting can
        // be filled in.
        setUserRegisterName(mUserNameRRegister);
    }

    public void setUserRegisterName(String nameUser) {
        // The name is substituted into the localized greeting format; calling this before binding
        // would find the text view still null.
        mTextUserRegister.setText(String.format(getString(R.string.registro_text_bienvenido_register), nameUser));
    }


    public void setListener(OnWelcomeRegisterClickListener listener) {
        mListener = listener;
    }



}
