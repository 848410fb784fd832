/*
 * Dialog that collects the current password, a new one and its confirmation, validates them when
 * the accept button is pressed, and passes the current and new values to an
 * OnChangePasswordListener. autoDismiss is off, so accepting never closes the dialog by itself:
 * failed validation leaves the field errors visible, and a valid entry stays open after the
 * listener is called. Cancel closes it explicitly. The accept handler calls the listener without
 * checking it, so set it with setOnChangePasswordListener before showing the dialog.
 */
package com.ia.cinepolisklic.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.utils.Utils;

public class ChangePasswordDialog extends DialogFragment{

    @BindView(R.id.text_contrasena_actual) TextInputLayout mTextContrasenaActual;
    @BindView(R.id.contrasena_actual) EditText mContrasenaActual;
    @BindView(R.id.text_contrasena_nueva) TextInputLayout mTextContrasenaNueva;
    @BindView(R.id.contrasena_nueva) EditText mContrasenaNueva;
    @BindView(R.id.text_contrasena_nueva_confirmar) TextInputLayout mTextContrasenaNuevaConfirmar;
    @BindView(R.id.contrasena_nueva_confirmar) EditText mContrasenaNuevaConfirmar;
    private OnChangePasswordListener mOnChangePasswordListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the view is handed to the builder as custom content
        // below, not attached to a container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_change_password,null);
        ButterKnife.bind(this, view);
        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getContext());

        materialDialog.backgroundColor(getResources().getColor(R.color.main_background));
        materialDialog.positiveText(R.string.mi_klic_aceptar);
        materialDialog.negativeText(R.string.mi_klic_cancelar);
        materialDialog.negativeColor(getResources().getColor(R.color.text_hint));
        // With autoDismiss off, neither button closes the dialog on its own; the negative callback
        // dismisses explicitly and the positive one does not.
        materialDialog.autoDismiss(false);
        materialDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Errors from a previous attempt are cleared first so only the problems of this
                // attempt remain shown.
                Utils.hideErrorTextInputLayout(mTextContrasenaActual);
                Utils.hideErrorTextInputLayout(mTextContrasenaNueva);
                Utils.hideErrorTextInputLayout(mTextContrasenaNuevaConfirmar);
                if (isValidPassword()) {
                    mOnChangePasswordListener.onChangePasswordClick(mContrasenaActual.getText().toString(), mContrasenaNueva.getText().toString());
                }
            }
        });

        materialDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dismiss();
            }
        });

        materialDialog.customView(view,false);
        return materialDialog.build();
    }

    public interface OnChangePasswordListener {
        void onChangePasswordClick(String contrasenaActual, String contrasenaNueva);
    }

    public void setOnChangePasswordListener(OnChangePasswordListener mOnChangePasswordListener) {
        this.mOnChangePasswordListener = mOnChangePasswordListener;
    }

    /**
     * Checks every rule rather than stopping at the first failure, so all empty fields get their
     * error at once. The mismatch check runs after the empty check on the confirmation, so its
     * message replaces the empty-field message there. For example, new password "abc" with an
     * empty confirmation fails both checks, and the confirmation shows the mismatch text.
     */
    private boolean isValidPassword() {
        boolean isValidate = true;

        if (mContrasenaActual.getText().toString().isEmpty()) {
            isValidate = false;
            mTextContrasenaActual.setError(getString(R.string.mi_klic_error_empty_contrasena_actual));
        }
        if (mContrasenaNueva.getText().toString().isEmpty()) {
            isValidate = false;
            mTextContrasenaNueva.setError(getString(R.string.mi_klic_error_empty_contrasena_nueva));
        }
        if (mContrasenaNuevaConfirmar.getText().toString().isEmpty()) {
            isValidate = false;
            mTextContrasenaNuevaConfirmar.setError(getString(R.string.mi_klic_error_empty_contrasena_nueva_confirmar));
        }
        if (!mContrasenaNuevaConfirmar.getText().toString().equals(mContrasenaNueva.getText().toString())) {
            isValidate = false;
            mTextContrasenaNuevaConfirmar.setError(getString(R.string.mi_klic_error_empty_contrasena_no_equals));
        }
        return isValidate;
    }
}
